/*
 * Account settings page inside MailPreferenceActivity: it binds buttons that switch to the
 * sender-name, signature and new-mail-notification subpages, and a delete-account button. It also
 * shows a one-line summary of the notification setting. The host activity is cast from the
 * inflater's context, and every listener reaches the account and the page switching through the
 * shared activity field. The waitDialog field is filled by DeleteAccountConfirmListener and
 * cleared by DeleteAccountCallback.
 */
package com.netease.mobimail.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.netease.mobimail.R;
import com.netease.mobimail.activity.MailPreferenceActivity;
import com.netease.mobimail.widget.SpinnerProgressDialog;

import java.util.List;

public class AccountConfigFragment extends Fragment {
    private Button signatureButton;
    private LinearLayout notificationLayout;
    private TextView notificationDescText;
    private Button deleteAccountButton;
    private Button senderNameButton;
    /**
     * Host activity shared with every listener on this page; it stays null until onCreateView
     * runs.
     */
    MailPreferenceActivity activity;
    SpinnerProgressDialog waitDialog;
    private boolean viewCreated = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.pref_account_config, container, false);
        // The fragment must be inflated inside a MailPreferenceActivity; any other host makes this
        // cast throw ClassCastException.
        this.activity = (MailPreferenceActivity)inflater.getContext();
        this.signatureButton = (Button)view.findViewById(R.id.pref_account_config_signature);
        this.notificationLayout = (LinearLayout)view.findViewById(R.id.pref_account_config_notification);
        this.notificationDescText = (TextView)view.findViewById(R.id.pref_account_config_notification_desp);
        this.deleteAccountButton = (Button)view.findViewById(R.id.pref_account_delete);
        this.senderNameButton = (Button)view.findViewById(R.id.pref_account_config_sendername);
        this.senderNameButton.setOnClickListener(new SenderNameClickListener(this));
        // Must run after notificationDescText is looked up, because it writes its text into that
        // view.
        this.updateNotificationDesc();
        this.signatureButton.setOnClickListener(new SignatureClickListener(this));
        this.notificationLayout.setOnClickListener(new NotifyClickListener(this));
        this.deleteAccountButton.setOnClickListener(new DeleteAccountClickListener(this));
        // Set last, so isViewCreated reports true only once every view is bound and every listener
        // is attached.
        this.viewCreated = true;
        return view;
    }

    public boolean isViewCreated() {
        return this.viewCreated;
    }

    /**
     * Builds the summary under the notification row. It does nothing while activity or its account
     * is null, which includes any call made before onCreateView.
     */
    public void updateNotificationDesc() {
        if (this.activity != null && this.activity.getAccount() != null) {
            String description;
            // When notification is off, the summary is "已关闭" (turned off), whatever folders are
            // subscribed.
            if (!this.activity.getAccount().isNotifyEnabled()) {
                description = "已关闭";
            } else {
                List folders = this.activity.getAccount().getSubscribedFolders();
                description = "";

                // Joins mailbox paths with the ideographic comma "、": folders A and B give
                // "pathA、pathB", and a single folder gives just its path.
                for(int i = 0; i < folders.size(); ++i) {
                    if (i != 0) {
                        description = description + "、";
                    }

                    String folder = (String)folders.get(i);
                    description = description + this.activity.getAccount().getMailboxPath(folder);
                }

                // An empty subscription list, or paths that are all empty, yields "无提醒的文件夹" (no
                // folders to notify) instead of a blank line.
                if (TextUtils.isEmpty(description)) {
                    description = "无提醒的文件夹";
                }
            }

            this.notificationDescText.setText(description);
        }
    }
}
