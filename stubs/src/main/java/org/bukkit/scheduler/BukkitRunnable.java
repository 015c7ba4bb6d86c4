// Stand-in for the Paper API: a task the stand-in server runs on
// its main thread, counted in ticks.
package org.bukkit.scheduler;

import org.bukkit.plugin.java.JavaPlugin;

public abstract class BukkitRunnable implements Runnable {
    private long nextTick;
    private long period;
    private boolean cancelled;

    public void runTaskTimer(JavaPlugin plugin, long delay, long period) {
        this.period = period;
        this.nextTick = plugin.getServer().getCurrentTick() + delay;
        plugin.getServer().schedule(this);
    }

    public void cancel() {
        // Bukkit throws if never scheduled; here this only sets a flag.
        cancelled = true;
    }

    /** Runs the task when it is due; false once it is cancelled, so the server drops it. */
    public boolean tick(long currentTick) {
        if (!cancelled && currentTick >= nextTick) {
            nextTick += period;
            run();
        }
        return !cancelled;
    }
}
