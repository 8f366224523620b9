/*
 * Sets and cancels wake-up alarms that start TimerService with an event code in the "id" extra,
 * which TimerService uses to find the registered task.
 */
package com.netease.mobimail.service;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

public final class AlarmScheduler
{
	public static void scheduleRepeating(Context context, Integer eventCode, 
			long interval, boolean repeat)
	{
		AlarmManager am = (AlarmManager)(context.getSystemService(Context.ALARM_SERVICE)); 
		
		Intent intent = new Intent(context, TimerService.class);
		intent.putExtra("id", eventCode);
		// The event code is also the request code, so each code gets its own PendingIntent and
		// cancel can rebuild a matching one.
		PendingIntent pi = PendingIntent.getService(context, eventCode, intent, 0);
		if(repeat)
			am.setRepeating(AlarmManager.RTC_WAKEUP, 
					(System.currentTimeMillis() + interval), interval, pi);
		else
			am.set(AlarmManager.RTC_WAKEUP, 
					(System.currentTimeMillis() + interval), pi);
	}

	public static void cancel(Context context, Integer eventCode)
	{
		Intent intent = new Intent(context, TimerService.class);
		intent.putExtra("id", eventCode);
		PendingIntent pi = PendingIntent.getService(context, eventCode, intent, 0);
		
		AlarmManager am = (AlarmManager)(context.getSystemService(Context.ALARM_SERVICE));
		am.cancel(pi);
	}
}
