/*
 * Applies sync events from the server to the local mail cache for a SyncFolderTask2, through a
 * DataManager passed in. It posts progress codes through the task for moved, marked and remotely
 * changed folders, and also logs moved mails.
 */
package com.netease.mobimail.command;

import android.util.Log;

import com.netease.mobimail.data.DataManager;
import com.netease.mobimail.model.MailRecord;
import com.netease.mobimail.net2.SyncActionCallback;

import java.util.List;

class SyncListenerAdapter implements SyncActionCallback {
	
	final SyncFolderTask2 task;
	final DataManager manager;
	
	SyncListenerAdapter(SyncFolderTask2 task,
			DataManager manager){
		this.task = task;
		this.manager = manager;
	}
	
	@Override
	public void onMoved(String folder, List threadIds) {
		// deleteMails takes an array, so the thread ids are first copied into a Long[] of the
		// list's size.
		Long[] threads = (Long[])threadIds.toArray(new Long[threadIds.size()]);
		this.manager.deleteMails(this.task.store, folder, threads, true, false);
		Log.i("UICommand", "remote removed mails in " + folder);
		this.task.postProgress(4103, folder);
	}
	
	@Override
	public void onMoveResult(MailRecord rec, Long version) {
		// With no version, the content's mailbox is flagged through setInternalMail and the thread
		// leaves the record's folder. With a version, it is stored as the thread's server id;
		// either way the content's mail id is then deleted and the record trimmed.
		if (version == null){
			this.manager.setInternalMail(this.task.store,
					rec.getContent().getMailboxKey(), true);
			Long[] threads = new Long[]{rec.getThreadId()};
			this.manager.deleteMails(this.task.store,
					rec.getName(), threads, false, false);
		}else{
			this.manager.setServerId(this.task.store, 
					rec.getName(), rec.getThreadId(), version);
		}
		Long[] threads = new Long[]{rec.getContent().getMailId()};
		this.manager.deleteMails(this.task.store,
				rec.getContent().getMailboxKey(), threads, false, true);
		this.manager.trimMails(this.task.store, rec);
	}
	
	@Override
	public void onMarkResult(MailRecord rec, boolean succeed) {
		// The thread is dropped only when the mark succeeded, but the record is trimmed in both
		// cases.
		if (succeed){
			Long[] threads = new Long[]{rec.getThreadId()};
			this.manager.deleteMails(this.task.store,
					rec.getName(), threads, false, false);
		}
		this.manager.trimMails(this.task.store, rec);
	}
	
	@Override
	public void onMarked(String folder, List threadIds) {
		this.manager.updateMailsFromServer(this.task.store, folder, threadIds);
		this.task.postProgress(4104, folder);
	}
	
	@Override
	public void onRemoteChanged(String folder){
		this.manager.clearMessageCache(this.task.store, folder);
		this.task.postProgress(4108, folder);
	}
}
