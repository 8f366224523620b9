/*
 * Singleton FIFO that runs QueuedTasks one at a time. The running task stays at the head until it
 * calls onTaskDone. That call removes the head and starts the next task. Enqueuing does not start
 * work: start begins a run only while idle, and an empty queue sets idle again.
 */
package com.netease.mobimail.net2;

import java.util.LinkedList;
import java.util.Queue;

public final class TaskQueue {
    private static TaskQueue instance;
    private Queue tasks = new LinkedList();
    /**
     * True when no task is running. start checks it, so a second start during a run does nothing.
     */
    private boolean idle = true;

    private TaskQueue() {}

    public static synchronized TaskQueue getInstance() {
        if (instance == null) {
            instance = new TaskQueue();
        }
        return instance;
    }

    /**
     * Only appends; the task waits until start or the completion of the task ahead of it.
     */
    public synchronized void enqueue(QueuedTask task) {
        tasks.add(task);
    }

    private synchronized void runNext() {
        QueuedTask head = (QueuedTask) tasks.peek();
        if (head != null) {
            // The head is left in the queue while it runs, so the poll in onTaskDone removes
            // exactly the task that finished.
            head.start(new Void[0]);
            return;
        } else {
            idle = true;
        }
    }

    final synchronized void onTaskDone() {
        tasks.poll();
        runNext();
    }

    public synchronized void start() {
        if (idle) {
            idle = false;
            runNext();
        }
    }
}
