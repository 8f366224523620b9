/*
 * Notification settings for the preference activity's current account: a master switch and, below
 * it, one switch per folder showing whether that folder is subscribed. onCreateView binds the
 * views and calls refresh(true), which clears the folder container and rebuilds it through
 * populateFolders. Later calls to refresh(false) rebuild only when the activity's account has
 * changed. The listeners write back to the account, and setSectionVisible shows or hides the
 * folder section to match the master switch.
 */
package com.netease.mobimail.fragment;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.netease.mobimail.R;
import com.netease.mobimail.activity.MailPreferenceActivity;
import com.netease.mobimail.model.Account;
import com.netease.mobimail.model.Folder;
import com.netease.mobimail.model.FolderType;
import com.netease.mobimail.widget.SwitchCtrl;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class NotificationPrefFragment
    extends Fragment
{

    Account account;
    MailPreferenceActivity activity;
    /**
     * Set at the end of onCreateView; refresh needs the views bound there, so isCreated tells
     * whether it can be called yet.
     */
    private boolean created;
    private LinearLayout folderContainer;
    private TextView folderTitle;
    private LayoutInflater layoutInflater;
    private SwitchCtrl notifySwitch;

    public NotificationPrefFragment()
    {
        created = false;
    }

    /**
     * Adds one row for a folder, with its switch on when the subscribed-key list contains the
     * folder's key. A null folder adds nothing, which is how missing system folders are skipped.
     */
    private void addFolderItem(List list, Folder folder)
    {
        if (folder != null)
        {
            View view = layoutInflater.inflate(R.layout.pref_notification_item, null);
            TextView textview = (TextView)view.findViewById(R.id.pref_notification_item_folderName);
            SwitchCtrl switchctrl = (SwitchCtrl)view.findViewById(R.id.pref_notification_item_switch);
            textview.setText(folder.getDisplayName());
            textview.setTextColor(Color.rgb(0, 0, 0));
            // The state is set before the listener is attached, so loading the stored value cannot
            // reach the account through FolderSwitchListener.
            switchctrl.setState(list.contains(folder.getKey()));
            switchctrl.setStateChangeListener(new FolderSwitchListener(this, folder));
            folderContainer.addView(view);
        }
    }

    /**
     * Linear search that returns the first folder of the given type, or null when none matches or
     * the list is empty.
     */
    private Folder findFolderByType(List list, FolderType foldertype)
    {
        Iterator iterator = list.iterator();
        while (iterator.hasNext())
        {
            Folder folder = (Folder)iterator.next();
            if (foldertype == folder.getType())
                return folder;
        }
        return null;
    }

    private void populateFolders()
    {
        boolean flag = account.isNotifyEnabled();
        notifySwitch.setState(flag);
        setSectionVisible(flag);
        // A missing subscription list is treated as empty, so every folder switch starts off.
        List list = account.getSubscribedFolders();
        if (list == null)
            list = new ArrayList();
        List mailboxes = account.getMailboxes();
        // System folders come first, in fixed order: IN_BOX, SUB_BOX, AD_BOX and SPAM_BOX, each
        // added at most once.
        addFolderItem(list, findFolderByType(mailboxes, FolderType.IN_BOX));
        addFolderItem(list, findFolderByType(mailboxes, FolderType.SUB_BOX));
        addFolderItem(list, findFolderByType(mailboxes, FolderType.AD_BOX));
        addFolderItem(list, findFolderByType(mailboxes, FolderType.SPAM_BOX));
        // Custom folders follow the system ones; other types are skipped by passing null
        Folder folder;
        for (Iterator iterator = mailboxes.iterator(); iterator.hasNext(); addFolderItem(list, folder))
        {
            folder = (Folder)iterator.next();
            if (folder.getType() != FolderType.CUSTOM_BOX)
                folder = null;
        }

        // The container gets the block background and its last row gets the bottom-item
        // background; with no rows, only the block background is set.
        folderContainer.setBackgroundResource(R.drawable.bg_pref_block);
        if (folderContainer.getChildCount() > 0)
            folderContainer.getChildAt(-1 + folderContainer.getChildCount()).setBackgroundResource(R.drawable.bg_pref_item_bottom);
    }

    void setSectionVisible(boolean flag)
    {
        if (!flag)
        {
            // 8 is View.GONE and 0 is View.VISIBLE, so a hidden section takes no space.
            folderTitle.setVisibility(8);
            folderContainer.setVisibility(8);
        } else
        {
            folderTitle.setVisibility(0);
            folderContainer.setVisibility(0);
        }
    }

    @Override
    public View onCreateView(LayoutInflater layoutinflater, ViewGroup viewgroup, Bundle bundle)
    {
        // The inflater's context is cast to MailPreferenceActivity, so a host of any other type
        // throws ClassCastException here.
        activity = (MailPreferenceActivity)layoutinflater.getContext();
        account = activity.getAccount();
        layoutInflater = (LayoutInflater)getActivity().getSystemService("layout_inflater");
        View view = layoutinflater.inflate(R.layout.pref_notification, viewgroup, false);
        folderTitle = (TextView)view.findViewById(R.id.pref_txt_notification_folders);
        notifySwitch = (SwitchCtrl)view.findViewById(R.id.pref_notification_switch);
        folderContainer = (LinearLayout)view.findViewById(R.id.pref_notification_folders);
        // refresh(true) forces a full build and sets the master switch before its listener is
        // attached on the next line.
        refresh(true);
        notifySwitch.setStateChangeListener(new NotificationSwitchListener(this));
        created = true;
        return view;
    }

    public boolean isCreated()
    {
        return created;
    }

    /**
     * With true, the rows are always rebuilt. With false, they are rebuilt only when
     * activity.getAccount() returns a different object than the stored one, compared by reference.
     * removeAllViews runs before populateFolders so rows are not duplicated.
     */
    public void refresh(boolean flag)
    {
        if (flag || account != activity.getAccount())
        {
            account = activity.getAccount();
            folderContainer.removeAllViews();
            populateFolders();
        }
    }
}
