package dev.synevia.amenus.scheduler;

/**
 * Platform-neutral handle for a scheduled task, allowing cancellation and a check whether it still
 * runs.
 */
public interface TaskHandle {
    void cancel();
    boolean isCancelled();
}
