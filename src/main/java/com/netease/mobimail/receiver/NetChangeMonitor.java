/*
 * Process-wide registry for connectivity changes. register binds the shared NetChangeReceiver to
 * connectivity broadcasts once and records the current network type as the baseline. Listeners
 * added here are notified by that receiver, which reads and updates the static lastNetType and
 * listeners fields directly.
 */
package com.netease.mobimail.receiver;

import android.content.Context;
import android.content.IntentFilter;
import android.net.ConnectivityManager;

import com.netease.mobimail.util.NetworkMonitor;

import java.util.ArrayList;
import java.util.List;

public final class NetChangeMonitor
{
	static int lastNetType = -1;
	static List listeners = new ArrayList();
	
	private static Context appContext = null;
	
	public static void addListener(NetChangeListener listener)
	{
		listeners.add(listener);
	}
	
	public static void removeListener(NetChangeListener listener)
	{
		listeners.remove(listener);
	}
	
	public static void register(Context context)
	{
		// A non-null context marks the receiver as registered, so repeated calls are ignored until
		// unregister.
		if(appContext == null)
		{
			appContext = context;
			lastNetType = NetworkMonitor.getInstance().getNetType();
			// 注册广播接收者
			IntentFilter filter = new IntentFilter();
			filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
			appContext.registerReceiver(NetChangeReceiver.getInstance(), filter);
		}
	}
	
	public static void unregister()
	{
		if(appContext != null)
		{
			appContext.unregisterReceiver(NetChangeReceiver.getInstance());
			appContext = null;
		}
	}
}
