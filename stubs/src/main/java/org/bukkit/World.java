// Stand-in for the Bukkit server API: a world with its time, weather, biomes and blocks.
package org.bukkit;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.bukkit.block.Biome;
import org.bukkit.block.Block;

public class World {
    private long time;
    private boolean storm;
    private final Map<String, String> biomes = new HashMap<>();
    private final Map<String, Block> blocks = new HashMap<>();
    private final List<String> playedSounds = new ArrayList<>();
    private final List<Particle> spawnedParticles = new ArrayList<>();

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public boolean hasStorm() {
        return storm;
    }

    public void setStorm(boolean storm) {
        this.storm = storm;
    }

    /** Plains wherever no other biome was set. */
    public Biome getBiome(Location location) {
        return new Biome(new NamespacedKey("minecraft", biomes.getOrDefault(location.blockKey(), "plains")));
    }

    public void setBiome(Location location, String name) {
        biomes.put(location.blockKey(), name);
    }

    public Block getBlockAt(Location location) {
        return blocks.computeIfAbsent(location.blockKey(), key -> new Block());
    }

    /**
     * Only the sound name is kept; unlike Bukkit, nobody hears it.
     */
    public void playSound(Location location, String sound, float volume, float pitch) {
        playedSounds.add(sound);
    }

    public List<String> getPlayedSounds() {
        return playedSounds;
    }

    /**
     * Only the particle type is kept; unlike Bukkit, nothing is shown to players.
     */
    public void spawnParticle(Particle particle, Location location, int count) {
        spawnedParticles.add(particle);
    }

    public List<Particle> getSpawnedParticles() {
        return spawnedParticles;
    }
}
