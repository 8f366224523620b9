package com.netease.mobimail.service;

class PushRestartTask implements PollTask
{
	final BackgroundManager manager;

	PushRestartTask(BackgroundManager manager)
	{
		this.manager = manager;
	}

	@Override
	public void poll(SyncDoneCallback callback)
	{
		// Clears the flag first, so that the restart request of a push that fails at once is
		// accepted.
		manager.restartScheduled = false;
		manager.restartPushNow();
		if(callback != null)
			callback.onDone();
	}
}
