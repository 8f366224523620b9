package com.netease.mobimail.fragment;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.netease.mobimail.R;
import com.netease.mobimail.command.MailCommands;
import com.netease.mobimail.model.ListItemState;
import com.netease.mobimail.widget.SpinnerProgressDialog;

import java.util.Calendar;

/**
 * Owns the About page views and the spinner shared with the update-check listener and callback.
 */
public class AboutFragment extends Fragment {
    private TextView versionText;
    private Button checkUpdateButton;
    private Button privacyButton;
    private TextView copyrightText;
    /**
     * Set by CheckUpdateClickListener while a check runs; UpdateCheckCallback dismisses it and
     * sets it back to null.
     */
    SpinnerProgressDialog updateDialog;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.pref_about, container, false);
        Context context = inflater.getContext();
        this.versionText = (TextView)view.findViewById(R.id.pref_about_current_version);
        this.checkUpdateButton = (Button)view.findViewById(R.id.pref_about_check_update);
        this.privacyButton = (Button)view.findViewById(R.id.pref_about_privacy_declaration);
        this.copyrightText = (TextView)view.findViewById(R.id.pref_about_copyright);
        this.versionText.setText("V2.0");
        this.copyrightText.setText(this.getResources().getString(R.string.pref_about_copyright) + Calendar.getInstance().get(1));
        PackageManager packageManager = inflater.getContext().getPackageManager();
        PackageInfo packageInfo = null;

        try {
            // Flags 0 asks only for basic package data, which is enough to read versionCode.
            packageInfo = packageManager.getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        // If the package lookup failed or no update info is stored, the update button gets no
        // click listener at all.
        if (packageInfo != null) {
            ListItemState updateInfo = MailCommands.loadUpdateInfo();
            if (updateInfo != null) {
                // Priority is compared as a version code: with priority 120 and an installed
                // versionCode of 100, the button reads "升级到" (upgrade to) plus the recipient text
                // and opens the upgrade; with priority 100 or less it runs a fresh check instead.
                if (updateInfo.getPriority() > packageInfo.versionCode) {
                    this.checkUpdateButton.setText("升级到" + updateInfo.getRecipient());
                    this.checkUpdateButton.setOnClickListener(new UpgradeClickListener(this, context, updateInfo));
                } else {
                    this.checkUpdateButton.setOnClickListener(new CheckUpdateClickListener(this, context));
                }
            }
        }

        this.privacyButton.setOnClickListener(new PrivacyClickListener(this, context));
        return view;
    }
}
