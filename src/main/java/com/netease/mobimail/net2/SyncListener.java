/*
 * Callback for loading mail, extending the progress callback with batch, cursor-status and
 * single-message events.
 */
package com.netease.mobimail.net2;

import com.netease.mobimail.exception.MailException;
import com.netease.mobimail.mail.loader.MailCursorIterator;
import com.netease.mobimail.model.MessageWrapper;

import java.util.List;

/**
 * 获取邮件集合时的回调接口
 */
public interface SyncListener extends ProgressListener {
	/**
	 * Receives the wrappers of a loaded page; in the facade it is called only for a non-empty
	 * batch.
	 */
	public void onBatchLoaded(List messageWrappers) throws MailException;
	
	public void onStatusChanged(MailCursorIterator iterator);
	
	public void onMessageReady(MessageWrapper messageWrapper);
}
