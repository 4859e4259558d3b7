// Stand-in for the Paper API: the main-thread scheduler, advanced one tick at a time by the console server.
package org.bukkit.scheduler;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.plugin.Plugin;

public class BukkitScheduler {

    private final List<BukkitTask> tasks = new ArrayList<>();
    private long tick;

    public BukkitTask runTaskLater(Plugin plugin, Runnable task, long delay) {
        return schedule(task, delay, 0);
    }

    /**
     * A period of 0 runs once here, while Paper repeats it every tick.
     */
    public BukkitTask runTaskTimer(Plugin plugin, Runnable task, long delay, long period) {
        return schedule(task, delay, period);
    }

    private BukkitTask schedule(Runnable task, long delay, long period) {
        BukkitTask t = new BukkitTask(task, tick + Math.max(1, delay), period);
        tasks.add(t);
        return t;
    }

    /** Runs every task due at the next tick; a repeating one is due again a period later. */
    public void tick() {
        tick++;
        for (BukkitTask t : new ArrayList<>(tasks)) {
            if (t.cancelled || t.due > tick) continue;
            t.task.run();
            if (t.period > 0) t.due = tick + t.period; else t.cancelled = true;
        }
        tasks.removeIf(t -> t.cancelled);
    }
}
