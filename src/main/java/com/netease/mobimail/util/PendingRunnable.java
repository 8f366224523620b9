package com.netease.mobimail.util;

/**
 * Wrapper runnable; this is what gets posted on the UI thread when the timer
 * triggers (requiring us to re-double check whether we have been cancelled
 * before *actually* invoking the real runnable)
 */
class PendingRunnable implements Runnable {
  final DelayedTask task;

  PendingRunnable(DelayedTask task) {
    this.task = task;
  }

  public void run() {
	  // Cleared even when cancelled, so the owner stops holding this task.
	  task.owner.task = null;
    if (!task.cancelled) {
      task.owner.runnable.run();
    }
  }
}
