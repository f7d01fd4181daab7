/*
 * fetchModels hands each call's whole download loop to execute as one task.
 */
package com.bytedance.speech;

/**
 * Runs the resource registry's downloads off the caller's thread.
 */
public interface ManagedExecutor {
    void execute(Runnable runnable);

    void shutdown();
}
