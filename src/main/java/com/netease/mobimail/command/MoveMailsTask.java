/*
 * Moves mails from folder to targetFolder in the background through markMailStates, then starts
 * MailCommands.syncMessages on success.
 */
package com.netease.mobimail.command;

import com.netease.mobimail.data.DataManager;
import com.netease.mobimail.model.Account;
import com.netease.mobimail.model.MessageData;
import com.netease.mobimail.exception.MailException;

import java.util.Iterator;
import java.util.List;

/**
 * Moves mails to targetFolder. movedMails holds the last markMailStates return value and
 * reaches callback only when the result is 0.
 */
final class MoveMailsTask extends BaseTask<Void, Void, Integer> {

	final String folder;
	final String targetFolder;
	final DataManager manager;
	final Account store;
	final Long[] ids;
	final List items;
	final ValueListener callback;
	/**
	 * Stays null when nothing is moved, so the callback can receive null.
	 */
	List movedMails = null;

	MoveMailsTask(String folder,
			String targetFolder,
			DataManager manager,
			Account store,
			Long[] ids,
			List items,
			ValueListener callback){
		this.folder = folder;
		this.targetFolder = targetFolder;
		this.manager = manager;
		this.store = store;
		this.ids = ids;
		this.items = items;
		this.callback = callback;
	}

	@Override
	protected Integer doInBackground(Void... params) {
		return moveMails(params);
	}

	@Override
	protected void onPostExecute(Integer result) {
		notifyResult(result);
	}

	protected Integer moveMails(Void... params){
		try{
			if (folder.equals("flaged")){
				// For "flaged", items live in different folders, so each is moved alone from the
				// folder its getSubject() value names, through one reused single-element array;
				// ids is not read.
				Long[] thread = new Long[1];
				for (Iterator it = items.iterator(); it.hasNext();){
					MessageData md = (MessageData) it.next();
					thread[0] = md.getId();
					// Skipped items leave movedMails unchanged, so it holds the result of the last
					// item actually moved.
					if (!md.getSubject().equals(targetFolder)){
						movedMails = this.manager.markMailStates(
								this.store,
								md.getSubject(),
								thread,
								targetFolder);
					}
				}
			}else{
				// Moving a folder onto itself does nothing and still returns 0.
				if (!folder.equals(targetFolder)){
					movedMails = this.manager.markMailStates(this.store, folder, ids, targetFolder);
				}
			}
		}catch(MailException e){
			// In the "flaged" loop, items moved before the failing one stay moved, and no sync
			// starts because the result is not 0.
			return e.getErrorCode();
		}
		return 0;
	}

	protected void notifyResult(Integer result){
		if (result == 0){
			if (callback != null){
				callback.onValue(movedMails);
			}
			MailCommands.syncMessages(store, null);
		}
	}
}
