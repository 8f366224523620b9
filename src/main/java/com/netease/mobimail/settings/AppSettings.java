package com.netease.mobimail.settings;

import com.netease.mobimail.data.DataManager;
import com.netease.mobimail.exception.MailException;
import com.netease.mobimail.model.Account;
import com.netease.mobimail.model.ListItemState;

import java.util.Calendar;

/**
 * The settings screens' access to the stored settings, through DataManager.
 */
public final class AppSettings {

	public static Account getCurrentAccount() {
		return DataManager.getInstance().getCurrentAccount();
	}

	public static void saveAccount(Account account) {
		DataManager.getInstance().saveAccount(account);
	}

	/**
	 * The stored update offer, or null when it cannot be read.
	 */
	public static ListItemState getAppUpdateInfo() {
		try {
			return DataManager.getInstance().loadUpdateInfo();
		} catch (MailException e) {
			return null;
		}
	}

	/**
	 * Do-not-disturb starts at 22:00 (today, in milliseconds); the notifier uses the same hours.
	 */
	public static long getDisturbStartTime() {
		return timeToday(22);
	}

	/**
	 * Do-not-disturb ends at 08:00.
	 */
	public static long getDisturbEndTime() {
		return timeToday(8);
	}

	private static long timeToday(int hour) {
		Calendar c = Calendar.getInstance();
		c.set(Calendar.HOUR_OF_DAY, hour);
		c.set(Calendar.MINUTE, 0);
		c.set(Calendar.SECOND, 0);
		c.set(Calendar.MILLISECOND, 0);
		return c.getTimeInMillis();
	}
}
