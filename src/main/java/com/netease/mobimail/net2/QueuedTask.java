/*
 * Base for tasks run one at a time by a TaskQueue. Each task adds itself to the queue when
 * constructed. The queue advances only when finish reports the task done.
 */
package com.netease.mobimail.net2;

import com.netease.mobimail.command.BaseTask;

public abstract class QueuedTask<Params, Progress, Result> extends BaseTask<Params, Progress, Result> {

    final TaskQueue queue;

    /**
     * Makes sure the queue is told only once, even if finish runs again after a cancel.
     */
    private boolean pending = true;

    public QueuedTask(TaskQueue queue) {
        this.queue = queue;
        queue.enqueue(this);
    }
    protected void finish() {
        if (pending) {
            queue.onTaskDone();
            pending = false;
        }
    }
    @Override
    public void onCancelled() {
        // A cancelled task still releases the queue, so the next task can start.
        finish();
    }
}
