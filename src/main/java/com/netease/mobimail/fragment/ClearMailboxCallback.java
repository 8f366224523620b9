package com.netease.mobimail.fragment;

import android.widget.Toast;

import com.netease.mobimail.command.TaskCallback;

/**
 * The status argument is never checked, so the refresh and toast happen for any status.
 */
class ClearMailboxCallback implements TaskCallback {

	final ClearMailboxConfirmListener owner;
	
	ClearMailboxCallback(ClearMailboxConfirmListener owner) {
		this.owner = owner;
	}
	
	@Override
	public void onUpdate(Object value) {
	}

	@Override
	public void onResult(int status, Object value) {
		owner.owner.fragment.setRefreshing(true);
		Toast.makeText(owner.owner.fragment.activity, "清空邮件成功", Toast.LENGTH_LONG).show();
	}

	@Override
	public void onComplete() {
		
	}

}
