package com.netease.mobimail.widget;

import com.netease.mobimail.command.MailCommands;
import com.netease.mobimail.command.ResultListener;
import com.netease.mobimail.command.TaskProgress;
import com.netease.mobimail.command.TaskResult;
import com.netease.mobimail.mail.loader.MailCursorIterator;

/**
 * Reloads the list on refresh events and, when done, starts a page load.
 */
class MailListRefreshListener implements ResultListener
{
    final MailListView listView;
    
    /**
     * Chooses between load modes 7 and 6.
     */
    private boolean refreshAll;
    /**
     * When set, no follow-up load is started.
     */
    private boolean skipLoad;
    
    MailListRefreshListener(MailListView listView)
    {
        this.listView = listView;
        refreshAll = false;
        skipLoad = false;
    }
    
    public MailListRefreshListener setRefreshAll(boolean refreshAll)
    {
        this.refreshAll = refreshAll;
        return this;
    }
    
    public MailListRefreshListener setSkipLoad(boolean skip)
    {
        skipLoad = skip;
        return this;
    }
    
    @Override
    public void onResult(TaskResult taskResult)
    {
        if (taskResult.getAccount() != MailCommands.getCurrentFolder()
            || !listView.curMailbox.equals(taskResult.getFolder()))
            return;
        
        // A null or empty list hides the list instead of resetting it.
        if (listView.mailList == null || listView.mailList.size() <= 0)
        {
            listView.activity.setListVisible(false);
        }
        else
            listView.resetList();
        listView.loadTask = null;
        
        // Only one refresh task at a time; MailListRetryListener clears it when the load ends.
        if (listView.refreshTask == null && !skipLoad)
        {
            listView.refreshTask = MailCommands.loadMessagePage(refreshAll ? 
                7 : 6, 
                listView.curMailbox, 50, false, new MailListRetryListener(listView).setShowErrors(true));
            // The new task is also tracked in pendingTasks.
            listView.pendingTasks.add(listView.refreshTask);
        }
    }

    @Override
    public void onProgressInfo(TaskProgress tp)
    {
        if (tp.getAccount() != MailCommands.getCurrentFolder()
            || !listView.curMailbox.equals(tp.getFolder()))
            return;

        MailCursorIterator cursor;
        
        switch (tp.getCode())
        {
        case 4097:
            listView.reloadMailList();
            listView.resetList();
            break;            
        case 4098:
            long id = (Long)tp.getData();
            listView.updateMailItem(id);
            break;
        case 4102:
            // Code 4102 replaces mailList straight from the folder.
            listView.mailList = MailCommands.listMessagesInFolder(listView.curMailbox);
            listView.resetList();
            break;            
        case 4103:
            listView.reloadMailList();
            listView.notifyDataChanged();
            listView.activity.onMailListChanged();
            break;
        case 4106:
            // Codes 4106 and 4107 carry a MailCursorIterator in their data, added to or removed
            // from recvListeners.
            cursor = (MailCursorIterator)tp.getData();
            listView.recvListeners.add(cursor);
            break;
        case 4107:
            cursor = (MailCursorIterator)tp.getData();
            listView.recvListeners.remove(cursor);
            break;
        default:
            break;
        }
    }
}
