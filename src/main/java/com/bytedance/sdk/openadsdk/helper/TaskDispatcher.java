/*
 * Helps decide how work reaches the pool. shouldPost is true only on the main thread and
 * isWorkerThread only on a pool thread. execute wraps a task so that it runs at a chosen thread
 * priority.
 */
package com.bytedance.sdk.openadsdk.helper;

import android.os.Looper;

import com.bytedance.sdk.component.task.NamedTask;
import com.bytedance.sdk.component.task.TaskPool;

public class TaskDispatcher {

    // On the main thread, work is handed to the pool through the main looper
    public static boolean shouldPost() {
        return Looper.myLooper() == Looper.getMainLooper();
    }

    public static boolean isWorkerThread() {
        return TaskPool.isPoolThread();
    }

    // Runs the task on the pool at the given thread priority
    public static void execute(final NamedTask task, final int priority) {
        // The wrapper keeps the task's name.
        TaskPool.execute(new NamedTask(task.getName()) {
            @Override
            public void run() {
                Thread thread = Thread.currentThread();
                int old = thread.getPriority();
                // setPriority throws outside Thread.MIN_PRIORITY to MAX_PRIORITY (1 to 10), and
                // then the task does not run.
                thread.setPriority(priority);
                try {
                    task.run();
                } finally {
                    // Pool threads are reused, so the old priority is restored even when the task
                    // throws.
                    thread.setPriority(old);
                }
            }
        });
    }
}
