// Stand-in for the Bukkit server API: a task on the server's scheduler.
package org.bukkit.scheduler;

public class BukkitTask {
    private final Runnable runnable;
    private final long period;
    private long nextTick;
    private boolean cancelled;

    /** A period of 0 runs the task once. */
    public BukkitTask(Runnable runnable, long firstTick, long period) {
        this.runnable = runnable;
        this.nextTick = firstTick;
        this.period = period;
    }

    public void cancel() {
        cancelled = true;
    }

    /** Called by the server each tick: runs the task when it falls due, and tells whether it is still scheduled. */
    public boolean tick(long currentTick) {
        if (!cancelled && currentTick >= nextTick) {
            if (period > 0) {
                nextTick = currentTick + period;
            } else {
                cancelled = true;
            }
            runnable.run();
        }
        return !cancelled;
    }
}
