package com.netease.mobimail.activity;

import android.content.Intent;
import android.view.View;

import com.netease.mobimail.settings.AppSettings;

/**
 * Keeps the notification settings chosen on NotifyConfigActivity and goes on to the inbox.
 */
class EnterInboxClickListener implements View.OnClickListener {
	final NotifyConfigActivity activity;

	EnterInboxClickListener(NotifyConfigActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View view) {
		AppSettings.saveAccount(activity.getPrefStore());
		activity.startActivity(new Intent(activity, MailCenterActivity.class));
		activity.finish();
	}
}
