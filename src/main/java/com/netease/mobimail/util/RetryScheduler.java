/*
 * Runs a Runnable through a Timer task after a delay that updateDelay adapts. The public
 * constructor uses Clock.INSTANCE and one Timer shared by all instances, while the package
 * constructor accepts others.
 */
package com.netease.mobimail.util;

import android.os.Handler;

import java.util.Timer;

/**
 * {@code RetryScheduler} 用于延时执行重试任务。每次调用 {@link #scheduleRetry()} 时，
 * 若距上次调用不超过 500ms，延时加倍，直到达到最大延时；否则延时重置为最小延时。
 * 只有在没有待执行的任务时，才按当前延时安排新任务。
 */
public class RetryScheduler {
	private static Timer sharedTimer = new Timer();
	final private String tag;
	final Runnable runnable;
	final private Clock clock;
	private final Timer timer;
	final Handler handler;
	private final int minDelay, maxDelay;
	private int currentDelay;
	private long lastTimeMillis;
	DelayedTask task;

	public RetryScheduler(String aTag, Runnable runnable, Handler handler,
                          int aMinDelay, int aMaxDelay) {
		this(aTag, runnable, handler, aMinDelay, aMaxDelay, Clock.INSTANCE, sharedTimer);
	}

	RetryScheduler(String aTag, Runnable runnable, Handler handler,
                   int aMinDelay, int aMaxDelay, Clock clock, Timer timer) {
		if (aMaxDelay < aMinDelay) {
			throw new IllegalArgumentException();
		}
		this.tag = aTag;
		this.runnable = runnable;
		this.clock = clock;
		this.timer = timer;
		this.handler = handler;
		minDelay = aMinDelay;
		maxDelay = aMaxDelay;
		currentDelay = minDelay;
	}

	private boolean isScheduled() {
		return task != null;
	}

	void updateDelay() {
		long now = this.clock.currentMillis();
		// 距上次调用不超过 500ms 时延时加倍, 否则重置为最小延时
		if (now - lastTimeMillis <= 500) {
			// With min 100 and max 1000, calls within 500 ms of each other give 200, 400, 800,
			// then 1000 capped; the first call compares against 0 and resets to min.
			currentDelay *= 2;
			if (currentDelay >= maxDelay) {
				currentDelay = maxDelay;
			}
		} else {
			currentDelay = minDelay;
		}
		lastTimeMillis = now;
	}

	public void scheduleRetry() {
		updateDelay();
		// The delay updates even while a task is pending; a new task is created only when task is
		// null, and nothing in this class sets it back to null.
		if (!isScheduled()) {
			task = new DelayedTask(this);
			this.timer.schedule(task, currentDelay);
		}
	}

}
