/*
 * Sticky service that starts the background mail machinery once. On its first non-null start
 * command it registers for connectivity changes, initializes BackgroundManager, installs
 * NewMailDispatcher as the new-mail listener, and starts polling and push; onDestroy undoes these.
 * Its listeners list lets other code claim new-mail events so no notification is shown.
 */
package com.netease.mobimail.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

import com.netease.mobimail.filter.HeaderFilter;
import com.netease.mobimail.receiver.NetChangeMonitor;

import java.util.ArrayList;
import java.util.List;

public class MobiMailService extends Service
{
	private static MobiMailService instance;
	
	private boolean started = false;
	
	List listeners = new ArrayList();
	
	public static MobiMailService getInstance()
	{
		return instance;
	}
	
	public static void start(Context context)
	{
		// Starts through the application context; repeated calls reach onStartCommand, which
		// ignores them once started.
		context = context.getApplicationContext();
		Intent intent = new Intent(context, MobiMailService.class);
		context.startService(intent);
	}

	@Override
	public IBinder onBind(Intent intent)
	{
		return null;
	}
	
	@Override
	public void onCreate()
	{		
		instance = this;
	}
	
	private void initServices()
	{
		NetChangeMonitor.register(this);
		
		BackgroundManager.getInstance().init(this);
		BackgroundManager.getInstance().setListener(new NewMailDispatcher(this));
		BackgroundManager.getInstance().startPolling();
		BackgroundManager.getInstance().resetPush();
		
		this.started = true;
	}
	
	@Override
	public void onDestroy()
	{
		NetChangeMonitor.unregister();
		BackgroundManager.getInstance().stopPolling();
	}
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId)
	{
		// When the system restarts this sticky service the intent is null, so initialization waits
		// for an explicit start.
		if(intent != null && !this.started)
		{
			Log.v("MobiMailService", "service will be running");
			initServices();
		}
		return START_STICKY;
	}
	
	public void addListener(HeaderFilter listener)
	{
		this.listeners.add(listener);
	}
	
	public void removeListener(HeaderFilter listener)
	{
		if(listener != null)
			this.listeners.remove(listener);
	}
}
