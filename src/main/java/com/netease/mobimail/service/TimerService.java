/*
 * Short-lived service that each alarm starts. It takes a wake lock, looks up the task registered
 * under the intent's id in the static timers map and runs it. It stops itself when the task
 * reports done and releases the lock in onDestroy.
 */
package com.netease.mobimail.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;

public class TimerService extends Service
{	
	private static Map timers = new HashMap();
	
	private boolean started = false;
	
	private WakeLockHolder wakeLock = null;

	@Override
	public IBinder onBind(Intent intent)
	{
		return null;
	}
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId)
	{
		Log.i("TimerService", "Timer Service started");
		if(intent != null && !this.started)
		{
			wakeLock = new WakeLockHolder(this);
			wakeLock.acquire();
			
			int timerId = intent.getIntExtra("id", -1);
			PollTask task = (PollTask)(timers.get(timerId));
			// An id with no registered task, such as after clearTimers, stops the service at once.
			if(task != null)
				task.poll(new StopServiceCallback(this));
			else
				this.stopSelf();
			this.started = true;
		}
		return START_STICKY;
	}
	
	@Override
	public void onDestroy()
	{
		this.started = false;
		
		if(wakeLock != null)
		{
			Log.i("TimerService", "destroy timer service");
			wakeLock.release();
			this.wakeLock = null;
		}
	}

	public static void registerTimer(int timerId, PollTask task)
	{
		timers.put(timerId, task);
	}
	
	public static void clearTimers()
	{
		timers.clear();
	}
}
