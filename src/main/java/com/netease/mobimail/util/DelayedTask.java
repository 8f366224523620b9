package com.netease.mobimail.util;

import java.util.TimerTask;

/**
 * Timer task that posts its work to the owner's handler, so that it runs on
 * the handler's thread.
 */
class DelayedTask extends TimerTask {
  /**
   * Set by cancel() and read when the posted runnable runs.
   */
  final RetryScheduler owner;
  boolean cancelled;

  DelayedTask(RetryScheduler owner) {
    this.owner = owner;
  }

  @Override
  public void run() {
	  owner.handler.post(new PendingRunnable(this));
  }
  
  @Override
  public boolean cancel() {
    // Set before super.cancel() so a run already posted skips the work.
    cancelled = true;
    return super.cancel();
  }
}
