/*
 * Shows a master notification switch and, below it, one switch row for each notifiable folder of
 * an Account. The account comes from the host activity, either MailPreferenceExActivity or
 * NotifyConfigActivity, matched by exact class. init removes the old rows, and initMailboxRemind
 * rebuilds them in a fixed order. Switch changes are written straight into the account and also
 * reported through addResult under PrefAccountFragment.UPDATE_ITEM_NOTIFICATION_FOLDERS.
 */
package com.netease.mobimail.fragment;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.netease.mobimail.R;
import com.netease.mobimail.activity.MailPreferenceExActivity;
import com.netease.mobimail.activity.NotifyConfigActivity;
import com.netease.mobimail.model.Account;
import com.netease.mobimail.model.Folder;
import com.netease.mobimail.model.FolderType;
import com.netease.mobimail.widget.OnSwitchChangedListener;
import com.netease.mobimail.widget.SwitchCtrl;

import java.util.ArrayList;
import java.util.List;

public class PrefNotificationFragment extends PrefBaseFragment {

    private TextView mTvFolders;

	private SwitchCtrl mScNotification;

	private LinearLayout mLLMailboxes;
	
	private LayoutInflater mInflater;

	private Context mContext;

    /**
     * Package-visible so the switch listeners can update it; init compares its identity with the
     * activity's store to decide whether to rebuild.
     */
    Account mAccount;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		mContext = inflater.getContext();
		// Compared by exact class, so a subclass of either activity matches neither branch. For
		// NotifyConfigActivity the account is not read here, so mAccount stays null and the rows
		// are built only by a later init call.
		if(mContext.getClass() == MailPreferenceExActivity.class){
		    mAccount = (((MailPreferenceExActivity)mContext).getPrefStore());
		} else if(mContext.getClass() == NotifyConfigActivity.class){
			NotifyConfigActivity activity = (NotifyConfigActivity)mContext;
		}

		mInflater = (LayoutInflater)getActivity().getSystemService(getActivity().LAYOUT_INFLATER_SERVICE);
		View view = inflater.inflate(R.layout.pref_notification, container, false);
		mTvFolders = (TextView) view.findViewById(R.id.pref_txt_notification_folders);
		mScNotification = (SwitchCtrl) view.findViewById(R.id.pref_notification_switch);


		mLLMailboxes = (LinearLayout) view.findViewById(R.id.pref_notification_folders);

		if(mAccount != null){
			init(true);
		}

		mScNotification.setStateChangeListener(new NotifySwitchListener(this));

		return view;
	}



	private void initMailboxRemind() {
		boolean enabled = mAccount.isNotifyEnabled();
		mScNotification.setState(enabled);
		setFoldersVisibility(enabled);

		// A missing subscription list is treated as empty, so every folder switch starts off.
		List<String> notificationFolders = mAccount.getSubscribedFolders();
		if(notificationFolders == null){
			notificationFolders = new ArrayList<String>();
		}
		// Rows come in a fixed order: the inbox, then each custom folder in mailbox-list order,
		// then the SUB_BOX and AD_BOX folders; a type with no folder adds no row.
		List<Folder> mails = mAccount.getMailboxes();
		//收件箱
		addMailbox(notificationFolders, findMaiboxByType(mails, FolderType.IN_BOX));
		// 自定义文件夹
		for(Folder ma : mails){
		    if(ma.getType() == FolderType.CUSTOM_BOX){
		        addMailbox(notificationFolders, ma);
            }
        }
		//订阅邮件
		addMailbox(notificationFolders, findMaiboxByType(mails, FolderType.SUB_BOX));
		//广告邮件
		addMailbox(notificationFolders, findMaiboxByType(mails, FolderType.AD_BOX));

		mLLMailboxes.setBackgroundResource(R.drawable.bg_pref_block);
		// Gives the last row the bottom background. When no folder row was added, getChildAt
		// returns null and nothing is set.
		View view = mLLMailboxes.getChildAt(mLLMailboxes.getChildCount() - 1);
		if(view != null){
			view.setBackgroundResource(R.drawable.bg_pref_item_bottom);
		}
	}

	/**
	 * Linear scan that returns the first folder of the given type, or null when none matches.
	 */
	private Folder findMaiboxByType(List<Folder> mails, FolderType type){
		for(Folder ma : mails){
			if(type == ma.getType()){
				return ma;
			}
		}
		return null;
	}

	private void addMailbox(List<String> notificationFolders, Folder ma){
 		if(ma == null){
			return;
		} else {
            // Inflated without a parent, then appended to mLLMailboxes at the end of this method.
            View view = mInflater.inflate(R.layout.pref_notification_item, null);
            TextView tv = (TextView) view.findViewById(R.id.pref_notification_item_folderName);
            SwitchCtrl sc = (SwitchCtrl) view.findViewById(R.id.pref_notification_item_switch);

            tv.setText(ma.getDisplayName());
            tv.setTextColor(Color.rgb(0, 0, 0));

            // A folder's switch is on when its key is in the subscription list.
            sc.setState(notificationFolders.contains(ma.getKey()));
            sc.setStateChangeListener(new FolderSwitchListener(this, ma));

            mLLMailboxes.addView(view);
		}
	}

    @Override
    public void onReInit(){
        init(false);
    }

    public void init(boolean force){
        if(mContext.getClass() == MailPreferenceExActivity.class){
            MailPreferenceExActivity activity = (MailPreferenceExActivity)mContext;
            // Reference comparison: with force false, the rows are rebuilt only when the activity
            // now holds a different Account object. NotifyConfigActivity always reloads.
            if(force || mAccount != activity.getPrefStore()){
                mAccount = ((MailPreferenceExActivity)mContext).getPrefStore();
            } else {
                return;
            }
        } else if(mContext.getClass() == NotifyConfigActivity.class){
            mAccount = ((NotifyConfigActivity)mContext).getPrefStore();
        }
        // Old rows are removed first, so a rebuild does not append duplicates.
        mLLMailboxes.removeAllViews();
        initMailboxRemind();
    }

	final void setFoldersVisibility(boolean show) {
	    // GONE rather than INVISIBLE, so the hidden folder list takes no space in the layout.
	    if (!show) {
	        mTvFolders.setVisibility(View.GONE);
	        mLLMailboxes.setVisibility(View.GONE);
	    } else {
	        mTvFolders.setVisibility(View.VISIBLE);
	        mLLMailboxes.setVisibility(View.VISIBLE);
	    }
    }

    static class NotifySwitchListener implements OnSwitchChangedListener {
        final PrefNotificationFragment fragment;

        NotifySwitchListener(PrefNotificationFragment fragment) {
            this.fragment = fragment;
        }

        @Override
        public void onCheckedChanged(boolean flag) {
            // The folder list is hidden while notifications are off; this listener does not touch
            // any folder subscriptions.
            fragment.mAccount.setNotifyEnabled(flag);
            fragment.setFoldersVisibility(flag);
            fragment.addResult(PrefAccountFragment.UPDATE_ITEM_NOTIFICATION_FOLDERS, true);
        }
    }

    static class FolderSwitchListener implements OnSwitchChangedListener {
        final PrefNotificationFragment fragment;
        final Folder folder;

        FolderSwitchListener(PrefNotificationFragment fragment, Folder folder) {
            this.fragment = fragment;
            this.folder = folder;
        }

        @Override
        public void onCheckedChanged(boolean flag) {
            if (flag) {
                // Subscriptions are keyed by Folder.getKey, the same key addMailbox checks to set
                // the switch state.
                fragment.mAccount.subscribeFolder(folder.getKey());
            } else {
                fragment.mAccount.unsubscribeFolder(folder.getKey());
            }
            fragment.addResult(PrefAccountFragment.UPDATE_ITEM_NOTIFICATION_FOLDERS, true);
        }
    }
}
