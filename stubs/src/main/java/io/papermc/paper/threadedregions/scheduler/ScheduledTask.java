/*
 * Stand-in for Folia's io.papermc.paper.threadedregions.scheduler.ScheduledTask. The stand-in
 * server is not Folia, so nothing implements it.
 */
package io.papermc.paper.threadedregions.scheduler;

public interface ScheduledTask {

    void cancel();

    ExecutionState getExecutionState();

    enum ExecutionState {
        IDLE,
        RUNNING,
        FINISHED,
        CANCELLED,
        CANCELLED_RUNNING
    }
}
