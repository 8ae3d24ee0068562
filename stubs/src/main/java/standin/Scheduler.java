/*
 * Part of the stand-in server (not Paper): the Bukkit scheduler, driven by the server's ticks.
 * Synchronous tasks run on the main thread during a tick; asynchronous ones are handed to a worker
 * thread when they fall due.
 */
package standin;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.bukkit.plugin.Plugin;
import org.bukkit.scheduler.BukkitScheduler;
import org.bukkit.scheduler.BukkitTask;
import org.jetbrains.annotations.NotNull;

final class Scheduler implements BukkitScheduler {

    private final List<Task> tasks = new ArrayList<>();
    private final ExecutorService workers = Executors.newCachedThreadPool(runnable -> {
        Thread thread = new Thread(runnable, "Scheduler async worker");
        thread.setDaemon(true);
        return thread;
    });
    private long currentTick;

    private final class Task implements BukkitTask {
        private final Plugin owner;
        private final Runnable body;
        private final long period;
        private final boolean async;
        private long nextRun;
        private volatile boolean cancelled;

        private Task(Plugin owner, Runnable body, long delay, long period, boolean async) {
            this.owner = owner;
            this.body = body;
            this.period = period;
            this.async = async;
            // A delay of 0 still waits for the next tick.
            this.nextRun = currentTick + Math.max(1, delay);
        }

        @Override
        public boolean isCancelled() {
            return cancelled;
        }

        @Override
        public void cancel() {
            cancelled = true;
        }

        private void run() {
            try {
                body.run();
            } catch (Throwable t) {
                Logger.getLogger("Server").log(Level.WARNING, "A task of " + owner.getName() + " generated an exception", t);
            }
        }
    }

    synchronized long getCurrentTick() {
        return currentTick;
    }

    /**
     * Advances one tick and runs what falls due in it, in the order it was scheduled.
     */
    void tick() {
        List<Task> due = new ArrayList<>();
        synchronized (this) {
            currentTick++;
            tasks.removeIf(task -> task.cancelled);
            for (Task task : tasks) {
                if (task.nextRun <= currentTick) {
                    due.add(task);
                }
            }
        }
        for (Task task : due) {
            if (task.cancelled) {
                continue;
            }
            if (task.async) {
                workers.submit(task::run);
            } else {
                task.run();
            }
            synchronized (this) {
                if (task.period < 0) {
                    task.cancelled = true;
                } else {
                    task.nextRun = currentTick + Math.max(1, task.period);
                }
            }
        }
    }

    void shutdown() {
        workers.shutdownNow();
    }

    private synchronized BukkitTask schedule(Plugin plugin, Runnable body, long delay, long period, boolean async) {
        if (!plugin.isEnabled()) {
            // Bukkit throws IllegalPluginAccessException here rather than IllegalStateException.
            throw new IllegalStateException("Plugin attempted to register task while disabled");
        }
        Task task = new Task(plugin, body, delay, period, async);
        tasks.add(task);
        return task;
    }

    @Override
    @NotNull
    public BukkitTask runTask(@NotNull Plugin plugin, @NotNull Runnable task) {
        return schedule(plugin, task, 0, -1, false);
    }

    @Override
    @NotNull
    public BukkitTask runTaskLater(@NotNull Plugin plugin, @NotNull Runnable task, long delay) {
        return schedule(plugin, task, delay, -1, false);
    }

    @Override
    @NotNull
    public BukkitTask runTaskTimer(@NotNull Plugin plugin, @NotNull Runnable task, long delay, long period) {
        return schedule(plugin, task, delay, period, false);
    }

    @Override
    @NotNull
    public BukkitTask runTaskAsynchronously(@NotNull Plugin plugin, @NotNull Runnable task) {
        return schedule(plugin, task, 0, -1, true);
    }

    @Override
    @NotNull
    public BukkitTask runTaskLaterAsynchronously(@NotNull Plugin plugin, @NotNull Runnable task, long delay) {
        return schedule(plugin, task, delay, -1, true);
    }

    @Override
    @NotNull
    public BukkitTask runTaskTimerAsynchronously(@NotNull Plugin plugin, @NotNull Runnable task, long delay, long period) {
        return schedule(plugin, task, delay, period, true);
    }

    @Override
    public synchronized void cancelTasks(@NotNull Plugin plugin) {
        for (Task task : tasks) {
            if (task.owner == plugin) {
                task.cancelled = true;
            }
        }
    }
}
