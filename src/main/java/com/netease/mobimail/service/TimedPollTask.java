/*
 * Runs the ten-minute alarm poll, syncing all accounts when online. When offline it marks an idle
 * manager TIMEOUT, so the next network change syncs at once, and reports done.
 */
package com.netease.mobimail.service;

import android.util.Log;

import com.netease.mobimail.util.NetworkMonitor;

class TimedPollTask implements PollTask
{
	final BackgroundManager manager;

	TimedPollTask(BackgroundManager manager)
	{
		this.manager = manager;
	}

	@Override
	public void poll(SyncDoneCallback callback)
	{
		if(NetworkMonitor.getInstance().isConnected())
		{
			Log.i("BackgroundManager", "timing poll");
			manager.syncAllAccounts(callback);
		}
		else
		{
			if(manager.state == BackgroundState.IDLE)
				manager.state = BackgroundState.TIMEOUT;
			if(callback != null)
				callback.onDone();
		}
	}
}
