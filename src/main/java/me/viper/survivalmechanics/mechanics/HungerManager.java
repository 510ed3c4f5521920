/*
 * Keeps a per-player hunger score, separate from vanilla food, that starts at the configured
 * maximum. A task lowers it once a minute, and it also drops at once when a player starts to
 * sprint or hits any entity. Eating a configured food raises it. All these paths share the
 * hungerLevels map, keyed by UUID, which getHunger and loadHunger read and replace. Below the
 * critical threshold, the player takes damage. At zero, a delayed task may kill them unless they
 * eat a listed food first. startHungerTask must be called for the timed drain, while the handlers
 * are active from construction.
 */
package me.viper.survivalmechanics.mechanics;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import me.viper.survivalmechanics.SurvivalMechanics;

import org.bukkit.ChatColor;
import org.bukkit.Particle;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.EntityDamageByEntityEvent;
import org.bukkit.event.player.PlayerItemConsumeEvent;
import org.bukkit.event.player.PlayerToggleSprintEvent;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitRunnable;
import org.bukkit.scheduler.BukkitTask;

public class HungerManager implements Listener {
    private final JavaPlugin plugin;
    /**
     * Every reader treats a missing entry as maxHunger, so a player not yet tracked counts as
     * fully fed.
     */
    private final Map<UUID, Integer> hungerLevels = new HashMap<>();
    /**
     * Holds at most one pending starvation kill per player. Eating a listed food cancels and
     * removes it, and a task that fires removes its own entry.
     */
    private final Map<UUID, BukkitTask> deathTimers = new HashMap<>();
    /**
     * Holds the fraction of the timed decrease that the int cast dropped. It stays in [0, 1) and
     * is added to the next run.
     */
    private final Map<UUID, Double> decreaseRemainders = new HashMap<>();
    private final int maxHunger;
    private final double decreaseRate;
    private final double sprintMultiplier;
    private final double combatMultiplier;
    private final double nightMultiplier;
    private final int sleepReduction;
    private final double damage;
    private final int criticalThreshold;
    private final boolean deathEnabled;
    private final int deathDelay;
    private final List<String> foodItems;
    private final int foodRecoveryRate;
    private final boolean particleEffect;
    private final int messageCooldown;
    private final boolean criticalMessageOnly;

    /**
     * Reads each setting once, with its default. food-items has no default, so when that key is
     * missing Bukkit returns an empty list and no item restores hunger. Registering here makes all
     * three handlers live at once. The plugin must be a SurvivalMechanics, because of the casts
     * below.
     */
    public HungerManager(JavaPlugin plugin) {
        this.plugin = plugin;
        this.maxHunger = plugin.getConfig().getInt("hunger.max", 100);
        this.decreaseRate = plugin.getConfig().getDouble("hunger.decrease-rate", 0.5);
        this.sprintMultiplier = plugin.getConfig().getDouble("hunger.sprint-multiplier", 2.0);
        this.combatMultiplier = plugin.getConfig().getDouble("hunger.combat-multiplier", 3.0);
        this.nightMultiplier = plugin.getConfig().getDouble("hunger.night-multiplier", 1.5);
        this.sleepReduction = plugin.getConfig().getInt("hunger.sleep-reduction", 50);
        this.damage = plugin.getConfig().getDouble("hunger.damage", 0.5);
        this.criticalThreshold = plugin.getConfig().getInt("hunger.critical-threshold", 20);
        this.deathEnabled = plugin.getConfig().getBoolean("hunger.death-enabled", true);
        this.deathDelay = plugin.getConfig().getInt("hunger.death-delay", 60);
        this.foodItems = plugin.getConfig().getStringList("hunger.food-items");
        this.foodRecoveryRate = plugin.getConfig().getInt("hunger.food-recovery-rate", 20);
        this.particleEffect = plugin.getConfig().getBoolean("hunger.particle-effect", true);
        this.messageCooldown = plugin.getConfig().getInt("hunger.message-cooldown", 60);
        this.criticalMessageOnly = plugin.getConfig().getBoolean("hunger.critical-message-only", true);
        plugin.getServer().getPluginManager().registerEvents(this, plugin);
    }

    /**
     * Runs on the main thread every 1200 ticks, which is once a minute, with no initial delay.
     * Unlike the fatigue task, it does not multiply for activity; sprinting and combat drain
     * hunger through their own handlers instead.
     */
    public void startHungerTask() {
        new BukkitRunnable() {
            @Override
            public void run() {
                for (Player player : plugin.getServer().getOnlinePlayers()) {
                    UUID playerId = player.getUniqueId();
                    int hunger = hungerLevels.getOrDefault(playerId, maxHunger);
                    double decrease = decreaseRate;
                    long time = player.getWorld().getTime();
                    boolean isNight = time >= 12000 && time < 24000;
                    if (isNight) decrease *= nightMultiplier;
                    // With defaults, day gives 0.5 and night gives 0.5*1.5 = 0.75. The fraction
                    // that the cast drops is carried to the next run, so 0.5 lowers hunger by 1
                    // every second minute.
                    decrease += decreaseRemainders.getOrDefault(playerId, 0.0);
                    hunger = Math.max(0, hunger - (int) decrease);
                    decreaseRemainders.put(playerId, decrease - (int) decrease);
                    hungerLevels.put(playerId, hunger);
                    // The branches exclude each other and are checked in this order. While
                    // critical, the player takes damage health points every minute whatever the
                    // cooldown; the default of 0.5 is a quarter of a heart. Only the message and
                    // sound wait on the cooldown.
                    if (hunger <= criticalThreshold && hunger > 0) {
                        player.damage(damage);
                        if (canSendMessage(playerId)) {
                            player.sendMessage(ChatColor.translateAlternateColorCodes('&', ((SurvivalMechanics) plugin).getLangConfig().getString("hunger.critical", "§4Dein Körper schwächt durch Hunger!")));
                            player.getWorld().playSound(player.getLocation(), "entity.player.hurt", 1.0f, 1.0f);
                            setLastMessageTime(playerId);
                        }
                    } else if (hunger == 0 && deathEnabled && !deathTimers.containsKey(playerId)) {
                        player.sendMessage(ChatColor.translateAlternateColorCodes('&', ((SurvivalMechanics) plugin).getLangConfig().getString("hunger.warning", "§4Du bist dem Verhungern nahe!")));
                        player.getWorld().playSound(player.getLocation(), "entity.player.hurt", 1.0f, 1.0f);
                        // Kill the player after the delay unless they have eaten in the meantime
                        deathTimers.put(playerId, new BukkitRunnable() {
                            @Override
                            public void run() {
                                // Checks again when the task fires. Eating during the deathDelay
                                // seconds (at 20 ticks each) spares the player, and the consume
                                // handler also cancels this task outright.
                                if (hungerLevels.getOrDefault(playerId, maxHunger) == 0) player.setHealth(0);
                                deathTimers.remove(playerId);
                            }
                        }.runTaskLater(plugin, 20L * deathDelay));
                    } else if (hunger >= maxHunger && canSendMessage(playerId) && !criticalMessageOnly) {
                        player.sendMessage(ChatColor.translateAlternateColorCodes('&', ((SurvivalMechanics) plugin).getLangConfig().getString("hunger.fed", "§aDu fühlst dich satt und gestärkt!")));
                        player.getWorld().playSound(player.getLocation(), "entity.player.levelup", 1.0f, 1.0f);
                        setLastMessageTime(playerId);
                    }
                }
            }
        }.runTaskTimer(plugin, 0, 1200);
    }

    @EventHandler
    public void onPlayerItemConsume(PlayerItemConsumeEvent event) {
        Player player = event.getPlayer();
        UUID playerId = player.getUniqueId();
        // Only a finished meal of a matching item counts. The match compares the item type's enum
        // name against the configured strings exactly.
        if (foodItems.contains(event.getItem().getType().toString())) {
            int hunger = hungerLevels.getOrDefault(playerId, maxHunger);
            hunger = Math.min(maxHunger, hunger + foodRecoveryRate);
            hungerLevels.put(playerId, hunger);
            event.getItem().setAmount(event.getItem().getAmount() - 1);
            if (particleEffect) player.getWorld().spawnParticle(Particle.HEART, player.getLocation().add(0, 1, 0), 5);
            // Here too, the fed message has to be switched on in the config, and it also waits for
            // the shared cooldown.
            if (canSendMessage(playerId) && !criticalMessageOnly) {
                player.sendMessage(ChatColor.translateAlternateColorCodes('&', ((SurvivalMechanics) plugin).getLangConfig().getString("hunger.fed", "§aDu fühlst dich satt und gestärkt!")));
                player.getWorld().playSound(player.getLocation(), "entity.player.levelup", 1.0f, 1.0f);
                setLastMessageTime(playerId);
            }
            // With a positive recovery rate, hunger is now above zero, so the pending kill is
            // dropped rather than left to check again.
            if (deathTimers.containsKey(playerId)) {
                deathTimers.get(playerId).cancel();
                deathTimers.remove(playerId);
            }
        }
    }

    @EventHandler
    public void onPlayerToggleSprint(PlayerToggleSprintEvent event) {
        if (event.isSprinting()) {
            Player player = event.getPlayer();
            UUID playerId = player.getUniqueId();
            int hunger = hungerLevels.getOrDefault(playerId, maxHunger);
            hunger = Math.max(0, hunger - (int) (decreaseRate * sprintMultiplier));
            hungerLevels.put(playerId, hunger);
            // In this handler, the damage, message and sound all wait on the cooldown together.
            // Unlike the timed task, hunger can stay critical here without any damage.
            if (hunger <= criticalThreshold && hunger > 0 && canSendMessage(playerId)) {
                player.damage(damage);
                player.sendMessage(ChatColor.translateAlternateColorCodes('&', ((SurvivalMechanics) plugin).getLangConfig().getString("hunger.critical", "§4Dein Körper schwächt durch Hunger!")));
                player.getWorld().playSound(player.getLocation(), "entity.player.hurt", 1.0f, 1.0f);
                setLastMessageTime(playerId);
            }
        }
    }

    @EventHandler
    public void onEntityDamageByEntity(EntityDamageByEntityEvent event) {
        if (event.getDamager() instanceof Player) {
            Player player = (Player) event.getDamager();
            UUID playerId = player.getUniqueId();
            int hunger = hungerLevels.getOrDefault(playerId, maxHunger);
            hunger = Math.max(0, hunger - (int) (decreaseRate * combatMultiplier));
            hungerLevels.put(playerId, hunger);
            if (hunger <= criticalThreshold && hunger > 0 && canSendMessage(playerId)) {
                player.damage(damage);
                player.sendMessage(ChatColor.translateAlternateColorCodes('&', ((SurvivalMechanics) plugin).getLangConfig().getString("hunger.critical", "§4Dein Körper schwächt durch Hunger!")));
                player.getWorld().playSound(player.getLocation(), "entity.player.hurt", 1.0f, 1.0f);
                setLastMessageTime(playerId);
            }
        }
    }

    /**
     * The plugin tracks cooldowns per player under the "hunger" key, separately from fatigue's
     * key.
     */
    private boolean canSendMessage(UUID playerId) {
        return ((SurvivalMechanics) plugin).canSendMessage(playerId, "hunger");
    }

    private void setLastMessageTime(UUID playerId) {
        ((SurvivalMechanics) plugin).setLastMessageTime(playerId, "hunger");
    }

    public int getHunger(UUID playerId) {
        return hungerLevels.getOrDefault(playerId, maxHunger);
    }

    /**
     * Stores the value as given, without clamping it to the range 0 to maxHunger.
     */
    public void loadHunger(UUID playerId, int hunger) {
        hungerLevels.put(playerId, hunger);
    }

    /**
     * Returns the list field itself, the same one the consume handler matches item names against.
     */
    public List<String> getFoodItems() {
        return foodItems;
    }
}
