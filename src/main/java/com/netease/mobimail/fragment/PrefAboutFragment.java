package com.netease.mobimail.fragment;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.netease.mobimail.R;
import com.netease.mobimail.settings.AppSettings;
import com.netease.mobimail.data.model.AppUpdateInfo;
import com.netease.mobimail.widget.LoadingDialog;

import java.util.Calendar;

public class PrefAboutFragment extends PrefBaseFragment{
    private TextView mTvVersion;

    private TextView mTvCopyRight;

    private Button mBtnCheckUpdate;

    private Button mBtnPrivacyDeclaration;

    LoadingDialog mUpdateProgress;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.pref_about, container, false);
        Context context = inflater.getContext();

        mTvVersion = (TextView) v.findViewById(R.id.pref_about_current_version);
        mBtnCheckUpdate = (Button) v.findViewById(R.id.pref_about_check_update);
        mBtnPrivacyDeclaration = (Button) v.findViewById(R.id.pref_about_privacy_declaration);
        mTvCopyRight = (TextView) v.findViewById(R.id.pref_about_copyright);

        String str = getResources().getString(R.string.pref_about_copyright);
        Calendar c = Calendar.getInstance();
        str = str+(c.get(Calendar.YEAR));
        mTvCopyRight.setText(str);

        int currentVersion = 0;
        PackageManager pm = inflater.getContext().getPackageManager();
        PackageInfo pi = null;
        try {
            pi = pm.getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e1) {
            e1.printStackTrace();
        }
        // If package info cannot be read, the version text stays empty and the update button gets
        // no click listener.
        if(pi != null) {
            currentVersion = pi.versionCode;
            mTvVersion.setText(getVersionName(pi.versionName));
            AppUpdateInfo info = AppSettings.getAppUpdateInfo();
            if(info != null){
                // Only a strictly higher stored version code turns the button into an upgrade
                // button. Equal or lower codes fall back to a manual check. With no stored update
                // info, neither listener is set.
                if(info.getVersionCode()>currentVersion){
                    mBtnCheckUpdate.setText("升级到" + info.getVersionName());
                    mBtnCheckUpdate.setOnClickListener(new UpdateNowListener(this, context, info));
                } else {
                    mBtnCheckUpdate.setOnClickListener(new CheckUpdateListener(this, context));
                }
            }
        }

        mBtnPrivacyDeclaration.setOnClickListener(new PrivacyClickListener(this, context));
        return v;
    }

    /**
     * Keeps everything before the last dot, so "3.5.2" becomes "V3.5". The name must contain a
     * dot, or substring throws.
     */
    private String getVersionName(String version) {
        return "V"+version.substring(0, version.lastIndexOf("."));
    }

}
