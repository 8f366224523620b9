/*
 * Shows the add-account screen and styles its back button and top bar for landscape or portrait,
 * first in onCreate and again whenever a configuration change is delivered to the running
 * activity.
 */
package com.netease.mobimail.activity;

import android.content.res.Configuration;
import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.ImageButton;

import com.netease.mobimail.R;

/**
 * 添加账号的主Activity
 * 
 */
public class AddAccountActivity extends BaseActivity2 {

	/**
	 * 返回按钮
	 */
	private ImageButton backButton;
	
	/**
	 * 上方的主色背景块
	 */
	private ViewGroup topBar;

	@Override
	protected void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		setContentView(R.layout.add_account);
		
		getIntent().getBooleanExtra("animate", true);
		backButton = (ImageButton) AddAccountActivity.this.findViewById(R.id.btn_back);
		topBar = (ViewGroup) AddAccountActivity.this.findViewById(R.id.top_bar);
		// Has to run after both views are looked up, because updateBackground writes to backButton
		// and topBar directly.
		updateBackground(getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE);
		backButton.setOnClickListener(new BackClickListener(this));
	}
	
	private void updateBackground(boolean isLandscape) {
		if (isLandscape){
			backButton.setBackgroundResource(R.drawable.btn_mail_read_back_landscape);
			topBar.setBackgroundResource(R.drawable.bg_mail_center_list_top_landscape);
		} else {
			backButton.setBackgroundResource(R.drawable.btn_mail_read_back);
			topBar.setBackgroundResource(R.drawable.bg_mail_center_list_top);
		}
	}
	
	@Override
	public void onConfigurationChanged(final Configuration newConfig) {
	    super.onConfigurationChanged(newConfig);
	    // Restyles the existing views in place, since onCreate does not run again here.
	    updateBackground(newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE);
	}
}
