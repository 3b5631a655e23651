package com.syrovia.common;

/**
 * Another name of {@link DelayedTask}, kept for the callers that use it.
 */
public class DzTimer extends DelayedTask {

    /**
     * Adds nothing to DelayedTask; the task runs as it does there.
     */
    public DzTimer(Runnable task) {
        super(task);
    }
}
