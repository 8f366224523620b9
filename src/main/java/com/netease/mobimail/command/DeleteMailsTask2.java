package com.netease.mobimail.command;

import com.netease.mobimail.data.DataManager;
import com.netease.mobimail.model.Account;
import com.netease.mobimail.model.FolderType;
import com.netease.mobimail.model.MessageData;
import com.netease.mobimail.exception.MailException;

import java.util.Iterator;
import java.util.List;

/**
 * Deletes mails from folder and returns 0 or the MailException error code. Only a 0 result
 * triggers a message sync.
 */
final class DeleteMailsTask2 extends BaseTask<Void, Void, Integer> {

	final String folder;
	final Account store;
	final DataManager manager;
	final Long[] ids;
	final List items;

	DeleteMailsTask2(
			String folder,
			Account store,
			DataManager manager,
			Long[] ids,
			List items){
		this.folder = folder;
		this.store = store;
		this.manager = manager;
		this.ids = ids;
		this.items = items;
	}

	@Override
	protected Integer doInBackground(Void... params) {
		return deleteMails(params);
	}

	@Override
	protected void onPostExecute(Integer result) {
		notifyResult(result);
	}

	protected Integer deleteMails(Void... params){
		try{
			// For "flaged", each item is moved on its own through a reused one-element array, from
			// the folder its getSubject() value names, and ids is not read.
			if (folder.equals("flaged")){
				Long[] threads = new Long[1];
				for (Iterator it = items.iterator(); it.hasNext();){
					MessageData md = (MessageData) it.next();
					threads[0] = md.getId();
					if (this.store.getMailboxType(md.getSubject()) != FolderType.TRASH_BOX){
						this.manager.markMailStates(
								this.store,
								md.getSubject(),
								threads,
								this.store.getMailboxName(FolderType.TRASH_BOX));
					}
				}
			}else{
				// Mails already in the trash, spam or ad box, or in the outbox or drafts, are
				// deleted from the cache. Mails anywhere else are moved to the trash box.
				if (this.store.getMailboxType(folder) == FolderType.TRASH_BOX ||
						this.store.getMailboxType(folder) == FolderType.SPAM_BOX ||
						this.store.getMailboxType(folder) == FolderType.AD_BOX ||
						this.store.getMailboxType(folder) == FolderType.OUT_BOX ||
						this.store.getMailboxType(folder) == FolderType.DRAFT_BOX){
					if (this.store.getMailboxType(folder) == FolderType.OUT_BOX ||
							this.store.getMailboxType(folder) == FolderType.DRAFT_BOX){
						this.manager.deleteMails(this.store, folder, ids, false, false);
					}else{
						this.manager.markDeleted(this.store, folder, ids);
					}
				}else{
					this.manager.markMailStates(this.store, folder, ids,
							this.store.getMailboxName(FolderType.TRASH_BOX));
				}
			}
		}catch(MailException e){
			return e.getErrorCode();
		}
		return 0;
	}

	protected void notifyResult(Integer result){
		// Sync runs only after success. A failure code leaves the local state as the failed call
		// left it.
		if (result == 0){
			MailCommands.syncMessages(store, null);
		}
	}
}
