// Stand-in for the Paper API (org.bukkit.scheduler.BukkitScheduler): tasks run on the server's ticks.
package org.bukkit.scheduler;

import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;

import org.bukkit.plugin.Plugin;

public class BukkitScheduler {

    private final List<BukkitTask> tasks = new ArrayList<>();
    private long currentTick;
    private int nextId = 1;

    /** Runs on the next tick. */
    public BukkitTask runTask(Plugin plugin, Runnable task) {
        return schedule(plugin, task, 0, 0);
    }

    /** Runs after the delay in ticks (at least one). */
    public BukkitTask runTaskLater(Plugin plugin, Runnable task, long delay) {
        return schedule(plugin, task, delay, 0);
    }

    /** Runs after the delay, then every period ticks until cancelled. */
    public BukkitTask runTaskTimer(Plugin plugin, Runnable task, long delay, long period) {
        return schedule(plugin, task, delay, Math.max(1, period));
    }

    public void cancelTasks(Plugin plugin) {
        tasks.stream().filter(task -> task.owner == plugin).forEach(BukkitTask::cancel);
    }

    private BukkitTask schedule(Plugin plugin, Runnable work, long delay, long period) {
        if (!plugin.isEnabled()) {
            // Bukkit throws IllegalPluginAccessException here; this stub throws
            // IllegalStateException.
            throw new IllegalStateException("Plugin " + plugin.getName() + " attempted to register a task while disabled");
        }
        BukkitTask task = new BukkitTask(nextId++, plugin, work, currentTick + Math.max(1, delay), period);
        tasks.add(task);
        return task;
    }

    /** Advances one tick and runs the tasks that are due, in the order they were scheduled. */
    public void tick() {
        currentTick++;
        for (BukkitTask task : new ArrayList<>(tasks)) {
            if (!task.isCancelled() && task.due <= currentTick) {
                try {
                    task.work.run();
                } catch (Throwable ex) {
                    task.owner.getLogger().log(Level.WARNING, "Task #" + task.id + " for " + task.owner.getName()
                            + " generated an exception", ex);
                }
                if (task.period > 0) {
                    task.due += task.period;
                } else {
                    task.cancel();
                }
            }
        }
        tasks.removeIf(BukkitTask::isCancelled);
    }
}
