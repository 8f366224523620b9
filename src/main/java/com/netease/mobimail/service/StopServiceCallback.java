/*
 * Stops TimerService when its task finishes; onDestroy then releases its wake lock.
 */
package com.netease.mobimail.service;

class StopServiceCallback implements SyncDoneCallback
{
	final TimerService service;

	StopServiceCallback(TimerService service)
	{
		this.service = service;
	}

	@Override
	public void onDone()
	{
		service.stopSelf();
	}
}
