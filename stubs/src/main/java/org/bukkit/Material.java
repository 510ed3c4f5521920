// Stand-in for the Bukkit server API: the item and block types that the plug-in and its config name.
package org.bukkit;

public enum Material {
    POTION, DIRT, GRASS_BLOCK, COARSE_DIRT, PODZOL,
    APPLE, BREAD, CARROT, BAKED_POTATO, COOKED_BEEF, COOKED_PORKCHOP, COOKED_CHICKEN
}
