package com.netease.mobimail.fragment;

import android.widget.Toast;

import com.netease.mobimail.command.TaskCallback;

/**
 * The list is reloaded for any status; the success toast shows only for status 0.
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
		if (status == 0)
			Toast.makeText(owner.owner.fragment.activity, "清空邮件成功", Toast.LENGTH_LONG).show();
	}

	@Override
	public void onComplete() {
		
	}

}
