/*
 * Tracks a per-player stamina score that sprinting, jumping, high climbing and hitting entities
 * spend, and that a task started by startStaminaTask refills once a minute. Regeneration is
 * reduced when hunger, thirst or fatigue from the plugin's other managers is below this class's
 * critical threshold. Starting a sprint is refused below minToSprint. Each event-driven spending
 * path stores the new score in the shared staminaLevels map, where a missing entry means full
 * stamina, and then calls applyVulnerabilityIncrease. That method raises the player's
 * vulnerability while stamina is at or below the critical threshold.
 */
package me.viper.survivalmechanics.mechanics;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import me.viper.survivalmechanics.SurvivalMechanics;

import org.bukkit.ChatColor;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.EntityDamageByEntityEvent;
import org.bukkit.event.player.PlayerMoveEvent;
import org.bukkit.event.player.PlayerToggleSprintEvent;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitRunnable;

public class StaminaManager implements Listener {

    private final JavaPlugin plugin;
    private final Map<UUID, Integer> staminaLevels;
    /**
     * Players already charged for the current jump. Each entry is cleared by the next move event
     * that finds the player on the ground.
     */
    private final Set<UUID> jumpingPlayers;

    private final int maxStamina;
    private final double decreaseRate;
    private final double sprintMultiplier;
    private final double jumpMultiplier;
    private final double combatMultiplier;
    private final double climbingMultiplier;
    private final int climbingHeightThreshold;
    private final double climbingHeightScaling;
    private final double regenRate;
    private final double hungerThirstPenalty;
    private final double fatiguePenalty;
    private final double vulnerabilityStaminaPenalty;
    private final double staminaVulnerabilityIncrease;
    private final int criticalThreshold;
    private final int minToSprint;
    private final int messageCooldown;
    private final boolean criticalMessageOnly;

    /**
     * Every setting is read once here and the listener is registered at once. Regeneration starts
     * only when startStaminaTask is called.
     */
    public StaminaManager(JavaPlugin plugin) {
        this.plugin = plugin;
        this.staminaLevels = new HashMap<>();
        this.jumpingPlayers = new HashSet<>();

        this.maxStamina = plugin.getConfig().getInt("stamina.max", 100);
        this.decreaseRate = plugin.getConfig().getDouble("stamina.decrease-rate", 1.0);
        this.sprintMultiplier = plugin.getConfig().getDouble("stamina.sprint-multiplier", 3.0);
        this.jumpMultiplier = plugin.getConfig().getDouble("stamina.jump-multiplier", 2.0);
        this.combatMultiplier = plugin.getConfig().getDouble("stamina.combat-multiplier", 4.0);
        this.climbingMultiplier = plugin.getConfig().getDouble("stamina.climbing-multiplier", 2.0);
        this.climbingHeightThreshold = plugin.getConfig().getInt("stamina.climbing-height-threshold", 100);
        this.climbingHeightScaling = plugin.getConfig().getDouble("stamina.climbing-height-scaling", 0.01);
        this.regenRate = plugin.getConfig().getDouble("stamina.regen-rate", 2.0);
        this.hungerThirstPenalty = plugin.getConfig().getDouble("stamina.hunger-thirst-penalty", 0.5);
        this.fatiguePenalty = plugin.getConfig().getDouble("stamina.fatigue-penalty", 0.5);
        this.vulnerabilityStaminaPenalty = plugin.getConfig().getDouble("stamina.vulnerability-stamina-penalty", 0.7);
        this.staminaVulnerabilityIncrease = plugin.getConfig().getDouble("stamina.stamina-vulnerability-increase", 2.0);
        this.criticalThreshold = plugin.getConfig().getInt("stamina.critical-threshold", 20);
        this.minToSprint = plugin.getConfig().getInt("stamina.min-to-sprint", 20);
        this.messageCooldown = plugin.getConfig().getInt("stamina.message-cooldown", 60);
        this.criticalMessageOnly = plugin.getConfig().getBoolean("stamina.critical-message-only", true);

        plugin.getServer().getPluginManager().registerEvents(this, plugin);
    }

    /**
     * Runs at once and then every 1200 ticks. It only regenerates; all spending happens in the
     * event handlers.
     */
    public void startStaminaTask() {
        new BukkitRunnable() {
            @Override
            public void run() {
                for (Player player : plugin.getServer().getOnlinePlayers()) {
                    UUID playerId = player.getUniqueId();
                    int stamina = staminaLevels.getOrDefault(playerId, maxStamina);
                    int hunger = ((SurvivalMechanics) plugin).getHungerManager().getHunger(playerId);
                    int thirst = ((SurvivalMechanics) plugin).getThirstManager().getThirst(playerId);
                    int fatigue = ((SurvivalMechanics) plugin).getFatigueManager().getFatigue(playerId);
                    double regen = regenRate;

                    // Both penalties compare against the stamina critical threshold, and they
                    // multiply together. With defaults, a regen of 2 becomes 1 for low hunger or
                    // thirst. If fatigue is also low it becomes 0.5, which truncates to 0, so
                    // stamina stops recovering.
                    if (hunger < criticalThreshold || thirst < criticalThreshold) {
                        regen *= hungerThirstPenalty;
                    }
                    if (fatigue < criticalThreshold) {
                        regen *= fatiguePenalty;
                    }

                    stamina = Math.min(maxStamina, stamina + (int) regen);
                    staminaLevels.put(playerId, stamina);

                    // This warning repeats every minute while stamina stays at or below the
                    // threshold. Only the shared stamina cooldown limits it.
                    if (stamina <= criticalThreshold && canSendMessage(playerId)) {
                        player.sendMessage(ChatColor.translateAlternateColorCodes('&',
                                ((SurvivalMechanics) plugin).getLangConfig().getString("stamina.critical-sprint", "§4Du bist zu schwach, um zu sprinten!")));
                        player.getWorld().playSound(player.getLocation(), "entity.player.hurt", 1.0f, 1.0f);
                        setLastMessageTime(playerId);
                    }
                }
            }
        }.runTaskTimer(plugin, 0L, 20L * 60L);
    }

    @EventHandler
    public void onPlayerToggleSprint(PlayerToggleSprintEvent event) {
        Player player = event.getPlayer();
        UUID playerId = player.getUniqueId();
        int stamina = staminaLevels.getOrDefault(playerId, maxStamina);

        // Only the switch into sprinting is handled. Stopping a sprint costs nothing, and the cost
        // is charged once per sprint start, not per distance run.
        if (event.isSprinting()) {
            // With defaults, a player at 19 is refused. A player at 20 may sprint and drops to 20
            // − (int)(1.0 × 3.0) = 17, which also raises vulnerability by 2.
            if (stamina < minToSprint) {
                event.setCancelled(true);
                if (canSendMessage(playerId)) {
                    player.sendMessage(ChatColor.translateAlternateColorCodes('&',
                            ((SurvivalMechanics) plugin).getLangConfig().getString("stamina.critical-sprint", "§4Du bist zu schwach, um zu sprinten!")));
                    player.getWorld().playSound(player.getLocation(), "entity.player.hurt", 1.0f, 1.0f);
                    setLastMessageTime(playerId);
                }
            } else {
                stamina = Math.max(0, stamina - (int) (decreaseRate * sprintMultiplier));
                staminaLevels.put(playerId, stamina);
                applyVulnerabilityIncrease(playerId);
            }
        }
    }

    @EventHandler
    public void onPlayerMove(PlayerMoveEvent event) {
        Player player = event.getPlayer();
        UUID playerId = player.getUniqueId();
        int stamina = staminaLevels.getOrDefault(playerId, maxStamina);

        // Only the first move event while rising and airborne costs 2. The player is then marked
        // as jumping until back on the ground, so a single jump is charged once.
        if (player.isOnGround()) jumpingPlayers.remove(playerId);
        if (player.getVelocity().getY() > 0 && !player.isOnGround() && jumpingPlayers.add(playerId)) {
            stamina = Math.max(0, stamina - (int) (decreaseRate * jumpMultiplier));
            staminaLevels.put(playerId, stamina);

            if (stamina <= criticalThreshold && canSendMessage(playerId)) {
                player.sendMessage(ChatColor.translateAlternateColorCodes('&',
                        ((SurvivalMechanics) plugin).getLangConfig().getString("stamina.critical-jump", "§4Du bist zu schwach, um zu springen!")));
                player.getWorld().playSound(player.getLocation(), "entity.player.hurt", 1.0f, 1.0f);
                setLastMessageTime(playerId);
            }
            applyVulnerabilityIncrease(playerId);
        }
        else if (player.isClimbing() && player.getLocation().getY() > climbingHeightThreshold) {
            double heightFactor = 1.0 + ((player.getLocation().getY() - climbingHeightThreshold) * climbingHeightScaling);
            stamina = Math.max(0, stamina - (int) (decreaseRate * climbingMultiplier * heightFactor));
            staminaLevels.put(playerId, stamina);

            if (stamina <= criticalThreshold && canSendMessage(playerId)) {
                player.sendMessage(ChatColor.translateAlternateColorCodes('&',
                        ((SurvivalMechanics) plugin).getLangConfig().getString("climbing.critical", "§4Das Klettern zehrt an deinen Kräften!")));
                player.getWorld().playSound(player.getLocation(), "entity.player.hurt", 1.0f, 1.0f);
                setLastMessageTime(playerId);
            }
            applyVulnerabilityIncrease(playerId);
        }
    }

    @EventHandler
    public void onEntityDamageByEntity(EntityDamageByEntityEvent event) {
        // Counts only when the damaging entity is itself a player, so damage dealt through a
        // projectile is not charged. Each hit costs (int)(1.0 × 4.0) = 4 with defaults.
        if (event.getDamager() instanceof Player) {
            Player player = (Player) event.getDamager();
            UUID playerId = player.getUniqueId();
            int stamina = staminaLevels.getOrDefault(playerId, maxStamina);

            stamina = Math.max(0, stamina - (int) (decreaseRate * combatMultiplier));
            staminaLevels.put(playerId, stamina);

            if (stamina <= criticalThreshold && canSendMessage(playerId)) {
                player.sendMessage(ChatColor.translateAlternateColorCodes('&',
                        ((SurvivalMechanics) plugin).getLangConfig().getString("stamina.critical-combat", "§4Du bist zu schwach, um zu kämpfen!")));
                player.getWorld().playSound(player.getLocation(), "entity.player.hurt", 1.0f, 1.0f);
                setLastMessageTime(playerId);
            }
            applyVulnerabilityIncrease(playerId);
        }
    }

    /**
     * Public entry for other code. It scales the penalty by decreaseRate and truncates, so a
     * penalty of 1.5 at the default rate costs 1. It sends no message and adds no vulnerability.
     */
    public void applyFatiguePenalty(UUID playerId, double penalty) {
        int stamina = staminaLevels.getOrDefault(playerId, maxStamina);
        stamina = Math.max(0, stamina - (int) (decreaseRate * penalty));
        staminaLevels.put(playerId, stamina);
    }

    /**
     * Reads the score already stored in the map, so callers must put their new value first. The
     * increase is truncated to an int, giving (int)2.0 = 2 by default.
     */
    private void applyVulnerabilityIncrease(UUID playerId) {
        int stamina = staminaLevels.getOrDefault(playerId, maxStamina);
        if (stamina <= criticalThreshold) {
            ((SurvivalMechanics) plugin).getVulnerabilityManager().increaseVulnerability(playerId, (int) staminaVulnerabilityIncrease);
        }
    }

    /**
     * All stamina messages share one cooldown key, including the climbing warning.
     */
    private boolean canSendMessage(UUID playerId) {
        return ((SurvivalMechanics) plugin).canSendMessage(playerId, "stamina");
    }

    private void setLastMessageTime(UUID playerId) {
        ((SurvivalMechanics) plugin).setLastMessageTime(playerId, "stamina");
    }

    public int getStamina(UUID playerId) {
        return staminaLevels.getOrDefault(playerId, maxStamina);
    }

    /**
     * Stored as given, without clamping to the range 0 to maxStamina.
     */
    public void loadStamina(UUID playerId, int stamina) {
        staminaLevels.put(playerId, stamina);
    }
}
