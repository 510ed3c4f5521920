/*
 * Tracks a per-player hygiene score from 0 up to the configured maximum, and turns low scores into
 * weakness and, at zero, a delayed death. A repeating task started by startHygieneTask lowers
 * every online player's score once a minute. The listeners registered in the constructor lower it
 * for digging dirt-like blocks or climbing high, and raise it while the player stands in liquid.
 * All paths read and write the shared hygieneLevels map, where a missing entry counts as full
 * hygiene. The move handler also cancels any pending death task held in deathTimers.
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
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.event.player.PlayerMoveEvent;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;
import org.bukkit.scheduler.BukkitRunnable;
import org.bukkit.scheduler.BukkitTask;

public class HygieneManager implements Listener {

    private final JavaPlugin plugin;
    /**
     * Current score per player. Every read uses getOrDefault with maxHygiene, so a player without
     * an entry is treated as fully clean.
     */
    private final Map<UUID, Integer> hygieneLevels;
    /**
     * Pending kill task per player. While an entry exists no second task is scheduled, and
     * standing in liquid cancels and removes it.
     */
    private final Map<UUID, BukkitTask> deathTimers;
    /**
     * The fractional part dropped by the int cast in the last periodic decrease, added back on the
     * next run so that rates below 1 still lower the score over time.
     */
    private final Map<UUID, Double> decreaseRemainders;

    private final int maxHygiene;
    private final double decreaseRate;
    /**
     * Compared against the uppercased biome key in the periodic task, so entries match only when
     * written in upper case.
     */
    private final List<String> dirtyBiomes;
    private final double diggingMultiplier;
    private final double climbingMultiplier;
    private final int climbingHeightThreshold;
    private final double climbingHeightScaling;
    private final double vulnerabilityExhaustionMultiplier;
    private final double recoveryRate;
    private final double waterRecoveryRate;
    private final int weaknessDuration;
    private final int weaknessAmplifier;
    private final int criticalThreshold;
    private final boolean deathEnabled;
    private final int deathDelay;
    private final int messageCooldown;
    private final boolean criticalMessageOnly;

    /**
     * Reads every setting once, so later config edits reach only a new instance. The periodic
     * decay does not run until startHygieneTask is called.
     */
    public HygieneManager(JavaPlugin plugin) {
        this.plugin = plugin;
        this.hygieneLevels = new HashMap<>();
        this.deathTimers = new HashMap<>();
        this.decreaseRemainders = new HashMap<>();

        this.maxHygiene = plugin.getConfig().getInt("hygiene.max", 100);
        this.decreaseRate = plugin.getConfig().getDouble("hygiene.decrease-rate", 0.5);
        this.dirtyBiomes = plugin.getConfig().getStringList("hygiene.dirty-biomes");
        this.diggingMultiplier = plugin.getConfig().getDouble("hygiene.digging-multiplier", 3.0);
        this.climbingMultiplier = plugin.getConfig().getDouble("hygiene.climbing-multiplier", 2.0);
        this.climbingHeightThreshold = plugin.getConfig().getInt("hygiene.climbing-height-threshold", 100);
        this.climbingHeightScaling = plugin.getConfig().getDouble("hygiene.climbing-height-scaling", 0.01);
        this.vulnerabilityExhaustionMultiplier = plugin.getConfig().getDouble("hygiene.vulnerability-exhaustion-multiplier", 2.0);
        this.recoveryRate = plugin.getConfig().getDouble("hygiene.recovery-rate", 1.0);
        this.waterRecoveryRate = plugin.getConfig().getDouble("hygiene.water-recovery-rate", 5.0);
        this.weaknessDuration = plugin.getConfig().getInt("hygiene.weakness-duration", 200);
        this.weaknessAmplifier = plugin.getConfig().getInt("hygiene.weakness-amplifier", 1);
        this.criticalThreshold = plugin.getConfig().getInt("hygiene.critical-threshold", 20);
        this.deathEnabled = plugin.getConfig().getBoolean("hygiene.death-enabled", true);
        this.deathDelay = plugin.getConfig().getInt("hygiene.death-delay", 60);
        this.messageCooldown = plugin.getConfig().getInt("hygiene.message-cooldown", 60);
        this.criticalMessageOnly = plugin.getConfig().getBoolean("hygiene.critical-message-only", true);

        plugin.getServer().getPluginManager().registerEvents(this, plugin);
    }

    /**
     * Schedules a synchronous task that runs at once and then every 1200 ticks, which is one
     * minute at 20 ticks per second. Calling this twice starts a second timer and doubles the
     * decay.
     */
    public void startHygieneTask() {
        new BukkitRunnable() {
            @Override
            public void run() {
                for (Player player : plugin.getServer().getOnlinePlayers()) {
                    UUID playerId = player.getUniqueId();
                    int hygiene = hygieneLevels.getOrDefault(playerId, maxHygiene);
                    int vulnerability = ((SurvivalMechanics) plugin).getVulnerabilityManager().getVulnerability(playerId);
                    // Takes the path part of the biome's namespaced key and uppercases it, so
                    // minecraft:swamp becomes SWAMP for the dirty-biome lookup.
                    String biome = player.getWorld().getBiome(player.getLocation()).getKey().getKey().toUpperCase();
                    double decrease = decreaseRate;

                    if (dirtyBiomes.contains(biome)) {
                        decrease *= 2.0;
                    }
                    // The vulnerability limit is read from the config on every run rather than
                    // cached, with 80 as the fallback.
                    if (vulnerability > plugin.getConfig().getInt("vulnerability.critical-threshold", 80)) {
                        decrease *= vulnerabilityExhaustionMultiplier;
                    }

                    // The cast truncates the decrease, and the fraction it drops is carried to
                    // the next run. With the default rate of 0.5, an ordinary biome loses 1 every
                    // second minute, a dirty biome loses 1, and a dirty biome above the
                    // vulnerability threshold loses 2.
                    decrease += decreaseRemainders.getOrDefault(playerId, 0.0);
                    hygiene = Math.max(0, hygiene - (int) decrease);
                    decreaseRemainders.put(playerId, decrease - (int) decrease);
                    hygieneLevels.put(playerId, hygiene);

                    // Weakness is applied on every run while the score lies between 1 and
                    // criticalThreshold. The message cooldown limits only the chat line and sound.
                    // Zero is excluded so it falls through to the death branch.
                    if (hygiene <= criticalThreshold && hygiene > 0) {
                        player.addPotionEffect(new PotionEffect(PotionEffectType.WEAKNESS, weaknessDuration, weaknessAmplifier));
                        if (canSendMessage(playerId)) {
                            player.sendMessage(ChatColor.translateAlternateColorCodes('&',
                                    ((SurvivalMechanics) plugin).getLangConfig().getString("hygiene.critical", "§4Schmutz und Gestank machen dich krank!")));
                            player.getWorld().playSound(player.getLocation(), "entity.player.hurt", 1.0f, 1.0f);
                            setLastMessageTime(playerId);
                        }
                    } else if (hygiene == 0 && deathEnabled && !deathTimers.containsKey(playerId)) {
                        player.sendMessage(ChatColor.translateAlternateColorCodes('&',
                                ((SurvivalMechanics) plugin).getLangConfig().getString("hygiene.warning", "§4Eine Infektion droht dich zu töten!")));
                        player.getWorld().playSound(player.getLocation(), "entity.player.hurt", 1.0f, 1.0f);
                        deathTimers.put(playerId, new BukkitRunnable() {
                            @Override
                            public void run() {
                                // Rechecks the stored score when the delay ends, so a player who
                                // regained any hygiene in the meantime survives. The entry is
                                // removed either way, so a later zero can schedule a new timer.
                                if (hygieneLevels.getOrDefault(playerId, maxHygiene) == 0) {
                                    player.setHealth(0);
                                    player.sendMessage(ChatColor.translateAlternateColorCodes('&',
                                            ((SurvivalMechanics) plugin).getLangConfig().getString("hygiene.death", "§4Eine Infektion hat dein Leben beendet!")));
                                }
                                deathTimers.remove(playerId);
                            }
                        }.runTaskLater(plugin, 20L * deathDelay));
                    } else if (hygiene >= maxHygiene && canSendMessage(playerId) && !criticalMessageOnly) {
                        player.sendMessage(ChatColor.translateAlternateColorCodes('&',
                                ((SurvivalMechanics) plugin).getLangConfig().getString("hygiene.clean", "§aDu fühlst dich sauber und wohl!")));
                        player.getWorld().playSound(player.getLocation(), "entity.player.levelup", 1.0f, 1.0f);
                        setLastMessageTime(playerId);
                    }
                }
            }
        }.runTaskTimer(plugin, 0L, 20L * 60L);
    }

    @EventHandler
    public void onBlockBreak(BlockBreakEvent event) {
        Player player = event.getPlayer();
        UUID playerId = player.getUniqueId();
        Material blockType = event.getBlock().getType();

        // Only these four block types cost hygiene. No remainder is carried here, so with defaults
        // each block costs (int)(0.5 × 3.0) = 1, and any product below 1 costs nothing.
        if (blockType == Material.DIRT || blockType == Material.GRASS_BLOCK || blockType == Material.COARSE_DIRT || blockType == Material.PODZOL) {
            int hygiene = hygieneLevels.getOrDefault(playerId, maxHygiene);
            hygiene = Math.max(0, hygiene - (int) (decreaseRate * diggingMultiplier));
            hygieneLevels.put(playerId, hygiene);

            // Here weakness is applied only together with the message, so it is skipped while the
            // hygiene cooldown is active.
            if (hygiene <= criticalThreshold && hygiene > 0 && canSendMessage(playerId)) {
                player.addPotionEffect(new PotionEffect(PotionEffectType.WEAKNESS, weaknessDuration, weaknessAmplifier));
                player.sendMessage(ChatColor.translateAlternateColorCodes('&',
                        ((SurvivalMechanics) plugin).getLangConfig().getString("hygiene.critical", "§4Schmutz und Gestank machen dich krank!")));
                player.getWorld().playSound(player.getLocation(), "entity.player.hurt", 1.0f, 1.0f);
                setLastMessageTime(playerId);
            }
        }
    }

    @EventHandler
    public void onPlayerMove(PlayerMoveEvent event) {
        Player player = event.getPlayer();
        UUID playerId = player.getUniqueId();
        int hygiene = hygieneLevels.getOrDefault(playerId, maxHygiene);

        // Checks the block at the player's position on every move event, so each event in water or
        // lava adds (int)5.0 = 5. For example, 97 becomes min(100, 102) = 100.
        if (player.getLocation().getBlock().isLiquid()) {
            hygiene = Math.min(maxHygiene, hygiene + (int) waterRecoveryRate);
            hygieneLevels.put(playerId, hygiene);

            if (hygiene >= maxHygiene && canSendMessage(playerId) && !criticalMessageOnly) {
                player.sendMessage(ChatColor.translateAlternateColorCodes('&',
                        ((SurvivalMechanics) plugin).getLangConfig().getString("hygiene.clean", "§aDu fühlst dich sauber und wohl!")));
                player.getWorld().playSound(player.getLocation(), "entity.player.levelup", 1.0f, 1.0f);
                setLastMessageTime(playerId);
            }

            // Any liquid contact cancels a pending death task, even if the score is still low. The
            // next zero seen by the periodic task starts a fresh one.
            if (deathTimers.containsKey(playerId)) {
                deathTimers.get(playerId).cancel();
                deathTimers.remove(playerId);
            }
        } else if (player.isClimbing() && player.getLocation().getY() > climbingHeightThreshold) {
            double heightFactor = 1.0 + ((player.getLocation().getY() - climbingHeightThreshold) * climbingHeightScaling);
            hygiene = Math.max(0, hygiene - (int) (decreaseRate * climbingMultiplier * heightFactor));
            hygieneLevels.put(playerId, hygiene);

            if (hygiene <= criticalThreshold && hygiene > 0 && canSendMessage(playerId)) {
                player.addPotionEffect(new PotionEffect(PotionEffectType.WEAKNESS, weaknessDuration, weaknessAmplifier));
                player.sendMessage(ChatColor.translateAlternateColorCodes('&',
                        ((SurvivalMechanics) plugin).getLangConfig().getString("hygiene.critical", "§4Schmutz und Gestank machen dich krank!")));
                player.getWorld().playSound(player.getLocation(), "entity.player.hurt", 1.0f, 1.0f);
                setLastMessageTime(playerId);
            }
        }
    }

    /**
     * All hygiene messages share one cooldown key per player, which the plugin keeps.
     */
    private boolean canSendMessage(UUID playerId) {
        return ((SurvivalMechanics) plugin).canSendMessage(playerId, "hygiene");
    }

    private void setLastMessageTime(UUID playerId) {
        ((SurvivalMechanics) plugin).setLastMessageTime(playerId, "hygiene");
    }

    public int getHygiene(UUID playerId) {
        return hygieneLevels.getOrDefault(playerId, maxHygiene);
    }

    /**
     * Stores the value as given, without clamping it to the range 0 to maxHygiene.
     */
    public void loadHygiene(UUID playerId, int hygiene) {
        hygieneLevels.put(playerId, hygiene);
    }
}
