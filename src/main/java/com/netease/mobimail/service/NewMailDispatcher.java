/*
 * New-mail listener that first offers the result to each listener registered on MobiMailService
 * and posts a system notification only when none of them accepts it.
 */
package com.netease.mobimail.service;

import android.util.Log;

import com.netease.mobimail.model.Account;
import com.netease.mobimail.filter.HeaderFilter;
import com.netease.mobimail.notification.MailNotifier;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

class NewMailDispatcher implements HeaderFilter
{
	final MobiMailService service;
	
	NewMailDispatcher(MobiMailService service)
	{
		this.service = service;
	}
	
	@Override
	public boolean accept(Account account, Map data)
	{
		boolean notify = true;
		Iterator it = service.listeners.iterator();
		HeaderFilter listener;
		while(it.hasNext())
		{
			listener = (HeaderFilter)(it.next());
			// Any accepting listener turns notify off for good; later listeners are still called.
			notify = listener != null && listener.accept(account, data)? false : notify;
		}

		if(notify)
		{
			List msgSets = new ArrayList();
			// The map's values are collections, merged into one list for the notifier.
			Iterator it2 = data.keySet().iterator();
			while(it2.hasNext())
			{
				msgSets.addAll((Collection)(data.get(it2.next())));
			}
			Log.i("MobiMailService", "ready to notify user");
			MailNotifier notifier = MailNotifier.getInstance(service);
			notifier.showNewMailNotification(account, msgSets);

			return true;
		}
		return true;
	}

}
