/*
 * Tracks a body temperature for each player and turns it into damage, chat warnings and delayed
 * deaths; an unknown player starts at half the configured maximum. A timer task, which starts only
 * when startTemperatureTask is called, visits every online player once a minute: hot biomes raise
 * the value, cold biomes and open-sky rain lower it, and anywhere else it drifts back toward the
 * midpoint at a speed set by the player's hygiene. The move handler adds its own rain cooling
 * between task runs. Every setting is read from the plugin config once, in the constructor.
 */
package me.viper.survivalmechanics.mechanics;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import me.viper.survivalmechanics.SurvivalMechanics;

import org.bukkit.ChatColor;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerMoveEvent;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitRunnable;
import org.bukkit.scheduler.BukkitTask;

public class TemperatureManager implements Listener {
    private final JavaPlugin plugin;
    /**
     * Temperature per player UUID, written by the minute task, the move handler and
     * loadTemperature; a missing entry reads as maxTemperature / 2.
     */
    private final Map<UUID, Integer> temperatureLevels = new HashMap<>();
    /**
     * Pending kill task per player, at most one each; a task removes its own entry when it fires,
     * and only the neutral branch of the minute task cancels one early.
     */
    private final Map<UUID, BukkitTask> deathTimers = new HashMap<>();
    /**
     * Wall-clock millis of the last rain cooling applied by onPlayerMove; a missing entry reads as
     * 0, so the first rainy move always cools.
     */
    private final Map<UUID, Long> lastRainCoolTimes = new HashMap<>();
    private final int maxTemperature;
    private final double decreaseRate;
    private final List<String> coldBiomes;
    private final List<String> hotBiomes;
    private final double coldDamage;
    private final double hotDamage;
    private final int warmthRadius;
    private final double rainCoolRate;
    private final double rainMultiplier;
    private final double nightColdMultiplier;
    private final int criticalThreshold;
    private final boolean deathEnabled;
    private final int deathDelay;
    private final int messageCooldown;
    private final boolean criticalMessageOnly;

    /**
     * The plugin must be the SurvivalMechanics main class, since later calls cast it for hygiene,
     * language and cooldown access. Config values are copied into final fields, so a config reload
     * only takes effect on a new instance.
     */
    public TemperatureManager(JavaPlugin plugin) {
        this.plugin = plugin;
        this.maxTemperature = plugin.getConfig().getInt("temperature.max", 100);
        this.decreaseRate = plugin.getConfig().getDouble("temperature.decrease-rate", 1.0);
        this.coldBiomes = plugin.getConfig().getStringList("temperature.cold-biomes");
        this.hotBiomes = plugin.getConfig().getStringList("temperature.hot-biomes");
        this.coldDamage = plugin.getConfig().getDouble("temperature.cold-damage", 0.5);
        this.hotDamage = plugin.getConfig().getDouble("temperature.hot-damage", 0.5);
        this.warmthRadius = plugin.getConfig().getInt("temperature.warmth-radius", 5);
        this.rainCoolRate = plugin.getConfig().getDouble("temperature.rain-cool-rate", 2.0);
        this.rainMultiplier = plugin.getConfig().getDouble("temperature.rain-multiplier", 1.5);
        this.nightColdMultiplier = plugin.getConfig().getDouble("temperature.night-cold-multiplier", 1.5);
        this.criticalThreshold = plugin.getConfig().getInt("temperature.critical-threshold", 20);
        this.deathEnabled = plugin.getConfig().getBoolean("temperature.death-enabled", true);
        this.deathDelay = plugin.getConfig().getInt("temperature.death-delay", 60);
        this.messageCooldown = plugin.getConfig().getInt("temperature.message-cooldown", 60);
        this.criticalMessageOnly = plugin.getConfig().getBoolean("temperature.critical-message-only", true);
        // Events are registered here, so move events start cooling players before the minute task
        // exists.
        plugin.getServer().getPluginManager().registerEvents(this, plugin);
    }

    public void startTemperatureTask() {
        new BukkitRunnable() {
            @Override
            public void run() {
                for (Player player : plugin.getServer().getOnlinePlayers()) {
                    UUID playerId = player.getUniqueId();
                    // With the default maximum of 100, a player with no entry starts at 50.
                    int temperature = temperatureLevels.getOrDefault(playerId, maxTemperature / 2);
                    int hygiene = ((SurvivalMechanics) plugin).getHygieneManager().getHygiene(playerId);
                    double decrease = decreaseRate;
                    // The namespaced key path is upper-cased (for example "desert" becomes
                    // "DESERT"), so the config biome lists only match upper-case names.
                    String biome = player.getWorld().getBiome(player.getLocation()).getKey().getKey().toUpperCase();
                    long time = player.getWorld().getTime();
                    // World time runs 0 to 23999 ticks per day; the second half, 12000 onward,
                    // counts as night here.
                    boolean isNight = time >= 12000 && time < 24000;
                    // Rain counts only under full sky light, that is, with nothing overhead at the
                    // player's block.
                    boolean isRaining = player.getWorld().hasStorm() && player.getLocation().getBlock().getLightFromSky() == 15;

                    // Temperatureffects based on biome
                    if (hotBiomes.contains(biome)) {
                        // The branches are checked in order hot, cold, rain, neutral, so a hot
                        // biome wins even while it rains. With the default rate of 1.0 the value
                        // rises 1 per minute, capped at the maximum.
                        temperature = Math.min(maxTemperature, temperature + (int) decrease);
                        // Danger starts within criticalThreshold of the top: with defaults, from
                        // 80 upward. Damage is applied every minute in this band, but the message
                        // is limited by the shared "temperature" cooldown.
                        if (temperature >= maxTemperature - criticalThreshold) {
                            player.damage(hotDamage);
                            if (canSendMessage(playerId)) {
                                player.sendMessage(ChatColor.translateAlternateColorCodes('&',
                                    ((SurvivalMechanics) plugin).getLangConfig().getString("temperature.critical-hot", "§4Die Hitze überwältigt dich!")));
                                player.getWorld().playSound(player.getLocation(), "entity.player.hurt", 1.0f, 1.0f);
                                setLastMessageTime(playerId);
                            }
                        }
                        // A timer is started only once per stay at the maximum; reaching it again
                        // while one is pending does nothing.
                        if (temperature >= maxTemperature && deathEnabled && !deathTimers.containsKey(playerId)) {
                            player.sendMessage(ChatColor.translateAlternateColorCodes('&',
                                ((SurvivalMechanics) plugin).getLangConfig().getString("temperature.warning-hot", "§4Die Hitze wird dich bald töten!")));
                            player.getWorld().playSound(player.getLocation(), "entity.player.hurt", 1.0f, 1.0f);
                            deathTimers.put(playerId, new BukkitRunnable() {
                                @Override
                                public void run() {
                                    // The kill re-reads the stored value when it fires, deathDelay
                                    // seconds later (20 ticks each), so cooling below the maximum
                                    // in the meantime spares the player.
                                    if (temperatureLevels.getOrDefault(playerId, maxTemperature / 2) >= maxTemperature) {
                                        player.setHealth(0);
                                    }
                                    deathTimers.remove(playerId);
                                }
                            }.runTaskLater(plugin, 20L * deathDelay));
                        }
                    } else if (coldBiomes.contains(biome)) {
                        // The product is truncated to an int, e.g. rate 2.0 at night with
                        // multiplier 1.5 gives 3.0, a loss of 3.
                        decrease *= isNight ? nightColdMultiplier : 1;
                        temperature = Math.max(0, temperature - (int) decrease);
                        // Cold danger uses the threshold directly: with defaults, 20 or below.
                        if (temperature <= criticalThreshold) {
                            player.damage(coldDamage);
                            if (canSendMessage(playerId)) {
                                player.sendMessage(ChatColor.translateAlternateColorCodes('&',
                                    ((SurvivalMechanics) plugin).getLangConfig().getString("temperature.critical-cold", "§4Du zitterst unkontrollierbar!")));
                                player.getWorld().playSound(player.getLocation(), "entity.player.hurt", 1.0f, 1.0f);
                                setLastMessageTime(playerId);
                            }
                        }
                        // The cold death timer starts only at exactly 0, which the clamp above
                        // guarantees is the floor.
                        if (temperature == 0 && deathEnabled && !deathTimers.containsKey(playerId)) {
                            player.sendMessage(ChatColor.translateAlternateColorCodes('&',
                                ((SurvivalMechanics) plugin).getLangConfig().getString("temperature.warning-cold", "§4Die Kälte wird dich bald töten!")));
                            player.getWorld().playSound(player.getLocation(), "entity.player.hurt", 1.0f, 1.0f);
                            deathTimers.put(playerId, new BukkitRunnable() {
                                @Override
                                public void run() {
                                    if (temperatureLevels.getOrDefault(playerId, maxTemperature / 2) == 0) {
                                        player.setHealth(0);
                                    }
                                    deathTimers.remove(playerId);
                                }
                            }.runTaskLater(plugin, 20L * deathDelay));
                        }
                    } else if (isRaining) {
                        // With defaults the loss is (int)(1.0 × 1.5 + 2.0) = (int)3.5 = 3 per
                        // minute, and the move handler can take a further 3 in the same minute.
                        decrease *= rainMultiplier;
                        temperature = Math.max(0, temperature - (int) (decrease + rainCoolRate));
                        if (temperature <= criticalThreshold) {
                            player.damage(coldDamage);
                            if (canSendMessage(playerId)) {
                                player.sendMessage(ChatColor.translateAlternateColorCodes('&',
                                    ((SurvivalMechanics) plugin).getLangConfig().getString("temperature.rain", "§4Der Regen lässt dich erfrieren!")));
                                player.getWorld().playSound(player.getLocation(), "entity.player.hurt", 1.0f, 1.0f);
                                setLastMessageTime(playerId);
                            }
                        }
                        if (temperature == 0 && deathEnabled && !deathTimers.containsKey(playerId)) {
                            player.sendMessage(ChatColor.translateAlternateColorCodes('&',
                                ((SurvivalMechanics) plugin).getLangConfig().getString("temperature.warning-rain", "§4Der Regen wird dich unterkühlen!")));
                            player.getWorld().playSound(player.getLocation(), "entity.player.hurt", 1.0f, 1.0f);
                            deathTimers.put(playerId, new BukkitRunnable() {
                                @Override
                                public void run() {
                                    if (temperatureLevels.getOrDefault(playerId, maxTemperature / 2) == 0) {
                                        player.setHealth(0);
                                    }
                                    deathTimers.remove(playerId);
                                }
                            }.runTaskLater(plugin, 20L * deathDelay));
                        }
                    } else {
                        // Influence of hygiene on temperature recovery
                        int recovery = hygiene < plugin.getConfig().getInt("hygiene.critical-threshold", 20) ? 1 : 2;
                        if (temperature > maxTemperature / 2) {
                            // The clamp stops the step at the midpoint instead of overshooting: 51
                            // with recovery 2 becomes 50, not 49.
                            temperature = Math.max(maxTemperature / 2, temperature - recovery);
                        } else if (temperature < maxTemperature / 2) {
                            temperature = Math.min(maxTemperature / 2, temperature + recovery);
                        }
                        // Only leaving hot, cold and rain conditions cancels a pending death;
                        // staying in those areas lets the timer run out.
                        if (deathTimers.containsKey(playerId)) {
                            deathTimers.get(playerId).cancel();
                            deathTimers.remove(playerId);
                        }
                    }
                    // The value is stored before the comfort check so that death timers,
                    // getTemperature and the move handler see this minute's result.
                    temperatureLevels.put(playerId, temperature);
                    // Comfort covers the midpoint ± 10 (40 to 60 with defaults) and is announced
                    // only when critical-message-only is false.
                    if (temperature >= (maxTemperature / 2) - 10 && temperature <= (maxTemperature / 2) + 10 && canSendMessage(playerId) && !criticalMessageOnly) {
                        player.sendMessage(ChatColor.translateAlternateColorCodes('&',
                            ((SurvivalMechanics) plugin).getLangConfig().getString("temperature.comfortable", "§aDeine Körpertemperatur fühlt sich gut an!")));
                        player.getWorld().playSound(player.getLocation(), "entity.player.levelup", 1.0f, 1.0f);
                        setLastMessageTime(playerId);
                    }
                }
            }
        }.runTaskTimer(plugin, 0L, 1200L); // 60 seconds
    }

    /**
     * This handler runs on every move event, but its rain cooling, a rate per minute, applies at
     * most once a minute per player, on top of the minute task.
     */
    @EventHandler
    public void onPlayerMove(PlayerMoveEvent event) {
        Player player = event.getPlayer();
        UUID playerId = player.getUniqueId();
        int temperature = temperatureLevels.getOrDefault(playerId, maxTemperature / 2);
        boolean isRaining = player.getWorld().hasStorm() && player.getLocation().getBlock().getLightFromSky() == 15;

        // The elapsed check uses System.currentTimeMillis, so this cooling follows real time, not
        // game ticks or the minute task's schedule.
        if (isRaining && System.currentTimeMillis() - lastRainCoolTimes.getOrDefault(playerId, 0L) >= 60000L) {
            lastRainCoolTimes.put(playerId, System.currentTimeMillis());
            // Same loss as the minute task's rain branch, 3 with defaults, but it never starts a
            // death timer.
            temperature = Math.max(0, temperature - (int) (decreaseRate * rainMultiplier + rainCoolRate));
            temperatureLevels.put(playerId, temperature);
            // Damage is tied to the message cooldown here, so while that cooldown is active the
            // player cools without taking damage.
            if (temperature <= criticalThreshold && canSendMessage(playerId)) {
                player.damage(coldDamage);
                player.sendMessage(ChatColor.translateAlternateColorCodes('&',
                    ((SurvivalMechanics) plugin).getLangConfig().getString("temperature.rain", "§4Der Regen lässt dich erfrieren!")));
                player.getWorld().playSound(player.getLocation(), "entity.player.hurt", 1.0f, 1.0f);
                setLastMessageTime(playerId);
            }
        }
    }

    /**
     * The cooldown is kept by the plugin under the key "temperature", so hot, cold, rain and
     * comfort messages all share one timer per player.
     */
    private boolean canSendMessage(UUID playerId) {
        return ((SurvivalMechanics) plugin).canSendMessage(playerId, "temperature");
    }

    private void setLastMessageTime(UUID playerId) {
        ((SurvivalMechanics) plugin).setLastMessageTime(playerId, "temperature");
    }

    /**
     * Returns the midpoint for players never seen, matching the task's starting value.
     */
    public int getTemperature(UUID playerId) {
        return temperatureLevels.getOrDefault(playerId, maxTemperature / 2);
    }

    /**
     * Stores the value as given, with no clamping to 0 .. maxTemperature; the next task step
     * clamps it only in the direction it moves.
     */
    public void loadTemperature(UUID playerId, int temperature) {
        temperatureLevels.put(playerId, temperature);
    }
}
