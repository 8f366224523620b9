/*
 * Syncs changes for an account in the background through NetSchedulerFacade.syncChanges, with type
 * 2 and no folder. A SyncListenerAdapter writes the changes to the cache and posts progress back
 * through postProgress, and the callback receives that progress and then the result.
 */
package com.netease.mobimail.command;

import com.netease.mobimail.data.DataManager;
import com.netease.mobimail.model.Account;
import com.netease.mobimail.exception.MailException;
import com.netease.mobimail.net2.NetSchedulerFacade;

final class SyncFolderTask2 extends BaseTask<Void, Object, Integer> {
	
	final Account store;
	final TaskCallback callback;
	
	SyncFolderTask2(Account store,
			TaskCallback callback){
		this.store = store;
		this.callback = callback;
	}

	@Override
	protected Integer doInBackground(Void... params) {
		return syncFolder(params);
	}

	@Override
	protected void onPostExecute(Integer result) {
		notifyResult(result);
	}
	
	@Override
	protected void onProgressUpdate(Object... values) {
		// Progress that arrives after a cancel is dropped, not forwarded.
		if (!isCancelled()){
			if (callback != null){
				callback.onUpdate(values);
			}
		}
	}	

	// Lets the callback classes report progress through this task.
	void postProgress(Object... values) {
		this.publishProgress(values);
	}

	protected Integer syncFolder(Void... params){
		DataManager manager = DataManager.getInstance();
		SyncListenerAdapter listener = new SyncListenerAdapter(this, manager);
		try{
			// A missing account counts as success: result 0 is reported and nothing is synced.
			if (this.store == null){
				// nothing to sync without an account
				return 0;
			}
			NetSchedulerFacade.syncChanges(this.store, 2, null, listener);
		}catch(MailException e){
			// A MailException becomes the result code passed to the callback.
			return e.getErrorCode();
		}
		return 0;
	}
	
	protected void notifyResult(Integer result){
		if (this.callback != null){
			this.callback.onResult(result, null);
		}
	}
}
