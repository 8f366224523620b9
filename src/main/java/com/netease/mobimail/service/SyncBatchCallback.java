/*
 * Counts per-account completions and calls the outer callback when done reaches total; with three
 * accounts, the third onDone triggers it.
 */
package com.netease.mobimail.service;

class SyncBatchCallback implements SyncDoneCallback
{
	final BackgroundManager manager;
	
	final String[] accountIds;
	
	final SyncDoneCallback callback;
	
	int total;
	
	int done;
		
	SyncBatchCallback(BackgroundManager manager, String[] accountIds, 
			SyncDoneCallback callback)
	{
		this.manager = manager;
		this.accountIds = accountIds;
		this.callback = callback;
		total = accountIds.length;
		done = 0;
	}

	@Override
	public void onDone()
	{
		done++;
		if(done >= total)
		{
			if(callback != null)
				callback.onDone();
		}
	}
}
