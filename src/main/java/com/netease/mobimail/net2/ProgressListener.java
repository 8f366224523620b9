/*
 * One progress callback with long values; implementations may throw MailException to the caller
 * that reports the progress.
 */
package com.netease.mobimail.net2;

import com.netease.mobimail.exception.MailException;

/**
 * 在下载邮件、发送邮件、和下载附件时，对进度的回调。
 */
public interface ProgressListener {

	public void onProgress(long progress, long max) throws MailException;
}
