/*
 * On a change to any network type other than 0, requests a push restart and a delayed poll on the
 * current manager instance.
 */
package com.netease.mobimail.service;

import com.netease.mobimail.receiver.NetChangeListener;

class NetChangeHandler implements NetChangeListener
{
	final BackgroundManager manager;
	
	NetChangeHandler(BackgroundManager manager)
	{
		this.manager = manager;
	}

	@Override
	public void onNetChanged(int netType)
	{
		if(netType != 0)
		{
			BackgroundManager.instance.onPushRestartRequest(0);
			BackgroundManager.instance.scheduleDelayedPoll();
		}
	}
}
