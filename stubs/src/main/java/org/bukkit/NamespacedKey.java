// Stand-in for the Bukkit server API: a key such as minecraft:snowy_plains.
package org.bukkit;

public class NamespacedKey {
    private final String namespace;
    private final String key;

    public NamespacedKey(String namespace, String key) {
        this.namespace = namespace;
        this.key = key;
    }

    public String getKey() {
        return key;
    }
}
