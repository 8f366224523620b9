/*
 * Turns current and total progress into a whole percentage for FetchPageTask, and aborts with
 * MailException code 21 once the task is cancelled.
 */
package com.netease.mobimail.command;

import com.netease.mobimail.exception.MailException;
import com.netease.mobimail.net2.ProgressListener;

class FetchProgressListener implements ProgressListener{

	final FetchPageTask task;

	FetchProgressListener(FetchPageTask task){
		this.task = task;
	}

	@Override
	public void onProgress(long current, long total) throws MailException {
		if (task.isCancelled()){
			// stop execute immediately when cancel event is received
			throw new MailException(21);
		}
		// The float division keeps the fraction before truncation: 512 of 2048 gives 0.25, so 25.
		int percent = (int) (((float)current / total) * 100);
		task.postProgress(percent);
	}

}
