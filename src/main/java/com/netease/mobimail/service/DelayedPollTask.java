/*
 * Runs the delayed poll armed by scheduleDelayedPoll. When online it syncs all accounts and
 * returns the state to IDLE. When offline it marks TIMEOUT, so the next network change syncs at
 * once.
 */
package com.netease.mobimail.service;

import android.util.Log;

import com.netease.mobimail.util.NetworkMonitor;

class DelayedPollTask implements PollTask
{
	final BackgroundManager manager;

	DelayedPollTask(BackgroundManager manager)
	{
		this.manager = manager;
	}

	@Override
	public void poll(SyncDoneCallback callback)
	{
		if(NetworkMonitor.getInstance().isConnected())
		{
			Log.i("BackgroundManager", "delay poll now");
			manager.syncAllAccounts(callback);
			manager.state = BackgroundState.IDLE;
		}
		else
		{
			manager.state = BackgroundState.TIMEOUT;
			if(callback != null)
				callback.onDone();
		}
	}
}
