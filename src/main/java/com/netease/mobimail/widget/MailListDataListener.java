/*
 * Reacts to mail task events for the mail list and drops any event whose account or folder differs
 * from what the list shows. Progress events either reload and redraw the whole list or refresh a
 * single mail by id. A final result may keep the footer loading on partial progress, show a
 * network toast, start re-authentication, or show an error dialog built from the sdcard_error
 * string. After that it refreshes the list if it is empty and resets the footer.
 */
package com.netease.mobimail.widget;

import android.widget.Toast;

import com.netease.mobimail.R;
import com.netease.mobimail.activity.ReAuthActivity;
import com.netease.mobimail.command.MailCommands;
import com.netease.mobimail.command.ResultListener;
import com.netease.mobimail.command.TaskProgress;
import com.netease.mobimail.model.Account;
import com.netease.mobimail.util.ViewUtils;

class MailListDataListener implements ResultListener
{
    final MailListView listView;
    
    MailListDataListener(MailListView listView)
    {
        this.listView = listView;
    }
    
    @Override
    public void onProgressInfo(TaskProgress tp)
    {
        // Events are ignored unless the account is the very object getCurrentAccount() returns and
        // the folder equals curMailbox.
        if (tp.getAccount() != MailCommands.getCurrentAccount()
            || !listView._curMailbox.equals(tp.getFolder()))
            return;
        
        // Codes 4097 and 4102 take the same full-reload path, while 4098 carries a mail id in
        // getData.
        switch (tp.getCode())
        {
        case 4097:
            listView.reloadMailList();
            listView._mailCenterActivity.refreshMailList();
            listView.notifyDataChanged();
            listView.updateFooter(0);
            break;
        case 4098:
            // The unboxing needs getData to be a non-null Long for this code.
            long id = (Long)tp.getData();
            listView.refreshMail(id);
            break;
        case 4102:
            listView.reloadMailList();
            listView._mailCenterActivity.refreshMailList();
            listView.notifyDataChanged();
            listView.updateFooter(0);
            break;
        }
    }
    
    
    @Override
    public void onResult(TaskProgress taskResult)
    {
        if (taskResult.getAccount() != MailCommands.getCurrentAccount()
            || !listView._curMailbox.equals(taskResult.getFolder()))
            return;
        Toast toast;
        
        int code = taskResult.getCode();
        
        switch(code)
        {
        case 0:
            // A partial result sets footer state 2 and returns before the empty-list check and
            // footer reset below; for example, progress 20 of 50 stops here.
            if (taskResult.getProgress() < taskResult.getTotal())
            {
                listView.updateFooter(2);
                return;
            }
            break;
        case 4:
            toast = Toast.makeText(listView._mailCenterActivity, "网络连接失败，请检查网络连接后重试", Toast.LENGTH_LONG);
            toast.show();
            break;
        case 9:
            Account account = MailCommands.getCurrentAccount();
            // Re-authentication starts only while a current account exists.
            if (account != null)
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
        // Results other than a partial success reach this step.
        if (listView._mailList.size() <= 0)
            listView.refreshList(false);
        listView.updateFooter(0); 
    }
    
}
