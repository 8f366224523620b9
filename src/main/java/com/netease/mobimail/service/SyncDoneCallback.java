/*
 * Completion signal for a sync, called whether the sync succeeded, failed or was skipped.
 */
package com.netease.mobimail.service;

public interface SyncDoneCallback
{
	public void onDone();
}
