// Stand-in for the Paper API (org.bukkit.scheduler.BukkitTask): a scheduled task.
package org.bukkit.scheduler;

import org.bukkit.plugin.Plugin;

/**
 * A class here, not an interface as in Bukkit, and without getTaskId or getOwner.
 */
public class BukkitTask {

    final int id;
    final Plugin owner;
    final Runnable work;
    final long period;
    long due;
    private boolean cancelled;

    BukkitTask(int id, Plugin owner, Runnable work, long due, long period) {
        this.id = id;
        this.owner = owner;
        this.work = work;
        this.due = due;
        this.period = period;
    }

    public boolean isCancelled() {
        return cancelled;
    }

    public void cancel() {
        cancelled = true;
    }
}
