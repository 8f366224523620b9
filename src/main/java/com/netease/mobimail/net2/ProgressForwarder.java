/*
 * Adapts the int-based io ProgressListener used by attachment fetches to a SyncListener, widening
 * each value to long.
 */
package com.netease.mobimail.net2;

import com.netease.mobimail.exception.MailException;
import com.netease.mobimail.io.ProgressListener;

/**
 * 将下载附件的进度转发给SyncListener
 */

class ProgressForwarder implements ProgressListener {

	NetScheduler owner;
	SyncListener listener;
	
	ProgressForwarder(NetScheduler scheduler, SyncListener listener){
		this.owner = scheduler;
		this.listener = listener;
	}
	
	public void onProgress(int progress, int max) throws MailException {
		// A null listener makes progress reports no-ops.
		if(listener != null){
			listener.onProgress(progress, max);
		}
	}

}
