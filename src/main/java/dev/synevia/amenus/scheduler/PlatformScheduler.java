/*
 * Gives one scheduling API that works on both the standard Bukkit scheduler and Folia's region
 * schedulers. Which one is used is fixed once when the class loads, by checking for a Folia-only
 * server class. Entity tasks go to the entity's own scheduler on Folia, global tasks to the global
 * region scheduler, and async tasks to the async scheduler; on Bukkit all three map onto the
 * single main or async scheduler. Delays and periods are raised to at least one tick, and every
 * result is wrapped in a TaskHandle so callers can cancel without knowing the platform.
 */
package dev.synevia.amenus.scheduler;

import io.papermc.paper.threadedregions.scheduler.ScheduledTask;

import java.util.concurrent.TimeUnit;

import org.bukkit.Bukkit;
import org.bukkit.entity.Entity;
import org.bukkit.plugin.Plugin;
import org.bukkit.scheduler.BukkitTask;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class PlatformScheduler {

    /**
     * Set once in the static block and never changed, so every method takes the same branch for
     * the whole run.
     */
    private static final boolean FOLIA;

    static {
        boolean folia = false;
        try {
            Class.forName("io.papermc.paper.threadedregions.RegionizedServer");
            folia = true;
        } catch (ClassNotFoundException ignored) {
            folia = false;
        }
        FOLIA = folia;
    }

    private PlatformScheduler() {
    }

    public static boolean isFolia() {
        return FOLIA;
    }

    public static boolean isEntityThread(@NotNull Entity entity) {
        if (FOLIA) {
            try {
                // The method is looked up reflectively; if the lookup or call fails, the
                // primary-thread check is used instead.
                return (boolean) Bukkit.class.getMethod("isOwnedByCurrentRegion", Entity.class).invoke(null, entity);
            } catch (Throwable ignored) {
                return Bukkit.isPrimaryThread();
            }
        }
        return Bukkit.isPrimaryThread();
    }

    public static boolean isGlobalThread() {
        if (FOLIA) {
            try {
                // Same reflective pattern as isEntityThread, asking whether this is the global
                // tick thread.
                return (boolean) Bukkit.class.getMethod("isGlobalTickThread").invoke(null);
            } catch (Throwable ignored) {
                return Bukkit.isPrimaryThread();
            }
        }
        return Bukkit.isPrimaryThread();
    }

    @NotNull
    public static TaskHandle runForEntity(@NotNull Plugin plugin, @NotNull Entity entity, @NotNull Runnable runnable) {
        if (FOLIA) {
            // The null argument is the callback for a retired entity; if the entity scheduler
            // returns no task, the wrapper yields the no-op handle.
            ScheduledTask st = entity.getScheduler().run(plugin, task -> runnable.run(), null);
            return wrapFoliaTask(st);
        } else {
            BukkitTask bt = Bukkit.getScheduler().runTask(plugin, runnable);
            return wrapBukkitTask(bt);
        }
    }

    @NotNull
    public static TaskHandle runForEntityLater(@NotNull Plugin plugin, @NotNull Entity entity, @NotNull Runnable runnable, long delayTicks) {
        // Zero or negative delays become one tick, so both platforms get the same minimum; a delay
        // of 0 runs after 1 tick.
        long safeDelay = Math.max(1, delayTicks);
        if (FOLIA) {
            ScheduledTask st = entity.getScheduler().runDelayed(plugin, task -> runnable.run(), null, safeDelay);
            return wrapFoliaTask(st);
        } else {
            BukkitTask bt = Bukkit.getScheduler().runTaskLater(plugin, runnable, safeDelay);
            return wrapBukkitTask(bt);
        }
    }

    @NotNull
    public static TaskHandle runForEntityTimer(@NotNull Plugin plugin, @NotNull Entity entity, @NotNull Runnable runnable, long initialDelayTicks, long periodTicks) {
        long safeInitial = Math.max(1, initialDelayTicks);
        // Both values are clamped; a timer asked for 0 and 0 starts after 1 tick and repeats every
        // tick.
        long safePeriod = Math.max(1, periodTicks);
        if (FOLIA) {
            ScheduledTask st = entity.getScheduler().runAtFixedRate(plugin, task -> runnable.run(), null, safeInitial, safePeriod);
            return wrapFoliaTask(st);
        } else {
            BukkitTask bt = Bukkit.getScheduler().runTaskTimer(plugin, runnable, safeInitial, safePeriod);
            return wrapBukkitTask(bt);
        }
    }

    @NotNull
    public static TaskHandle runGlobal(@NotNull Plugin plugin, @NotNull Runnable runnable) {
        if (FOLIA) {
            ScheduledTask st = Bukkit.getGlobalRegionScheduler().run(plugin, task -> runnable.run());
            return wrapFoliaTask(st);
        } else {
            BukkitTask bt = Bukkit.getScheduler().runTask(plugin, runnable);
            return wrapBukkitTask(bt);
        }
    }

    @NotNull
    public static TaskHandle runGlobalLater(@NotNull Plugin plugin, @NotNull Runnable runnable, long delayTicks) {
        long safeDelay = Math.max(1, delayTicks);
        if (FOLIA) {
            ScheduledTask st = Bukkit.getGlobalRegionScheduler().runDelayed(plugin, task -> runnable.run(), safeDelay);
            return wrapFoliaTask(st);
        } else {
            BukkitTask bt = Bukkit.getScheduler().runTaskLater(plugin, runnable, safeDelay);
            return wrapBukkitTask(bt);
        }
    }

    @NotNull
    public static TaskHandle runGlobalTimer(@NotNull Plugin plugin, @NotNull Runnable runnable, long initialDelayTicks, long periodTicks) {
        long safeInitial = Math.max(1, initialDelayTicks);
        long safePeriod = Math.max(1, periodTicks);
        if (FOLIA) {
            ScheduledTask st = Bukkit.getGlobalRegionScheduler().runAtFixedRate(plugin, task -> runnable.run(), safeInitial, safePeriod);
            return wrapFoliaTask(st);
        } else {
            BukkitTask bt = Bukkit.getScheduler().runTaskTimer(plugin, runnable, safeInitial, safePeriod);
            return wrapBukkitTask(bt);
        }
    }

    @NotNull
    public static TaskHandle runAsync(@NotNull Plugin plugin, @NotNull Runnable runnable) {
        if (FOLIA) {
            ScheduledTask st = Bukkit.getAsyncScheduler().runNow(plugin, task -> runnable.run());
            return wrapFoliaTask(st);
        } else {
            BukkitTask bt = Bukkit.getScheduler().runTaskAsynchronously(plugin, runnable);
            return wrapBukkitTask(bt);
        }
    }

    @NotNull
    public static TaskHandle runAsyncLater(@NotNull Plugin plugin, @NotNull Runnable runnable, long delayTicks) {
        long safeDelay = Math.max(1, delayTicks);
        if (FOLIA) {
            // The async scheduler works in wall-clock time, so ticks are converted at 50 ms each;
            // a delay of 3 ticks becomes 150 ms.
            ScheduledTask st = Bukkit.getAsyncScheduler().runDelayed(plugin, task -> runnable.run(), safeDelay * 50L, TimeUnit.MILLISECONDS);
            return wrapFoliaTask(st);
        } else {
            BukkitTask bt = Bukkit.getScheduler().runTaskLaterAsynchronously(plugin, runnable, safeDelay);
            return wrapBukkitTask(bt);
        }
    }

    @NotNull
    public static TaskHandle runAsyncTimer(@NotNull Plugin plugin, @NotNull Runnable runnable, long initialDelayTicks, long periodTicks) {
        long safeInitial = Math.max(1, initialDelayTicks);
        long safePeriod = Math.max(1, periodTicks);
        if (FOLIA) {
            // Both delay and period are converted; an initial delay of 20 ticks and period of 10
            // become 1000 ms and 500 ms.
            ScheduledTask st = Bukkit.getAsyncScheduler().runAtFixedRate(plugin, task -> runnable.run(), safeInitial * 50L, safePeriod * 50L, TimeUnit.MILLISECONDS);
            return wrapFoliaTask(st);
        } else {
            BukkitTask bt = Bukkit.getScheduler().runTaskTimerAsynchronously(plugin, runnable, safeInitial, safePeriod);
            return wrapBukkitTask(bt);
        }
    }

    /**
     * On Folia, global-region and async tasks are cancelled in separate try blocks, so a failure
     * in one does not skip the other.
     */
    public static void cancelAll(@NotNull Plugin plugin) {
        if (FOLIA) {
            try {
                Bukkit.getGlobalRegionScheduler().cancelTasks(plugin);
            } catch (Throwable ignored) {}
            try {
                Bukkit.getAsyncScheduler().cancelTasks(plugin);
            } catch (Throwable ignored) {}
        } else {
            Bukkit.getScheduler().cancelTasks(plugin);
        }
    }

    @NotNull
    private static TaskHandle wrapBukkitTask(@Nullable BukkitTask task) {
        if (task == null) {
            // A missing task becomes a handle that reports itself cancelled, so callers never need
            // a null check.
            return NOOP_HANDLE;
        }
        return new TaskHandle() {
            @Override
            public void cancel() {
                // Skips cancel when the task is already cancelled, so calling cancel twice is
                // harmless.
                if (!task.isCancelled()) {
                    task.cancel();
                }
            }

            @Override
            public boolean isCancelled() {
                return task.isCancelled();
            }
        };
    }

    @NotNull
    private static TaskHandle wrapFoliaTask(@Nullable ScheduledTask task) {
        if (task == null) {
            return NOOP_HANDLE;
        }
        return new TaskHandle() {
            @Override
            public void cancel() {
                // Reads the state twice and cancels only while the task is neither cancelled nor
                // finished.
                if (task.getExecutionState() != ScheduledTask.ExecutionState.CANCELLED &&
                    task.getExecutionState() != ScheduledTask.ExecutionState.FINISHED) {
                    task.cancel();
                }
            }

            @Override
            public boolean isCancelled() {
                ScheduledTask.ExecutionState state = task.getExecutionState();
                // A finished task also counts as cancelled, so a one-shot task that has already
                // run reports true here.
                return state == ScheduledTask.ExecutionState.CANCELLED ||
                       state == ScheduledTask.ExecutionState.FINISHED;
            }
        };
    }

    /**
     * Reports itself cancelled so callers treat it as a task that will never run.
     */
    private static final TaskHandle NOOP_HANDLE = new TaskHandle() {
        @Override
        public void cancel() {
        }

        @Override
        public boolean isCancelled() {
            return true;
        }
    };
}
