package com.netease.mobimail;

import android.app.Application;

import com.netease.mobimail.command.MailCommands;

/**
 * The program's start: sets up the commands (context, data, MobiMailService) and counts the live
 * activities, which BaseActivity and BaseActivity2 raise in onCreate and lower in onDestroy.
 */
public class MobiMailApplication extends Application {

	/**
	 * Activities created and not yet destroyed; only touched on the main thread.
	 */
	private static int activeCount = 0;

	@Override
	public void onCreate() {
		super.onCreate();
		// StartServiceTask loads the data and then starts MobiMailService.
		MailCommands.initialize(this, null);
	}

	public static void incrementActive() {
		activeCount++;
	}

	public static void decrementActive() {
		if (activeCount > 0)
			activeCount--;
	}

	/**
	 * True while any of the program's activities is alive.
	 */
	public static boolean isInForeground() {
		return activeCount > 0;
	}
}
