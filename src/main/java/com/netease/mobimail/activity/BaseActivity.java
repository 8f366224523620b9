/*
 * Reports each subclass's lifetime to MobiMailApplication: incrementActive runs after
 * super.onCreate and decrementActive runs before super.onDestroy, so each create is matched by one
 * destroy call.
 */
package com.netease.mobimail.activity;

import android.app.Activity;
import android.os.Bundle;

import com.netease.mobimail.MobiMailApplication;

/**
 * Base class for activity.
 */
public class BaseActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		MobiMailApplication.incrementActive();
	}

	@Override
	protected void onDestroy() {
		MobiMailApplication.decrementActive();
		super.onDestroy();
	}

}
