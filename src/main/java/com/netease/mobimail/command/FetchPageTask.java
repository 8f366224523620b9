/*
 * Runs MailCommands.sendMessage for one batch in the background. A FetchProgressListener posts the
 * transfer progress as Integer percentages, which go to the TaskCallback, and the integer result
 * follows with null data.
 */
package com.netease.mobimail.command;

import com.netease.mobimail.model.Account;
import com.netease.mobimail.model.MessageWrapper;

final class FetchPageTask extends BaseTask<Void, Integer, Integer> {

	final Account store;
	final MessageWrapper batch;
	final TaskCallback callback;

	FetchPageTask(Account store,
			MessageWrapper batch,
			TaskCallback callback){
		this.store = store;
		this.batch = batch;
		this.callback = callback;
	}

	@Override
	protected Integer doInBackground(Void... params) {
		return fetchPage(params);
	}

	@Override
	protected void onPostExecute(Integer result) {
		notifyResult(result);
	}

	@Override
	protected void onProgressUpdate(Integer... values){
		notifyProgress(values);
	}

	// Lets the callback classes report progress through this task.
	void postProgress(Integer... values) {
		this.publishProgress(values);
	}

	protected Integer fetchPage(Void... params){
		// A new listener is made for each run, and it checks this task's cancel state on each
		// progress report.
		FetchProgressListener listener = new FetchProgressListener(this);
		return MailCommands.sendMessage(store, batch, true, listener);
	}

	protected void notifyResult(Integer result){
		// With no callback, both progress and result are dropped.
		if (callback != null){
			callback.onResult(result, null);
		}
	}

	protected void notifyProgress(Integer... values){
		if (callback != null){
			callback.onUpdate(values);
		}
	}
}
