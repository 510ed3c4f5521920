// Stand-in for the Bukkit server API: a biome, known by its key.
package org.bukkit.block;

import org.bukkit.NamespacedKey;

public class Biome {
    private final NamespacedKey key;

    public Biome(NamespacedKey key) {
        this.key = key;
    }

    public NamespacedKey getKey() {
        return key;
    }
}
