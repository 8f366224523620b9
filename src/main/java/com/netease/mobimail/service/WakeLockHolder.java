package com.netease.mobimail.service;

import android.content.Context;
import android.os.PowerManager;

public final class WakeLockHolder
{
	private PowerManager.WakeLock wakeLock = null;
	
	public WakeLockHolder(Context context)
	{
		if(this.wakeLock == null)
		{
			PowerManager pm = (PowerManager)(context.getSystemService(Context.POWER_SERVICE));
			// A partial wake lock keeps the CPU running while the screen may turn off.
			this.wakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "WakeLock");
		}
	}
	
	public void acquire()
	{
		if(this.wakeLock != null)
			this.wakeLock.acquire();
	}
	
	/**
	 * The lock is kept after release, so the holder can acquire it again.
	 */
	public void release()
	{
		if(this.wakeLock != null)
		{
			this.wakeLock.release();
		}
	}
}
