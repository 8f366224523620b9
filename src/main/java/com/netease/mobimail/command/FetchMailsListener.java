/*
 * Reports a paged mail load back to the FetchMailsTask2 it is built with: batches are saved and
 * counted, ready messages and session changes are posted as progress, and cancellation becomes a
 * MailException with code 21.
 */
package com.netease.mobimail.command;

import android.util.Log;

import com.netease.mobimail.model.MessageWrapper;
import com.netease.mobimail.exception.MailException;
import com.netease.mobimail.mail.loader.MailCursorIterator;
import com.netease.mobimail.net2.NoOpSyncListener;

import java.util.List;

class FetchMailsListener extends NoOpSyncListener{

	final FetchMailsTask2 task;

	FetchMailsListener(FetchMailsTask2 task){
		this.task = task;
	}

	@Override
	public void onBatchLoaded(List messages) throws MailException {
		try{
			this.task.manager.saveMessages(task.store, messages);
	  }catch(MailException e){
	    Log.d("UICommand", "addMails error: " + e.getErrorCode());
	  }
	  this.task.count += messages.size();
	  // Code 4105 makes the task call finish() on the UI thread, and it is sent after every batch,
	  // not only the last.
	  task.postProgress(4105);
		// stop execute immediately when cancel event is received
	  if (task.isCancelled()){
	    throw new MailException(21);
	  }
	  this.task.postProgress(4097);
	}

	@Override
	public void onMessageReady(MessageWrapper entity) {
		try{
			// stop execute immediately when cancel event is received
		  if (task.isCancelled()){
		    throw new MailException(21);
		  }
		  this.task.postProgress(4098, entity);
		}catch(Throwable t){
			// onMessageReady declares no checked exception, so the code-21 MailException leaves
			// through sneakyThrow unwrapped.
			throw sneakyThrow(t);
		}
	}

	@Override
	public void onStatusChanged(MailCursorIterator session){
		this.task.session = session;
		this.task.postProgress(4106, session);
	}

	// rethrows a checked exception without declaring it
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		// T is inferred as an unchecked type at the call site, so the cast is not checked. The
		// RuntimeException return type lets callers write "throw sneakyThrow(t)", which shows the
		// compiler that the path ends there.
		throw (T) thrown;
	}
}
