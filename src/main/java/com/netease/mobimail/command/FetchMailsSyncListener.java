/*
 * Applies server sync events to the local mail cache for a FetchMailsTask2, using the task's
 * manager and account. It posts progress codes 4103, 4104 and 4108 through the task for moved,
 * marked and remotely changed folders.
 */
package com.netease.mobimail.command;

import com.netease.mobimail.model.MailRecord;
import com.netease.mobimail.net2.SyncActionCallback;

import java.util.List;

class FetchMailsSyncListener implements SyncActionCallback{

	final FetchMailsTask2 task;
	FetchMailsSyncListener(FetchMailsTask2 task){
		this.task = task;
	}

	@Override
	public void onMoved(String folder, List threadIds) {
		// deleteMails takes Long[], so the list is first copied into a Long array of the same
		// size.
		Long[] threads = (Long[])threadIds.toArray(new Long[threadIds.size()]);
		this.task.manager.deleteMails(this.task.store, folder, threads, true, false);
		this.task.postProgress(4103, folder);
	}

	@Override
	public void onMoveResult(MailRecord rec, Long version){
		// A null version flags the content's mailbox through setInternalMail and deletes the
		// thread from the record's folder. Otherwise the version is stored as the thread's server
		// id.
		if (version == null){
			this.task.manager.setInternalMail(this.task.store,
					rec.getContent().getMailboxKey(), true);
			Long[] threads = new Long[]{rec.getThreadId()};
			this.task.manager.deleteMails(this.task.store, rec.getName(), threads, false, false);
		}else{
			this.task.manager.setServerId(this.task.store, 
					rec.getName(), rec.getThreadId(), version);
		}
		// In both branches, the content's own mail id is then deleted from its mailbox key and the
		// record is trimmed.
		Long[] threads = new Long[]{rec.getContent().getMailId()};
		this.task.manager.deleteMails(this.task.store,
				rec.getContent().getMailboxKey(), threads, false, true);
		this.task.manager.trimMails(this.task.store, rec);
	}
	
	@Override
	public void onMarkResult(MailRecord rec, boolean succeed){
		// Only a successful mark drops the thread, but the record is trimmed either way.
		if (succeed){
			Long[] threads = new Long[]{rec.getThreadId()};
			this.task.manager.deleteMails(this.task.store, rec.getName(), threads, false, false);
		}
		this.task.manager.trimMails(this.task.store, rec);
	}
	
	@Override
	public void onMarked(String folder, List threadIds) {
		this.task.manager.updateMailsFromServer(this.task.store, folder, threadIds);
		this.task.postProgress(4104, folder);
	}
	
	@Override
	public void onRemoteChanged(String folder){
		this.task.manager.clearMessageCache(this.task.store, folder);
		this.task.postProgress(4108, folder);
	}
}
