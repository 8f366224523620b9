/*
 * Sends progress updates and the final success and failure counts to the mail notifier, then
 * clears the list's _general reference once the final counts arrive.
 */
package com.netease.mobimail.widget;

import com.netease.mobimail.command.ProgressListener;
import com.netease.mobimail.notification.MailNotifier;

class MailListStatsListener implements ProgressListener
{
    final MailListView listView;
    
    MailListStatsListener(MailListView listView)
    {
        this.listView = listView;
    }
    
    @Override
    public void onStart() { }
    
    @Override
    public void onProgressFull(int now, int total, int stat)
    {
        MailNotifier.getInstance(listView._mailCenterActivity)
        .showAutoSendProgress(now, total, stat);
    }

    @Override
    public void onProgress(int succ, int fail)
    {
        // With zero total, such as 0 succeeded and 0 failed, no result notification is shown.
        if (succ + fail > 0)
            MailNotifier.getInstance(listView._mailCenterActivity)
            .showAutoSendResult(succ, fail);
        
        listView._general = null;
    }    
}
