/*
 * Runs named tasks on a fixed pool of four daemon threads, all in one thread group. isPoolThread
 * uses that group to tell whether the caller is one of the pool's threads.
 */
package com.bytedance.sdk.component.task;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

// The worker threads that run the SDK's tasks
public class TaskPool {

    private static final ThreadGroup GROUP = new ThreadGroup("TaskPool");
    private static final ExecutorService POOL = Executors.newFixedThreadPool(4, runnable -> {
        Thread thread = new Thread(GROUP, runnable, GROUP.getName());
        // Daemon threads don't keep the process alive.
        thread.setDaemon(true);
        return thread;
    });

    public static void execute(NamedTask task) {
        POOL.execute(task);
    }

    public static boolean isPoolThread() {
        return Thread.currentThread().getThreadGroup() == GROUP;
    }
}
