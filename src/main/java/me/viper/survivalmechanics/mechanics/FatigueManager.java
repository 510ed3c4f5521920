/*
 * Tracks a per-player fatigue score that starts at the configured maximum and, within this class,
 * only falls, except when loadFatigue sets it. It falls in two ways: a repeating task lowers it
 * once a minute, and a move handler lowers it while a player climbs above a height threshold. Both
 * paths share the fatigueLevels map, keyed by player UUID, which getFatigue and loadFatigue read
 * and replace. Below the critical threshold, players get slowness and blindness, and the stamina
 * manager applies a penalty. At zero, a delayed task may kill them. startFatigueTask must be
 * called for the timed decline to run.
 */
package me.viper.survivalmechanics.mechanics;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import me.viper.survivalmechanics.SurvivalMechanics;

import org.bukkit.ChatColor;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerMoveEvent;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;
import org.bukkit.scheduler.BukkitRunnable;
import org.bukkit.scheduler.BukkitTask;

public class FatigueManager implements Listener {
    private final JavaPlugin plugin;
    /**
     * Current fatigue per player. Every reader treats a missing entry as maxFatigue, so a player
     * not yet seen counts as fully rested.
     */
    private final Map<UUID, Integer> fatigueLevels = new HashMap<>();
    /**
     * Holds at most one pending kill task per player. The zero branch checks this map before
     * scheduling, and each task removes its own entry when it runs.
     */
    private final Map<UUID, BukkitTask> deathTimers = new HashMap<>();
    /**
     * Holds the fraction that the int cast dropped from the timed decrease on the last run. It
     * stays in [0, 1) and is added to the next run's decrease.
     */
    private final Map<UUID, Double> decreaseRemainders = new HashMap<>();
    private final int maxFatigue;
    private final double decreaseRate;
    private final double activityMultiplier;
    private final double nightMultiplier;
    private final double climbingMultiplier;
    private final int climbingHeightThreshold;
    private final double climbingHeightScaling;
    private final int slownessDuration;
    private final int slownessAmplifier;
    private final int blurDuration;
    private final int blurAmplifier;
    private final double staminaPenalty;
    private final int criticalThreshold;
    private final boolean deathEnabled;
    private final int deathDelay;
    private final int messageCooldown;
    private final boolean criticalMessageOnly;

    /**
     * Reads each tuning value once from the plugin config, falling back to the defaults shown. It
     * registers the move handler at once, so climbing drain works even before startFatigueTask is
     * called. The plugin must be a SurvivalMechanics, because the messages, cooldowns and stamina
     * penalty all cast it to that type.
     */
    public FatigueManager(JavaPlugin plugin) {
        this.plugin = plugin;
        this.maxFatigue = plugin.getConfig().getInt("fatigue.max", 100);
        this.decreaseRate = plugin.getConfig().getDouble("fatigue.decrease-rate", 0.5);
        this.activityMultiplier = plugin.getConfig().getDouble("fatigue.activity-multiplier", 2.0);
        this.nightMultiplier = plugin.getConfig().getDouble("fatigue.night-multiplier", 2.0);
        this.climbingMultiplier = plugin.getConfig().getDouble("fatigue.climbing-multiplier", 2.0);
        this.climbingHeightThreshold = plugin.getConfig().getInt("fatigue.climbing-height-threshold", 100);
        this.climbingHeightScaling = plugin.getConfig().getDouble("fatigue.climbing-height-scaling", 0.01);
        this.slownessDuration = plugin.getConfig().getInt("fatigue.slowness-duration", 200);
        this.slownessAmplifier = plugin.getConfig().getInt("fatigue.slowness-amplifier", 1);
        this.blurDuration = plugin.getConfig().getInt("fatigue.blur-duration", 100);
        this.blurAmplifier = plugin.getConfig().getInt("fatigue.blur-amplifier", 1);
        this.staminaPenalty = plugin.getConfig().getDouble("fatigue.stamina-penalty", 1.5);
        this.criticalThreshold = plugin.getConfig().getInt("fatigue.critical-threshold", 20);
        this.deathEnabled = plugin.getConfig().getBoolean("fatigue.death-enabled", true);
        this.deathDelay = plugin.getConfig().getInt("fatigue.death-delay", 60);
        this.messageCooldown = plugin.getConfig().getInt("fatigue.message-cooldown", 60);
        this.criticalMessageOnly = plugin.getConfig().getBoolean("fatigue.critical-message-only", true);
        plugin.getServer().getPluginManager().registerEvents(this, plugin);
    }

    /**
     * Schedules the decline on the main server thread with no initial delay and a period of 1200
     * ticks, which is once a minute at 20 ticks per second. Calling it twice would run two timers
     * over the same maps.
     */
    public void startFatigueTask() {
        new BukkitRunnable() {
            @Override
            public void run() {
                for (Player player : plugin.getServer().getOnlinePlayers()) {
                    UUID playerId = player.getUniqueId();
                    int fatigue = fatigueLevels.getOrDefault(playerId, maxFatigue);
                    double decrease = decreaseRate;
                    long time = player.getWorld().getTime();
                    // A Minecraft day runs from tick 0 to 23999, so this treats the second half of
                    // the day, from tick 12000, as night.
                    boolean isNight = time >= 12000 && time < 24000;
                    if (isNight) decrease *= nightMultiplier;
                    if (player.isSprinting() || player.isSwimming()) decrease *= activityMultiplier;
                    // The cast truncates after the multipliers are applied, and the fraction it
                    // drops is carried to the next run. With defaults, daytime rest gives 0.5, so
                    // 1 every second minute. Sprinting at night gives 0.5*2*2 = 2.0, which is 2.
                    decrease += decreaseRemainders.getOrDefault(playerId, 0.0);
                    fatigue = Math.max(0, fatigue - (int) decrease);
                    decreaseRemainders.put(playerId, decrease - (int) decrease);
                    fatigueLevels.put(playerId, fatigue);
                    // The branches exclude each other and are checked in order: critical but above
                    // zero, then exactly zero, then full. Slowness and blindness are reapplied
                    // every minute while the player is critical, but the message and sound wait
                    // for the shared cooldown.
                    if (fatigue <= criticalThreshold && fatigue > 0) {
                        player.addPotionEffect(new PotionEffect(PotionEffectType.SLOWNESS, slownessDuration, slownessAmplifier));
                        player.addPotionEffect(new PotionEffect(PotionEffectType.BLINDNESS, blurDuration, blurAmplifier));
                        if (canSendMessage(playerId)) {
                            player.sendMessage(ChatColor.translateAlternateColorCodes('&', ((SurvivalMechanics) plugin).getLangConfig().getString("fatigue.critical", "§7Du kannst dich kaum wach halten!")));
                            player.getWorld().playSound(player.getLocation(), "entity.player.hurt", 1.0f, 1.0f);
                            setLastMessageTime(playerId);
                        }
                    } else if (fatigue == 0 && deathEnabled && !deathTimers.containsKey(playerId)) {
                        player.sendMessage(ChatColor.translateAlternateColorCodes('&', ((SurvivalMechanics) plugin).getLangConfig().getString("fatigue.warning", "§4Deine Erschöpfung wird dich umbringen!")));
                        player.getWorld().playSound(player.getLocation(), "entity.player.hurt", 1.0f, 1.0f);
                        // Kill the player after the delay unless fatigue has recovered in the meantime
                        deathTimers.put(playerId, new BukkitRunnable() {
                            @Override
                            public void run() {
                                // The map is read again when the timer fires. With the default
                                // deathDelay of 60 seconds, which is 1200 ticks, the player dies
                                // only if fatigue is still exactly zero a minute after the
                                // warning.
                                if (fatigueLevels.getOrDefault(playerId, maxFatigue) == 0) player.setHealth(0);
                                deathTimers.remove(playerId);
                            }
                        }.runTaskLater(plugin, 20L * deathDelay));
                    } else if (fatigue >= maxFatigue && canSendMessage(playerId) && !criticalMessageOnly) {
                        player.sendMessage(ChatColor.translateAlternateColorCodes('&', ((SurvivalMechanics) plugin).getLangConfig().getString("fatigue.rested", "§aDu erwachst erholt und voller Kraft!")));
                        player.getWorld().playSound(player.getLocation(), "entity.player.levelup", 1.0f, 1.0f);
                        setLastMessageTime(playerId);
                    }
                }
            }
        }.runTaskTimer(plugin, 0, 1200);
    }

    @EventHandler
    public void onPlayerMove(PlayerMoveEvent event) {
        Player player = event.getPlayer();
        UUID playerId = player.getUniqueId();
        int fatigue = fatigueLevels.getOrDefault(playerId, maxFatigue);
        if (player.isClimbing() && player.getLocation().getY() > climbingHeightThreshold) {
            // Climbing drains more the higher above the threshold the player is
            double heightFactor = 1 + (player.getLocation().getY() - climbingHeightThreshold) * climbingHeightScaling;
            fatigue = Math.max(0, fatigue - (int) (decreaseRate * climbingMultiplier * heightFactor));
            fatigueLevels.put(playerId, fatigue);
            // Here the effects are applied only when the cooldown allows a message, so they follow
            // the same timing as the message.
            if (fatigue <= criticalThreshold && fatigue > 0 && canSendMessage(playerId)) {
                player.addPotionEffect(new PotionEffect(PotionEffectType.SLOWNESS, slownessDuration, slownessAmplifier));
                player.addPotionEffect(new PotionEffect(PotionEffectType.BLINDNESS, blurDuration, blurAmplifier));
                player.sendMessage(ChatColor.translateAlternateColorCodes('&', ((SurvivalMechanics) plugin).getLangConfig().getString("fatigue.critical", "§7Du kannst dich kaum wach halten!")));
                player.getWorld().playSound(player.getLocation(), "entity.player.hurt", 1.0f, 1.0f);
                setLastMessageTime(playerId);
            }
        }
        // This check runs on every move, not only while climbing, and it also holds at zero. A
        // tired player is therefore penalised by the stamina manager with each movement.
        if (fatigue <= criticalThreshold) {
            ((SurvivalMechanics) plugin).getStaminaManager().applyFatiguePenalty(playerId, staminaPenalty);
        }
    }

    private boolean canSendMessage(UUID playerId) {
        return ((SurvivalMechanics) plugin).canSendMessage(playerId, "fatigue");
    }

    private void setLastMessageTime(UUID playerId) {
        ((SurvivalMechanics) plugin).setLastMessageTime(playerId, "fatigue");
    }

    /**
     * Falls back to maxFatigue for players without an entry, matching the task and the move
     * handler.
     */
    public int getFatigue(UUID playerId) {
        return fatigueLevels.getOrDefault(playerId, maxFatigue);
    }

    /**
     * Overwrites the stored value as given, without clamping it to the range 0 to maxFatigue.
     */
    public void loadFatigue(UUID playerId, int fatigue) {
        fatigueLevels.put(playerId, fatigue);
    }
}
