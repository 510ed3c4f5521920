/*
 * Tracks a thirst level for each player that starts full, drains once a minute and refills from
 * rain and drinking. The minute task, started by startThirstTask, lowers the level faster in hot
 * biomes, raises it under open-sky rain, damages players in the low band and arms a delayed kill
 * at 0. Consuming any potion adds a fixed amount and cancels a pending kill. Settings come from
 * the plugin config once, in the constructor, and message cooldowns are shared through the plugin
 * under the key "thirst".
 */
package me.viper.survivalmechanics.mechanics;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import me.viper.survivalmechanics.SurvivalMechanics;

import org.bukkit.ChatColor;
import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerItemConsumeEvent;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitRunnable;
import org.bukkit.scheduler.BukkitTask;

public class ThirstManager implements Listener {
    private final JavaPlugin plugin;
    /**
     * Thirst per player UUID; a missing entry reads as maxThirst, so new players start fully
     * hydrated.
     */
    private final Map<UUID, Integer> thirstLevels = new HashMap<>();
    /**
     * At most one pending kill task per player; the task removes its own entry when it fires, and
     * drinking cancels it early.
     */
    private final Map<UUID, BukkitTask> deathTimers = new HashMap<>();
    private final int maxThirst;
    private final double decreaseRate;
    private final List<String> hotBiomes;
    private final double hotBiomeMultiplier;
    private final int rainRegenRate;
    private final int waterRegenRate;
    private final int sleepReduction;
    private final double damage;
    private final int criticalThreshold;
    private final boolean deathEnabled;
    private final int deathDelay;
    private final int messageCooldown;
    private final boolean criticalMessageOnly;

    public ThirstManager(JavaPlugin plugin) {
        this.plugin = plugin;
        this.maxThirst = plugin.getConfig().getInt("thirst.max", 100);
        this.decreaseRate = plugin.getConfig().getDouble("thirst.decrease-rate", 1.0); // Standard auf 1.0
        this.hotBiomes = plugin.getConfig().getStringList("thirst.hot-biomes");
        this.hotBiomeMultiplier = plugin.getConfig().getDouble("thirst.hot-biome-multiplier", 2.0); // Standard auf 2.0
        this.rainRegenRate = plugin.getConfig().getInt("thirst.rain-regen-rate", 1);
        this.waterRegenRate = plugin.getConfig().getInt("thirst.water-regen-rate", 5);
        this.sleepReduction = plugin.getConfig().getInt("thirst.sleep-reduction", 50);
        this.damage = plugin.getConfig().getDouble("thirst.damage", 0.5);
        this.criticalThreshold = plugin.getConfig().getInt("thirst.critical-threshold", 20);
        this.deathEnabled = plugin.getConfig().getBoolean("thirst.death-enabled", true);
        this.deathDelay = plugin.getConfig().getInt("thirst.death-delay", 60);
        this.messageCooldown = plugin.getConfig().getInt("thirst.message-cooldown", 60);
        this.criticalMessageOnly = plugin.getConfig().getBoolean("thirst.critical-message-only", true);
        // Registering here makes drinking count before the minute task starts.
        plugin.getServer().getPluginManager().registerEvents(this, plugin);
    }

    public void startThirstTask() {
        new BukkitRunnable() {
            @Override
            public void run() {
                for (Player player : plugin.getServer().getOnlinePlayers()) {
                    UUID playerId = player.getUniqueId();
                    int thirst = thirstLevels.getOrDefault(playerId, maxThirst);
                    double decrease = decreaseRate;
                    String biome = player.getWorld().getBiome(player.getLocation()).getKey().getKey().toUpperCase();
                    boolean isRaining = player.getWorld().hasStorm() && player.getLocation().getBlock().getLightFromSky() == 15;

                    // With defaults a hot biome drains 1.0 × 2.0 = 2 per minute, so a full 100
                    // falls to the threshold of 20 in 40 minutes.
                    if (hotBiomes.contains(biome)) {
                        decrease *= hotBiomeMultiplier;
                    }
                    // Rain replaces the drain rather than offsetting it, even in a hot biome,
                    // adding rainRegenRate up to the maximum.
                    if (isRaining) {
                        thirst = Math.min(maxThirst, thirst + rainRegenRate);
                    } else {
                        // Truncation means a fractional rate below 1.0 drains nothing.
                        thirst = Math.max(0, thirst - (int) decrease);
                    }
                    thirstLevels.put(playerId, thirst);
                    // The damage band excludes 0, so a player at 0 takes no thirst damage from
                    // this task; only the death timer acts there.
                    if (thirst <= criticalThreshold && thirst > 0) {
                        player.damage(damage);
                        if (canSendMessage(playerId)) {
                            player.sendMessage(ChatColor.translateAlternateColorCodes('&',
                                ((SurvivalMechanics) plugin).getLangConfig().getString("thirst.critical", "§4Deine Kehle brennt vor Durst!")));
                            player.getWorld().playSound(player.getLocation(), "entity.player.hurt", 1.0f, 1.0f);
                            setLastMessageTime(playerId);
                        }
                    } else if (thirst == 0 && deathEnabled && !deathTimers.containsKey(playerId)) {
                        player.sendMessage(ChatColor.translateAlternateColorCodes('&',
                            ((SurvivalMechanics) plugin).getLangConfig().getString("thirst.warning", "§4Dehydration droht dich zu töten!")));
                        player.getWorld().playSound(player.getLocation(), "entity.player.hurt", 1.0f, 1.0f);
                        deathTimers.put(playerId, new BukkitRunnable() {
                            @Override
                            public void run() {
                                // The kill re-reads the stored level after deathDelay seconds, so
                                // any gain from rain or drinking in the meantime spares the
                                // player.
                                if (thirstLevels.getOrDefault(playerId, maxThirst) == 0) {
                                    player.setHealth(0);
                                }
                                deathTimers.remove(playerId);
                            }
                        }.runTaskLater(plugin, 20L * deathDelay));
                    } else if (thirst >= maxThirst && canSendMessage(playerId) && !criticalMessageOnly) {
                        player.sendMessage(ChatColor.translateAlternateColorCodes('&',
                            ((SurvivalMechanics) plugin).getLangConfig().getString("thirst.hydrated", "§aDu fühlst dich erfrischt!")));
                        player.getWorld().playSound(player.getLocation(), "entity.player.levelup", 1.0f, 1.0f);
                        setLastMessageTime(playerId);
                    }
                }
            }
        }.runTaskTimer(plugin, 0L, 1200L); // 60 seconds
    }

    @EventHandler
    public void onPlayerItemConsume(PlayerItemConsumeEvent event) {
        Player player = event.getPlayer();
        UUID playerId = player.getUniqueId();
        // Only a finished drink counts. Any item of type POTION counts as a drink, whatever its
        // contents. One is taken from the stack.
        if (event.getItem().getType() == Material.POTION) {
            int thirst = thirstLevels.getOrDefault(playerId, maxThirst);
            // With defaults a drink adds 5, so a player at 0 rises to 5 and a player at 98 is
            // capped at 100.
            thirst = Math.min(maxThirst, thirst + waterRegenRate);
            thirstLevels.put(playerId, thirst);
            event.getItem().setAmount(event.getItem().getAmount() - 1);
            if (canSendMessage(playerId) && !criticalMessageOnly) {
                player.sendMessage(ChatColor.translateAlternateColorCodes('&',
                    ((SurvivalMechanics) plugin).getLangConfig().getString("thirst.hydrated", "§aDu fühlst dich erfrischt!")));
                player.getWorld().playSound(player.getLocation(), "entity.player.levelup", 1.0f, 1.0f);
                setLastMessageTime(playerId);
            }
            // Any drink cancels a pending kill, whatever the new level.
            if (deathTimers.containsKey(playerId)) {
                deathTimers.get(playerId).cancel();
                deathTimers.remove(playerId);
            }
        }
    }

    /**
     * The plugin keeps one cooldown per player under "thirst", shared by critical, warning and
     * hydrated messages.
     */
    private boolean canSendMessage(UUID playerId) {
        return ((SurvivalMechanics) plugin).canSendMessage(playerId, "thirst");
    }

    private void setLastMessageTime(UUID playerId) {
        ((SurvivalMechanics) plugin).setLastMessageTime(playerId, "thirst");
    }

    /**
     * Returns maxThirst for players with no entry, the same start value the task uses.
     */
    public int getThirst(UUID playerId) {
        return thirstLevels.getOrDefault(playerId, maxThirst);
    }

    /**
     * Stores the value unchecked; values above maxThirst stay until the task or a drink clamps
     * them.
     */
    public void loadThirst(UUID playerId, int thirst) {
        thirstLevels.put(playerId, thirst);
    }
}
