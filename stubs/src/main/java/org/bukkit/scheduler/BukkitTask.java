// Stand-in for the Paper API: a scheduled task, run once or every period ticks.
package org.bukkit.scheduler;

public class BukkitTask {

    final Runnable task;
    final long period;
    long due;
    boolean cancelled;

    BukkitTask(Runnable task, long due, long period) {
        this.task = task;
        this.due = due;
        this.period = period;
    }

    public void cancel() { cancelled = true; }
}
