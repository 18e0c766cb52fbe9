// Stand-in for the server API and the server's ticks: tick() advances the clock one tick and runs
// what is due. A delay below 1 runs on the next tick; a timer repeats every period until cancelled.
package org.bukkit.scheduler;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

import org.bukkit.plugin.Plugin;

public class BukkitScheduler {
    private final Map<Integer, BukkitTask> tasks = new LinkedHashMap<>();
    private long currentTick;
    private int nextId = 1;

    public BukkitTask runTask(Plugin plugin, Runnable task) {
        return runTaskLater(plugin, task, 1L);
    }

    public BukkitTask runTaskLater(Plugin plugin, Runnable task, long delay) {
        return schedule(task, delay, 0L);
    }

    public BukkitTask runTaskTimer(Plugin plugin, Runnable task, long delay, long period) {
        return schedule(task, delay, Math.max(1L, period));
    }

    private BukkitTask schedule(Runnable work, long delay, long period) {
        BukkitTask task = new BukkitTask(this.nextId++, work, this.currentTick + Math.max(1L, delay), period);
        this.tasks.put(task.getTaskId(), task);
        return task;
    }

    public void cancelTask(int taskId) {
        this.tasks.remove(taskId);
    }

    public void tick() {
        this.currentTick++;
        for (BukkitTask task : new ArrayList<>(this.tasks.values())) {
            // Skips a task cancelled by one that ran earlier in this tick.
            if (task.nextTick > this.currentTick || this.tasks.get(task.getTaskId()) != task) {
                continue;
            }
            if (task.period > 0) {
                task.nextTick += task.period;
            } else {
                this.tasks.remove(task.getTaskId());
            }
            task.work.run();
        }
    }
}
