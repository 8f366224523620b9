/*
 * Bridges one account's loadMessages result to BackgroundManager. On result code 0 with a
 * non-empty map, it passes the map to the manager's listener. In every case it signals done, so
 * batch counting and wake lock release can proceed.
 */
package com.netease.mobimail.service;

import com.netease.mobimail.command.TaskCallback;
import com.netease.mobimail.model.Account;

import java.util.Map;

class SyncResultCallback implements TaskCallback
{
	final BackgroundManager manager;

	final SyncDoneCallback callback;
	
	final Account account;
	
	SyncResultCallback(BackgroundManager manager, 
			SyncDoneCallback callback, Account account)
	{
		this.manager = manager;
		this.callback = callback;
		this.account = account;
	}

	@Override
	public void onUpdate(Object data) {}

	@Override
	public void onResult(int resultCode, Object data)
	{
		if(resultCode == 0)
		{
			Map data2 = ((Map)data);
			if(manager.listener != null && data2 != null && data2.size() > 0)
				manager.listener.accept(account, data2);
			if(callback != null)
				callback.onDone();
		}
		else
		{
			if(callback != null)
				callback.onDone();
		}
	}

	@Override
	public void onComplete() {}
}
