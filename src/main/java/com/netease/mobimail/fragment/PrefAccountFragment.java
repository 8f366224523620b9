/*
 * Shows an account's settings page: a signature row and a notification row whose subtitle sums up
 * the account's notification settings. Clicking either row asks the hosting
 * MailPreferenceExActivity to switch to another page. When results come back through onUpdate, the
 * subtitle is rebuilt if UPDATE_ITEM_NOTIFICATION_FOLDERS is among them, and the account is then
 * saved through AppSettings.
 */
package com.netease.mobimail.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.netease.mobimail.R;
import com.netease.mobimail.activity.MailPreferenceExActivity;
import com.netease.mobimail.settings.AppSettings;
import com.netease.mobimail.widget.SpinnerProgressDialog;
import com.netease.mobimail.widget.PrefDoubleLineItem;
import com.netease.mobimail.widget.PrefSingleLineItem;

import java.util.List;

public class PrefAccountFragment extends PrefBaseFragment {

    private PrefSingleLineItem mItemSignature;

    private PrefDoubleLineItem mItemNotification;

    private Button mBtnDelete;

    MailPreferenceExActivity mActivity;

    /**
     * Result key that PrefNotificationFragment adds whenever its master switch or a folder switch
     * changes.
     */
    public static final String UPDATE_ITEM_NOTIFICATION_FOLDERS = "notification_folders_update";

    private SpinnerProgressDialog mUpdateProgress;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.pref_account_config, container, false);
        // The inflater's context must be a MailPreferenceExActivity; any other host fails this
        // cast.
        mActivity = (MailPreferenceExActivity) inflater.getContext();
        mItemSignature = (PrefSingleLineItem) v.findViewById(R.id.pref_account_config_signature);
        mItemNotification = (PrefDoubleLineItem) v.findViewById(R.id.pref_account_config_notification);
        mBtnDelete = (Button) v.findViewById(R.id.pref_account_delete);
        // Runs after the views are looked up, since it writes into mItemNotification.
        refreshNotificationFolders();
        mItemSignature.setOnClickListener(new SignatureClickListener(this));
        mItemNotification.setOnClickListener(new NotificationClickListener(this));
        return v;
    }

    public void refreshNotificationFolders(){
        // Leaves the subtitle unchanged while the activity or its account is missing.
        if(mActivity == null){
            return;
        }
        if(mActivity.getPrefStore() == null){
            return;
        }
        String info = "";

            // Disabled notifications show a fixed text. Otherwise the getMailboxPath results of
            // the subscribed folder keys are joined with a separator, e.g. keys [a, b] give
            // getMailboxPath(a), separator, getMailboxPath(b). An empty list falls back to a
            // second fixed text.
            if(!mActivity.getPrefStore().isNotifyEnabled()){
                info = "已关闭";
            } else {
                List<String> folders = mActivity.getPrefStore().getSubscribedFolders();
                for(int i=0; i<folders.size(); i++){
                    if(i != 0){
                        info += "、";
                    }
                    info += mActivity.getPrefStore().getMailboxPath(folders.get(i));
                }
                if(TextUtils.isEmpty(info)){
                    info = "无提醒的文件夹";
                }
            }

        mItemNotification.setItemSubTitle(info);
    }

    @Override
    public void onUpdate(Bundle args){
        if(args.containsKey(UPDATE_ITEM_NOTIFICATION_FOLDERS)){
            refreshNotificationFolders();
        }
        // Saving runs on every update, even when the notification key is absent.
        AppSettings.saveAccount(mActivity.getPrefStore());
    }

    @Override
    public void onReInit(){
        refreshNotificationFolders();
    }

    static class SignatureClickListener implements View.OnClickListener {
        final PrefAccountFragment fragment;

        SignatureClickListener(PrefAccountFragment fragment) {
            this.fragment = fragment;
        }

        @Override
        public void onClick(View view) {
            fragment.mActivity.switchTo(1, 2, "签名");
        }
    }

    static class NotificationClickListener implements View.OnClickListener {
        final PrefAccountFragment fragment;

        NotificationClickListener(PrefAccountFragment fragment) {
            this.fragment = fragment;
        }

        @Override
        public void onClick(View view) {
            fragment.mActivity.switchTo(1, 3, "新邮件提醒");
        }
    }

}
