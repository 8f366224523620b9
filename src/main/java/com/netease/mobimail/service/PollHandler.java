/*
 * Receives push events. Message what 2 carries an Integer error code and leads to a restart
 * request. What 1 carries an account name, which is synced while the wake lock is held.
 */
package com.netease.mobimail.service;

import android.os.Handler;
import android.os.Message;

class PollHandler extends Handler
{
	final BackgroundManager manager;

	PollHandler(BackgroundManager manager)
	{
		this.manager = manager;
	}

	@Override
	public void handleMessage(Message msg)
	{
		// 消息2：推送出错，obj为错误码
		if(msg.what == 2)
		{
			manager.onPushRestartRequest(((Integer)(msg.obj)).intValue());
			return;
		}
		
		// 消息1：单个账户有更新，obj为账户名
		if(msg.what == 1)
		{
			manager.wakeLock.acquire();
			manager.syncAccount((String)msg.obj, new PushResumeCallback(this));
			return;
		}
		
		super.handleMessage(msg);
	}
}
