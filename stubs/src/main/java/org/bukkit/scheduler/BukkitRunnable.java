// Stand-in for the Bukkit server API: a task that the plug-in hands to the server's scheduler.
package org.bukkit.scheduler;

import org.bukkit.plugin.java.JavaPlugin;

public abstract class BukkitRunnable implements Runnable {

    /** Runs after delay ticks, then every period ticks; a delay of 0 means the next tick. */
    public BukkitTask runTaskTimer(JavaPlugin plugin, long delay, long period) {
        return plugin.getServer().schedule(this, delay, period);
    }

    public BukkitTask runTaskLater(JavaPlugin plugin, long delay) {
        return plugin.getServer().schedule(this, delay, 0);
    }
}
