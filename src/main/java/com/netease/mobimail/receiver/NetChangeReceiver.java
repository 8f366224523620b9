/*
 * Broadcast receiver that turns connectivity broadcasts into listener callbacks, but only when the
 * network type differs from the one last seen.
 */
package com.netease.mobimail.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.netease.mobimail.util.NetworkMonitor;

import java.util.Iterator;

class NetChangeReceiver extends BroadcastReceiver
{
	private static NetChangeReceiver instance = null;

	@Override
	public void onReceive(Context context, Intent intent)
	{
		Log.i("NetChangeReceiver", "network state changed");
		int netType = NetworkMonitor.getInstance().getNetType();
		// Broadcasts that repeat the same type are dropped; the baseline is stored only after all
		// listeners ran, e.g. last 1 and new 0 notifies with 0, then stores 0.
		if(netType != NetChangeMonitor.lastNetType)
		{
			NetChangeListener listener;
			Iterator it = NetChangeMonitor.listeners.iterator();
			while(it.hasNext())
			{
				listener = (NetChangeListener)it.next();
				listener.onNetChanged(netType);
			}
			
			NetChangeMonitor.lastNetType = netType;
		}
	}
	
	/**
	 * Lazy synchronized singleton, so register and unregister hand the system the same receiver
	 * object.
	 */
	public static synchronized NetChangeReceiver getInstance()
	{
		if(instance == null)
		{
			instance = new NetChangeReceiver();
		}
		return instance;
	}
}
