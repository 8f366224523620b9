/*
 * Fetches the first page of a folder and then syncs its changes on a task queue.
 * FetchMailsListener and FetchMailsSyncListener write into count and session and post progress
 * through postProgress. onProgressUpdate routes those codes to the listener or to
 * MailCommands.callback, and the final result code goes the same way.
 */
package com.netease.mobimail.command;

import android.util.Log;

import com.netease.mobimail.data.DataManager;
import com.netease.mobimail.model.Account;
import com.netease.mobimail.model.MessageWrapper;
import com.netease.mobimail.exception.MailException;
import com.netease.mobimail.mail.loader.MailCursorIterator;
import com.netease.mobimail.net2.NetSchedulerFacade;
import com.netease.mobimail.net2.QueuedTask;
import com.netease.mobimail.net2.SyncActionCallback;
import com.netease.mobimail.net2.SyncListener;
import com.netease.mobimail.net2.TaskQueue;

final class FetchMailsTask2 extends QueuedTask<Void, Object, Integer> {

	final String folder;
	final int pageSize;
	final boolean loadAll;
	final int syncType;
	final ResultListener listener;
	int count = 0;
	/**
	 * The account is read from this manager when the task is built, so store must stay declared
	 * after manager.
	 */
	DataManager manager = DataManager.getInstance();
	final Account store = manager.getCurrentAccount();
	MailCursorIterator session = null;
	/**
	 * Both callback constructors only keep this reference, which is why they can be built during
	 * field initialization.
	 */
	SyncListener fetchCallback = new FetchMailsListener(this);
	SyncActionCallback syncCallback = new FetchMailsSyncListener(this);

	FetchMailsTask2(
			TaskQueue queue,
			String folder,
			int limit,
			boolean quick,
			int syncType,
			ResultListener listener){
		super(queue);
		this.folder = folder;
		this.pageSize = limit;
		this.loadAll = quick;
		this.syncType = syncType;
		this.listener = listener;
	}

	@Override
	protected Integer doInBackground(Void... params) {
		return fetchMails(params);
	}

	@Override
	protected void onPostExecute(Integer result) {
		notifyResult(result);
	}

	// Lets the callback classes report progress through this task.
	void postProgress(Object... values) {
		this.publishProgress(values);
	}

	protected Integer fetchMails(Void... params){
		try{
			if (this.store == null){
				// no account
				publishProgress(4105);
				return 0;
			}
			// The "flaged" folder is never loaded or synced here; it only posts 4105 so the task
			// calls finish().
			if (!"flaged".equals(this.folder)){
				Log.i("UICommand", "ready to fetch new mails");
				// Loading starts at offset 0 with pageSize as the limit. The 4105 posted after it
				// calls finish() even if no batch was loaded.
				NetSchedulerFacade.loadPage(
						this.store,
						this.folder,
						0,
						this.pageSize,
						this.loadAll,
						this.fetchCallback);
				publishProgress(4105);
				Log.i("UICommand", "ready to do sync");
				NetSchedulerFacade.syncChanges(
						this.store,
						this.syncType, 
						this.folder,
						this.syncCallback);
				Log.i("UICommand", "do sync done");
			}else{
				publishProgress(4105);
			}
		}catch(MailException e){
			Log.d("UICommand", "getMails error: " + e.getErrorCode());
			// Code 4105 is posted on failure too, so finish() still runs before the error code is
			// returned.
			publishProgress(4105);
			return e.getErrorCode();
		}finally{
			// The finally block runs on every path, including the early returns, so a session
			// saved by onStatusChanged is posted as 4107.
			if (this.session != null){
				publishProgress(4107, this.session);
			}
		}
		return 0;
	}

	protected void notifyResult(Integer result){
		// A listener gets a TaskProgress with the page size and the loaded count. Without a
		// listener, MailCommands.callback gets code 4099 and the result.
		if (this.listener != null){
			this.listener.onResult(
					new TaskProgress(result, this.store, this.folder,
							this.pageSize, this.count));
		}else if (MailCommands.callback != null){
			MailCommands.callback.onResult(4099, result);
		}
	}

	@Override
	protected void onProgressUpdate(Object... values){
		if (!isCancelled()){
			// Every progress call in this class and in its listeners puts an int code first, so
			// this unboxing cast holds.
			int code = (Integer) values[0];
			if (code == 4098){
				MessageWrapper batch = (MessageWrapper) values[1];
				MailCommands.saveFetchedMessage(this.store, batch, this.listener);
			}else if (code == 4105){
				finish();
			}else{
				if (this.listener != null){
					TaskProgress progress = new TaskProgress(
							code,
							this.store,
							this.folder);
					// A second value, such as a folder name or a session, is carried along as the
					// progress data.
					if (values.length > 1){
						progress.setData(values[1]);
					}
					this.listener.onProgressInfo(progress);
				}else if (MailCommands.callback != null){
					MailCommands.callback.onUpdate(values);
				}
			}
		}
	}

	@Override
	public void onCancelled() {
		super.onCancelled();
		// callback immediately when cancelled
		if (this.listener != null){
			this.listener.onResult(new TaskProgress(
					0, this.store, this.folder, this.pageSize, this.count));
		}
	}
}
