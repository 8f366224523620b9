/*
 * Empty implementations of every SyncListener callback, for callers that pass a listener but
 * ignore the load, status, message and progress events.
 */
package com.netease.mobimail.net2;

import com.netease.mobimail.exception.MailException;
import com.netease.mobimail.mail.loader.MailCursorIterator;
import com.netease.mobimail.model.MessageWrapper;

import java.util.List;

/**
 * 获取邮件集合时的回调接口，如果不关注
 * 数据同步的过程，可使用此类对接口的
 * 方法进行空实现
 */
public class NoOpSyncListener implements SyncListener {

	public void onBatchLoaded(List unreadMid) throws MailException {}
	
	@Override
	public void onStatusChanged(MailCursorIterator mailIterator) {
		
	}

	@Override
	public void onMessageReady(MessageWrapper message) {
		
	}

	@Override
	public void onProgress(long progress, long max) throws MailException {
		
	}
}
