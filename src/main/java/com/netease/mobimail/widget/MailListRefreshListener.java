/*
 * Tracks a mail load for the folder shown and chains a refresh task when the load finishes,
 * dropping events for any other account or folder. On the result it resets the list or clears the
 * activity's list flag, and it clears the load task. Unless a refresh is already held or skipLoad
 * is set, it then starts a 50-message refresh whose events go to a MailListRetryListener that
 * shows errors. Progress codes reload the list, refresh one mail, or add and remove cursors in the
 * list's receive listeners.
 */
package com.netease.mobimail.widget;

import com.netease.mobimail.command.MailCommands;
import com.netease.mobimail.command.ResultListener;
import com.netease.mobimail.command.TaskProgress;
import com.netease.mobimail.mail.loader.MailCursorIterator;

class MailListRefreshListener implements ResultListener
{
    final MailListView listView;
    
    /**
     * Chooses refresh mode 7 instead of 6 for the chained refresh.
     */
    private boolean refreshAll;
    /**
     * When true, the result starts no follow-up refresh.
     */
    private boolean skipLoad;
    
    MailListRefreshListener(MailListView listView)
    {
        this.listView = listView;
        refreshAll = false;
        skipLoad = false;
    }
    
    /**
     * The setters return this so they can be chained at construction.
     */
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
    public void onResult(TaskProgress taskResult)
    {
        if (taskResult.getAccount() != MailCommands.getCurrentAccount()
            || !listView._curMailbox.equals(taskResult.getFolder()))
            return;
        
        if (listView._mailList == null || listView._mailList.size() <= 0)
        {
            listView._mailCenterActivity.setListFlag(false);
        }
        else
            listView.resetList();
        listView._taskLoad = null;
        
        // A refresh already held in _taskRefresh stops a second one from starting, and a new task
        // is also recorded in the pending tasks.
        if (listView._taskRefresh == null && !skipLoad)
        {
            listView._taskRefresh = MailCommands.refreshMessages(refreshAll ? 
                7 : 6, 
                listView._curMailbox, 50, false, new MailListRetryListener(listView).setShowErrors(true));
            listView._pendingTasks.add(listView._taskRefresh);
        }
    }

    @Override
    public void onProgressInfo(TaskProgress tp)
    {
        if (tp.getAccount() != MailCommands.getCurrentAccount()
            || !listView._curMailbox.equals(tp.getFolder()))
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
            listView.refreshMail(id);
            break;
        case 4102:
            listView._mailList = MailCommands.listMessagesInFolder(listView._curMailbox);
            listView.resetList();
            break;            
        case 4103:
            listView.reloadMailList();
            listView.notifyDataChanged();
            listView._mailCenterActivity.refreshMailList();
            break;
        case 4106:
            cursor = (MailCursorIterator)tp.getData();
            listView._recvListeners.add(cursor);
            break;
        case 4107:
            cursor = (MailCursorIterator)tp.getData();
            listView._recvListeners.remove(cursor);
            break;
        default:
            break;
        }
    }
}
