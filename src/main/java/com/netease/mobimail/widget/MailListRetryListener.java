/*
 * Handles a refresh task's events for the mail list of the current account and folder. On the
 * result it ends the refresh indicator and may report errors. It reloads the folder's messages
 * unless a search is shown, then clears the list's refresh task so another can start. Progress
 * events reload or redraw the list, refresh one mail, or add and remove cursors in the list's
 * receive listeners.
 */
package com.netease.mobimail.widget;

import android.view.View;
import android.widget.Toast;

import com.netease.mobimail.R;
import com.netease.mobimail.activity.ReAuthActivity;
import com.netease.mobimail.command.MailCommands;
import com.netease.mobimail.command.ResultListener;
import com.netease.mobimail.command.TaskProgress;
import com.netease.mobimail.mail.loader.MailCursorIterator;
import com.netease.mobimail.model.Account;
import com.netease.mobimail.popup.PopupManager;
import com.netease.mobimail.util.ViewUtils;

class MailListRetryListener implements ResultListener
{
    final MailListView listView;
    private boolean showErrors;
    /**
     * Holds the account that was current when this listener was made, so code 9 re-authentication
     * runs only if the current account still equals it.
     */
    private Account account;
    
    public MailListRetryListener(MailListView listView)
    {
        this.listView = listView;
        showErrors = false;
        account = MailCommands.getCurrentAccount();
    }
    
    public MailListRetryListener setShowErrors(boolean show)
    {
        showErrors = show;
        return this;
    }
    
    @Override
    public void onResult(TaskProgress taskResult)
    {
        if (taskResult.getAccount() != MailCommands.getCurrentAccount()
            || !listView._curMailbox.equals(taskResult.getFolder()))
            return;
        
        // Every result that passes the account and folder filter ends the refresh, whatever its
        // code.
        listView.finishRefresh(false);
        
        int code = taskResult.getCode();
        
        if (showErrors)
        {
            switch(code)
            {
            case 4:
                Toast toast = Toast.makeText(listView._mailCenterActivity, "网络连接失败，请检查网络连接后重试", Toast.LENGTH_LONG);
                toast.show();
                break;
            case 9:
                // This local hides the field of the same name and is compared with it, so an
                // account switch after construction suppresses the prompt.
                Account account = MailCommands.getCurrentAccount(); 
                if (account != null && account.equals(this.account))
                {
                    ReAuthActivity.start(listView._mailCenterActivity, account.getAddress());
                }
                break;
            case 17:
                ViewUtils.showAlertDialog(listView._mailCenterActivity, 
                    null, 
                    listView._mailCenterActivity.getString(R.string.sdcard_error), 
                    listView._mailCenterActivity.getString(R.string.dialog_button_ok), 
                    null, 
                    null,
                    null);
            default:
                break;
            }
        }
        
        // In search mode the list keeps its current contents.
        if (!listView.isSearchMode())
            listView._mailList = MailCommands
                .listMessagesInFolder(listView._curMailbox);
        // resetList runs here only for a list that is GONE and now holds mail.
        if (listView.getVisibility() == View.GONE 
            && listView._mailList != null && listView._mailList.size() > 0)
            listView.resetList();
        // Clearing the task lets MailListRefreshListener start a new refresh later.
        listView._taskRefresh = null;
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
        // Code 4097 also ends the refresh indicator before reloading.
        case 4097:
            listView.finishRefresh(false);
            listView.reloadMailList();
            listView.resetList();
            break;
        case 4098:
            long id = (Long)tp.getData();
            listView.refreshMail(id);
            break;
        case 4103:
        case 4104:
            listView.reloadMailList();
            // The adapter is not notified while a popup is active; refreshMailList still runs.
            if (!PopupManager.getInstance().isActive())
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
