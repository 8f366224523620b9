/*
 * Shows the new-mail notification settings for the current account through the fragment declared
 * in its layout, and exposes itself through a static instance while it is alive.
 */
package com.netease.mobimail.activity;

import android.os.Bundle;
import android.widget.Button;

import com.netease.mobimail.R;
import com.netease.mobimail.settings.AppSettings;
import com.netease.mobimail.fragment.PrefNotificationFragment;
import com.netease.mobimail.model.Account;

/**
 * 
 * 新邮件通知设置界面
 *
 */
public class NotifyConfigActivity extends BaseActivity2 {

	/**
	 * 当前Activity的唯一实例
	 */
	private static NotifyConfigActivity instance = null;
	private Button enterInboxButton;
	private Account prefStore;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.notifcation_config);
		// The account comes from AppSettings at creation and is not refreshed afterwards.
		prefStore = AppSettings.getCurrentAccount();
		//初始化通知设置片段
		PrefNotificationFragment prefFragment = (PrefNotificationFragment) 
			getSupportFragmentManager().findFragmentById(R.id.account_config_fragment);
		// The fragment is declared in the layout, so it exists once setContentView returns;
		// init(true) sets it up for this screen.
		prefFragment.init(true);
		enterInboxButton = (Button) this.findViewById(R.id.btn_enter_inbox);
		enterInboxButton.setOnClickListener(new EnterInboxClickListener(this));
		
		// Set at the end of onCreate and cleared in onDestroy, so getInstance returns null outside
		// that span.
		instance = this;
	}
	
	@Override
	protected void onDestroy() {
		//解除指针
		instance = null;
		super.onDestroy();
	}
	
	/**
	 * 获取该Activity的唯一实例
	 */
	public static NotifyConfigActivity getInstance() {
		return instance;
	}
	
	public Account getPrefStore() {
		return this.prefStore;
	}
}
