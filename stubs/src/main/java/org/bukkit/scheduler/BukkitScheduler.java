/*
 * Stand-in for Paper's org.bukkit.scheduler.BukkitScheduler. Delays and periods are in ticks of
 * 50 ms; synchronous tasks run on the main thread.
 */
package org.bukkit.scheduler;

import org.bukkit.plugin.Plugin;
import org.jetbrains.annotations.NotNull;

public interface BukkitScheduler {

    @NotNull
    BukkitTask runTask(@NotNull Plugin plugin, @NotNull Runnable task);

    @NotNull
    BukkitTask runTaskLater(@NotNull Plugin plugin, @NotNull Runnable task, long delay);

    @NotNull
    BukkitTask runTaskTimer(@NotNull Plugin plugin, @NotNull Runnable task, long delay, long period);

    @NotNull
    BukkitTask runTaskAsynchronously(@NotNull Plugin plugin, @NotNull Runnable task);

    @NotNull
    BukkitTask runTaskLaterAsynchronously(@NotNull Plugin plugin, @NotNull Runnable task, long delay);

    @NotNull
    BukkitTask runTaskTimerAsynchronously(@NotNull Plugin plugin, @NotNull Runnable task, long delay, long period);

    void cancelTasks(@NotNull Plugin plugin);
}
