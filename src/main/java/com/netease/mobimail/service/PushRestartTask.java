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
		manager.restartPushNow();
		// Clears the flag so that later push restart requests are accepted again.
		manager.restartScheduled = false;
		if(callback != null)
			callback.onDone();
	}
}
