// Stand-in for the Bukkit server API: a player on the server, with the state the server keeps.
package org.bukkit.entity;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.bukkit.Location;
import org.bukkit.Server;
import org.bukkit.World;
import org.bukkit.event.entity.PlayerDeathEvent;
import org.bukkit.potion.PotionEffect;
import org.bukkit.scoreboard.Scoreboard;
import org.bukkit.util.Vector;

public class Player extends Entity {
    private final Server server;
    private final String name;
    private final UUID uniqueId;
    private Location location;
    private Vector velocity = new Vector(0, 0, 0);
    private boolean sprinting;
    private boolean swimming;
    private boolean climbing;
    private boolean onGround = true;
    private boolean deeplySleeping;
    private double health = 20;
    private Scoreboard scoreboard = new Scoreboard();
    private final List<String> messages = new ArrayList<>();
    private final List<PotionEffect> activePotionEffects = new ArrayList<>();

    /** The id comes from the name, as on a server in offline mode, so a player keeps it on rejoining. */
    public Player(Server server, String name, Location location) {
        this.server = server;
        this.name = name;
        this.uniqueId = UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
        this.location = location;
    }

    public UUID getUniqueId() {
        return uniqueId;
    }

    public World getWorld() {
        return location.getWorld();
    }

    /** A copy: changing it does not move the player. */
    public Location getLocation() {
        return location.clone();
    }

    public void teleport(Location location) {
        this.location = location.clone();
    }

    public boolean isSprinting() {
        return sprinting;
    }

    public void setSprinting(boolean sprinting) {
        this.sprinting = sprinting;
    }

    public boolean isSwimming() {
        return swimming;
    }

    public void setSwimming(boolean swimming) {
        this.swimming = swimming;
    }

    public boolean isClimbing() {
        return climbing;
    }

    public void setClimbing(boolean climbing) {
        this.climbing = climbing;
    }

    public boolean isOnGround() {
        return onGround;
    }

    public void setOnGround(boolean onGround) {
        this.onGround = onGround;
    }

    /** Asleep in a bed long enough to count toward skipping the night. */
    public boolean isDeeplySleeping() {
        return deeplySleeping;
    }

    public void setDeeplySleeping(boolean deeplySleeping) {
        this.deeplySleeping = deeplySleeping;
    }

    public Vector getVelocity() {
        return velocity;
    }

    public void setVelocity(Vector velocity) {
        this.velocity = velocity;
    }

    public double getHealth() {
        return health;
    }

    /** Health that reaches 0 kills the player, and the server fires the death event. */
    public void setHealth(double health) {
        boolean alive = this.health > 0;
        this.health = Math.max(0, health);
        if (alive && this.health == 0) {
            server.getPluginManager().callEvent(new PlayerDeathEvent(this, name + " died"));
        }
    }

    public void damage(double amount) {
        setHealth(health - amount);
    }

    public void sendMessage(String message) {
        messages.add(message);
    }

    public List<String> getMessages() {
        return messages;
    }

    public void addPotionEffect(PotionEffect effect) {
        activePotionEffects.add(effect);
    }

    public List<PotionEffect> getActivePotionEffects() {
        return activePotionEffects;
    }

    public Scoreboard getScoreboard() {
        return scoreboard;
    }

    public void setScoreboard(Scoreboard scoreboard) {
        this.scoreboard = scoreboard;
    }
}
