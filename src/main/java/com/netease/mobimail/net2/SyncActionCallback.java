package com.netease.mobimail.net2;

import com.netease.mobimail.model.MailRecord;

import java.util.List;

/**
 * 执行同步动作时的回调接口
 */
public interface SyncActionCallback {
	
	public void onRemoteChanged(String mid);
	
	public void onMoved(String mid, List moved);
	
	/**
	 * result of a move action.
	 * @param record
	 * @param destUid
	 */
	public void onMoveResult(MailRecord record, Long destUid);
	
	public void onMarkResult(MailRecord record, boolean success);
	
	public void onMarked(String mid, List threadIds);
	
}
