// Stand-in for the Bukkit server API: a block, open to the sky (sky light 15) until set otherwise.
package org.bukkit.block;

import org.bukkit.Material;

public class Block {
    private Material type;
    private byte lightFromSky = 15;
    private boolean liquid;

    public Material getType() {
        return type;
    }

    public void setType(Material type) {
        this.type = type;
    }

    public byte getLightFromSky() {
        return lightFromSky;
    }

    public void setLightFromSky(byte lightFromSky) {
        this.lightFromSky = lightFromSky;
    }

    public boolean isLiquid() {
        return liquid;
    }

    public void setLiquid(boolean liquid) {
        this.liquid = liquid;
    }
}
