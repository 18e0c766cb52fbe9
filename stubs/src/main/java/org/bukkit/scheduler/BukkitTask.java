// Stand-in for the server API: a scheduled task and its id.
package org.bukkit.scheduler;

public class BukkitTask {
    private final int taskId;
    final Runnable work;
    final long period;
    long nextTick;

    BukkitTask(int taskId, Runnable work, long nextTick, long period) {
        this.taskId = taskId;
        this.work = work;
        this.nextTick = nextTick;
        this.period = period;
    }

    public int getTaskId() {
        return this.taskId;
    }
}
