/*
 * Drives the mail list: each row is a MailListItemCtrl showing one MessageData from the
 * MailListView's mail list, with a sender or recipient label, status flags and a relative received
 * time. Besides binding rows, the adapter keeps state shared by the rows: every inflated row
 * control, the set of checked mails, the focused mail, the control being touched, and
 * slide-animation settings that getView applies while rows are rebound. setListView must be called
 * before the list asks for rows, because the count and the data come from the list view. The
 * context must be a MailCenterActivity, whose handler carries the deferred change notifications.
 */
package com.netease.mobimail.adapter;

import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;

import com.netease.mobimail.R;
import com.netease.mobimail.activity.MailCenterActivity;
import com.netease.mobimail.command.MailCommands;
import com.netease.mobimail.model.MailAddress;
import com.netease.mobimail.model.FolderType;
import com.netease.mobimail.model.MessageData;
import com.netease.mobimail.util.MailDateFormat;
import com.netease.mobimail.util.MailUtils;
import com.netease.mobimail.widget.MailListItemCtrl;
import com.netease.mobimail.widget.MailListView;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

/**
 * 邮件列表适配器
 * 
 * 
 */
public class MailListAdapter extends BaseAdapter {
    // 页面Activity
    private MailCenterActivity activity = null;
    // 列表控件
    private MailListView listView = null;
    // 布局创建器
    private LayoutInflater inflater = null;
    // 所有列表项
    private HashSet ctrls = new HashSet();
    // 被勾选的列表项
    private HashSet checked = new HashSet();
    // 列表项
    private MailListItemCtrl itemCtrl = null;
    // 被触摸的列表项
    private MailListItemCtrl touchedCtrl = null;
    // 列表是否正在动画
    private boolean animating = false;
    // 动画向上还是向下
    private boolean animUp;
    // 动画的起始位置
    private int animFromIndex;
    // 列表底部刷新控件
    private View footerView = null;
    // 处于激活状态的邮件
    private MessageData focusedMail;
    // 向上滑动的动画
    private Animation slideUpAnim;
    // 向下滑动的动画
    private Animation slideDownAnim;
    // 暂存的待处理邮件
    private MessageData pendingMail = null;
    
    /**
     * 构造函数
     * 
     * @param context 上下文
     */
    public MailListAdapter(Context context) {
        activity = (MailCenterActivity) context;
        inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        
        // 初始化动画
        slideUpAnim = AnimationUtils.loadAnimation(activity, R.anim.move_up);
        slideDownAnim = AnimationUtils.loadAnimation(activity, R.anim.move_down);
    }
    
    /**
     * 设置邮件列表控件
     * 
     * @param listView
     */
    public void setListView(MailListView listView) {
        this.listView = listView;
        // The footer is cached here so that getView and setSlideAnimation can animate it together
        // with the rows.
        footerView = this.listView.getFooterView();
    }
    
    public int getCount() {
        return listView.getMailCount();
    }
    
    public Object getItem(int position) {
        // Rows carry no adapter items; getView reads mails from listView.getMailList() by
        // position.
        return null;
    }
    
    public long getItemId(int position) {
        return 0;
    }
    
    /*
     * (non-Javadoc)
     * 
     * @see android.widget.Adapter#getView(int, android.view.View, android.view.ViewGroup)
     */
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.mail_center_list_item_ex, null);
            itemCtrl = (MailListItemCtrl) convertView;
            itemCtrl.findViews();
            itemCtrl.setListAdapter(this);
            
            // Every newly inflated control is remembered in ctrls, which the lookup and
            // bulk-update methods below iterate over.
            ctrls.add(itemCtrl);
        } else {
            itemCtrl = (MailListItemCtrl) convertView;
            // A recycled control is reset through setOpsVisible before it is bound to another
            // mail.
            itemCtrl.setOpsVisible(false, true);
        }
        
        // While animating upward, rows at or after animFromIndex slide up; while animating
        // downward, rows before it slide down. For example, with animFromIndex 3, moving up
        // animates rows 3, 4 and later, and moving down animates rows 0 to 2.
        if (animating) {
            if (animUp) {
                if (position >= animFromIndex) {
                    itemCtrl.startAnimation(slideUpAnim);
                    if (footerView != null) {
                        // The footer starts the slide only if it has no animation yet, so
                        // rebinding several rows does not restart it.
                        if (footerView.getAnimation() == null) {
                            footerView.startAnimation(slideUpAnim);
                        }
                    }
                }
            } else {
                if (position < animFromIndex) {
                    itemCtrl.startAnimation(slideDownAnim);
                }
            }
        } else {
            // Outside an animation, any animation left on a recycled row is cleared.
            itemCtrl.setAnimation(null);
        }
        
        MessageData mail = (MessageData) listView.getMailList().get(position);
        itemCtrl.bindItem(position, mail);
        
        // Only the row showing the focused mail, matched by ID, calls showOpsView.
        if (isFocusedMail(mail)) {
            itemCtrl.showOpsView();
        }
        
        // 刷新列表项
        itemCtrl.updateItem(mail.isFlagged(),
                !mail.isRead(),
                mail.isStarred(), 
                mail.isSigned(), 
                mail.isReplied(), 
                getFolderLabel(mail), 
                mail.getUid(), 
                mail.getMimeType(),
                MailDateFormat.formatRelativeTime(activity, mail.getReceivedDate()));
        return convertView;
    }

    private String getFolderLabel(MessageData mail) {
        String folderLabel;
        // Sent, outbox and draft folders label a row by its first recipient; any other folder type
        // labels it by the sender.
        FolderType curMailboxType = MailCommands.getCurrentAccount().getMailboxType(
                listView.getCurMailboxKey());
        if (curMailboxType == FolderType.SENT_BOX
                || curMailboxType == FolderType.OUT_BOX
                || curMailboxType == FolderType.DRAFT_BOX) {
            folderLabel = getRecipientLabel(mail);
        } else {
            folderLabel = getSenderLabel(mail);
        }
        return folderLabel;
    }
    
    public String getRecipientLabel(MessageData mail) {
        String displayedName = "";
        List toAddresses = mail.getToAddresses();
        // A missing first To address yields an empty label.
        if (toAddresses.size() < 1 || toAddresses.get(0) == null) {
            return displayedName;
        }
        
        MailAddress recipient = (MailAddress) toAddresses.get(0);
        // When the address equals the current account's own address, the localized "from myself"
        // string replaces the name.
        if (recipient.getMailAddress().equals(MailCommands.getCurrentAccount().getAddress())) {
            displayedName = MailUtils.getContext().getString(R.string.mailcenter_from_myself);
        } else {
            displayedName = recipient.getName();
        }
        return displayedName;
    }
    
    public String getSenderLabel(MessageData mail) {
        String displayedName = "";
        MailAddress sender = mail.getSender();
        // A message without a sender gets an empty label.
        if (sender != null) {
            if (sender.getMailAddress().equals(MailCommands.getCurrentAccount().getAddress())) {
                // 邮件发件人是自己，写上"我"
                displayedName = MailUtils.getContext().getString(R.string.mailcenter_from_myself);
            } else {
                displayedName = sender.getName();
            }
        }
        return displayedName;
    }
    
    /**
     * 调用展开列表项操作标题的方法
     * 
     * @param position 当前位置
     * @param animate 是否需要播放动画
     */
    public void updateOtherCtrls(int position, boolean animate) {
        // Calls setOpsVisible on every control except the one at position, passing the animate
        // flag through.
        Iterator it = ctrls.iterator();
        while (it.hasNext()) {
            MailListItemCtrl ctrl = (MailListItemCtrl) it.next();
            if (position != ctrl.getItemIndex()) {
                ctrl.setOpsVisible(animate, false);
            }
        }
    }
    
    public void clearFocusedMail(MessageData mail) {
        // Focus is cleared only when the given mail is a different object from the focused one;
        // passing the focused mail itself keeps it.
        if (focusedMail != mail) {
            focusedMail = null;
        }
    }
    
    public void setTouchedCtrl(MailListItemCtrl ctrl) {
        touchedCtrl = ctrl;
    }
    
    public MailListItemCtrl getTouchedCtrl() {
        return touchedCtrl;
    }
    
    /*
     * (non-Javadoc)
     * 
     * @see android.widget.BaseAdapter#notifyDataSetChanged()
     */
    public synchronized void notifyDataSetChanged() {
        // The real notification is posted to the front of the activity handler's queue and runs
        // later on that handler's thread, so the list has not seen the change when this method
        // returns.
        Handler handler = activity.getHandler();
        // 把刷新动作放在消息队列的前端，免得前面有其他消息，耽误刷新动作
        handler.postAtFrontOfQueue(new Runnable() {
            public void run() {
                MailListAdapter.super.notifyDataSetChanged();
            }
        });
    }
    
    public void setFocusedMail(MessageData mail) {
        focusedMail = mail;
    }
    
    public boolean isFocusedMail(MessageData mail) {
        // IDs are compared as long values, so two distinct MessageData objects for the same
        // message both count as focused.
        return focusedMail != null && mail != null && focusedMail.getId().longValue() == mail.getId().longValue();
    }
    
    public void addChecked(MessageData mail) {
        checked.add(mail);
    }
    
    public void removeChecked(Long conversationId) {
        Iterator it = checked.iterator();
        while (it.hasNext()) {
            MessageData mail = (MessageData) it.next();
            // Returning right after the removal avoids advancing the iterator over the modified
            // set, which would throw ConcurrentModificationException; only the first mail with
            // that ID is removed.
            if (mail.getId().longValue() == conversationId.longValue()) {
                checked.remove(mail);
                return;
            }
        }
    }
    
    public void clearChecked() {
        // Clearing the set alone would leave rows drawn as checked, so every known control is
        // unchecked too.
        checked.clear();
        // 同时取消所有列表项的勾选状态
        Iterator itr = ctrls.iterator();
        while (itr.hasNext()) {
            MailListItemCtrl ctrl = (MailListItemCtrl) itr.next();
            ctrl.setChecked(false);
        }
    }
    
    public boolean isChecked(Long conversationId) {
        Iterator it = checked.iterator();
        while (it.hasNext()) {
            MessageData mail = (MessageData) it.next();
            // Checks compare IDs, so the stored object need not be the caller's.
            if (mail.getId().longValue() == conversationId.longValue()) {
                return true;
            }
        }
        return false;
    }
    
    public int getCheckedCount() {
        return checked.size();
    }
    
    public void collectChecked(ArrayList outList) {
        // Nothing is collected outside select mode.
        if (listView.isSelectMode()) {
            Iterator it = checked.iterator();
            while (it.hasNext()) {
                MessageData conv = (MessageData) it.next();
                outList.add(conv);
            }
        }
    }
    
    public boolean allRead() {
        // Outside select mode the result is false; in select mode with nothing checked it is true,
        // since no checked mail is unread.
        if (listView.isSelectMode()) {
            Iterator it = checked.iterator();
            while (it.hasNext()) {
                MessageData mail = (MessageData) it.next();
                if (!mail.isRead()) {
                    return false;
                }
            }
            return true;
        }
        return false;
    }
    
    public boolean allFlagged() {
        // Follows the same rules as allRead, applied to the flagged state.
        if (listView.isSelectMode()) {
            Iterator it = checked.iterator();
            while (it.hasNext()) {
                MessageData mail = (MessageData) it.next();
                if (!mail.isFlagged()) {
                    return false;
                }
            }
            return true;
        }
        return false;
    }
    
    public boolean handleTouch(MotionEvent event, MailListItemCtrl ctrl) {
        boolean consumed = false;
        // ACTION_DOWN makes the given control the touched one and calls it with false. Later
        // events in the gesture go to that control with true, whichever control reports them.
        // Before any down event, events are not consumed.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            // 开始滑
            touchedCtrl = ctrl;
            consumed = touchedCtrl.handleTouch(event, false);
        } else {
            if (touchedCtrl != null) {
                // 正在滑或者已滑完
                consumed = touchedCtrl.handleTouch(event, true);
            }
        }
        return consumed;
    }
    
    public void refreshMail(long conversationId) {
        Iterator it = ctrls.iterator();
        while (it.hasNext()) {
            MailListItemCtrl item = (MailListItemCtrl) it.next();
            // Only shown controls holding that mail ID are redrawn, each reusing its own summary,
            // read and flag values.
            if (item.getMailId().longValue() == conversationId && item.isShown()) {
                // 刷新邮件列表项图标
                item.updateSummary(item.getSummary(), !item.getRead(), item.getFlaged());
            }
        }
    }
    
    public void setSlideAnimation(boolean animating, boolean up, int position) {
        this.animating = animating;
        animFromIndex = position;
        animUp = up;
        // Turning animation off also clears the footer's animation, which getView starts only
        // while animating upward.
        if (!animating) {
            footerView.setAnimation(null);
        }
    }
    
    public int getPosition(MessageData mail) {
        Iterator it = ctrls.iterator();
        while (it.hasNext()) {
            MailListItemCtrl ctrl = (MailListItemCtrl) it.next();
            // Matching is by object identity; a mail with no bound control gives -1.
            if (mail == ctrl.getMailAbs()) {
                return ctrl.getItemIndex();
            }
        }
        return -1;
    }
    
    public Long getFirstVisibleMailId() {
        Long mailId = null;
        int minPostion = 100000;
        Iterator it = ctrls.iterator();
        while (it.hasNext()) {
            MailListItemCtrl ctrl = (MailListItemCtrl) it.next();
            int position = ctrl.getItemIndex();
            // Picks the shown control with the lowest item index and skips index -1; if no control
            // qualifies, the result is null.
            if (ctrl.isShown() && position != -1 && minPostion > position) {
                mailId = ctrl.getMailId();
                minPostion = position;
            }
        }
        return mailId;
    }
    
    public void setPendingMail(MessageData mail) {
        pendingMail = mail;
    }
    
    public MessageData getPendingMail() {
        return pendingMail;
    }
    
    public MailListItemCtrl findCtrl(MessageData mail) {
        if (mail != null) {
            Iterator it = ctrls.iterator();
            while (it.hasNext()) {
                MailListItemCtrl ctrl = (MailListItemCtrl) it.next();
                // Matching is by object identity, as in getPosition; a null mail returns null
                // without searching.
                if (mail == ctrl.getMailAbs()) {
                    return ctrl;
                }
            }
        }
        return null;
    }
}
