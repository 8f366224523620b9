package com.netease.mobimail.widget;

import android.view.GestureDetector;
import android.view.MotionEvent;

import com.netease.mobimail.activity.MailComposeActivity;
import com.netease.mobimail.command.MailCommands;
import com.netease.mobimail.model.FolderType;

/**
 * Gestures of one mail row, handed on by the list: a tap opens the mail (a draft opens in the
 * editor) or, in select mode, toggles its check; a long press enters select mode with it checked.
 */
class ItemTouchListener extends GestureDetector.SimpleOnGestureListener
{
    final MailListItemCtrl ctrl;
    
    ItemTouchListener(MailListItemCtrl ctrl)
    {
        this.ctrl = ctrl;
    }
    
    @Override
    public boolean onSingleTapUp(MotionEvent e)
    {
        MailListView listView = ctrl.getListView();
        if (listView.isSelectMode())
        {
            ctrl.toggleCheck();
            return true;
        }
        // A tap on the operations view is handled by the row's touch-up.
        if (!ctrl.isContentVisible() || ctrl.getMailAbs() == null)
            return false;
        
        long mailId = ctrl.getMailId().longValue();
        String key = listView.getCurMailboxKey();
        if (!"flaged".equals(key)
                && MailCommands.getCurrentAccount().getMailboxType(key) == FolderType.DRAFT_BOX)
        {
            MailComposeActivity.startEditDraft(ctrl.activity, mailId);
        }
        else
        {
            ctrl.activity.showMailDetail(mailId, key, true);
        }
        return true;
    }
    
    @Override
    public void onLongPress(MotionEvent e)
    {
        if (!ctrl.getListView().isSelectMode() && ctrl.isContentVisible() && ctrl.getMailAbs() != null)
            ctrl.changeSelectMode(false);
    }
}
