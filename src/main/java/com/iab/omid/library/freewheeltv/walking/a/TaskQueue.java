/*
 * Keeps pending tasks in a FIFO deque and runs them one at a time on a single-thread executor: b
 * registers the queue with each task and starts it when none is current, and the a callback clears
 * current and starts the next.
 */
package com.iab.omid.library.freewheeltv.walking.a;

import java.util.ArrayDeque;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

// Runs queued tasks one after another on a single-thread executor.
public class TaskQueue implements b.a {

    private final ArrayDeque<b> pending = new ArrayDeque<>();
    private b current = null;

    private final BlockingQueue<Runnable> workQueue = new LinkedBlockingQueue<>();
    private final ThreadPoolExecutor executor = new ThreadPoolExecutor(1, 1, 1, TimeUnit.SECONDS, workQueue);

    private void runNext() {
        current = pending.poll();

        if (current != null) {
            current.a(executor);
        }
    }

    public void b(b task) {
        task.a(this);
        pending.add(task);

        // Only an idle queue starts work here; otherwise the task waits in the deque until the
        // current one calls back.
        if (current == null) {
            runNext();
        }
    }

    @Override
    public void a(b task) {
        current = null;
        runNext();
    }
}
