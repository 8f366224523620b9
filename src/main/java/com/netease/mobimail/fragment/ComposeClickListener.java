/*
 * Opens the compose screen on top of the mail center list.
 */
package com.netease.mobimail.fragment;

import android.content.Intent;
import android.view.View;

import com.netease.mobimail.R;
import com.netease.mobimail.activity.MailComposeActivity;

class ComposeClickListener implements android.view.View.OnClickListener {
	final MailCenterListFragment fragment;

	ComposeClickListener(MailCenterListFragment mailcenterlistfragment) {
		super();
		fragment = mailcenterlistfragment;
	}

	public void onClick(View v) {
		fragment.startActivity(new Intent(fragment.getActivity(), MailComposeActivity.class));
		// Called right after startActivity so the new screen scales up while the current one stays
		// in place instead of using the default transition.
		fragment.activity.overridePendingTransition(R.anim.scale_up,
				R.anim.keep_unchanged);
	}
}
