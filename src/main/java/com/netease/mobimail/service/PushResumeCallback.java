/*
 * Releases the wake lock that PollHandler acquired before syncing a pushed account.
 */
package com.netease.mobimail.service;

class PushResumeCallback implements SyncDoneCallback
{
	final PollHandler handler;

	PushResumeCallback(PollHandler handler)
	{
		this.handler = handler;
	}

	@Override
	public void onDone()
	{
		handler.manager.wakeLock.release();
	}
}
