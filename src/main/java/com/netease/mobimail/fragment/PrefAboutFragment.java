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
import android.widget.Toast;

import com.netease.mobimail.R;
import com.netease.mobimail.settings.AppSettings;
import com.netease.mobimail.command.MailCommands;
import com.netease.mobimail.command.ValueListener;
import com.netease.mobimail.model.ListItemState;
import com.netease.mobimail.util.ViewUtils;
import com.netease.mobimail.widget.SpinnerProgressDialog;

import java.util.Calendar;

public class PrefAboutFragment extends PrefBaseFragment{
    private TextView mTvVersion;

    private TextView mTvCopyRight;

    private Button mBtnCheckUpdate;

    private Button mBtnPrivacyDeclaration;

    /**
     * Package-visible so CheckUpdateListener can set it on click and dismiss and null it when the
     * result arrives; it is null while no check is running.
     */
    SpinnerProgressDialog mUpdateProgress;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.pref_about, container, false);
        Context context = inflater.getContext();

        mTvVersion = (TextView) v.findViewById(R.id.pref_about_current_version);
        mBtnCheckUpdate = (Button) v.findViewById(R.id.pref_about_check_update);
        mBtnPrivacyDeclaration = (Button) v.findViewById(R.id.pref_about_privacy_declaration);
        mTvCopyRight = (TextView) v.findViewById(R.id.pref_about_copyright);

        // The current calendar year is appended directly, with no separator added, so the resource
        // text has to supply any spacing before it.
        String str = getResources().getString(R.string.pref_about_copyright);
        Calendar c = Calendar.getInstance();
        str = str+(c.get(Calendar.YEAR));
        mTvCopyRight.setText(str);

        int currentVersion = 0;
        PackageManager pm = inflater.getContext().getPackageManager();
        PackageInfo pi = null;
        // A lookup failure only prints the stack trace; pi then stays null, and the version text
        // and update button listeners are left unset.
        try {
            pi = pm.getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e1) {
            e1.printStackTrace();
        }
        if(pi != null) {
            currentVersion = pi.versionCode;
            mTvVersion.setText(getVersionName(pi.versionName));
            ListItemState info = AppSettings.getAppUpdateInfo();
            if(info != null){
                // An update is offered only when the stored getPriority value is strictly greater
                // than the installed versionCode; an equal or lower value falls back to a fresh
                // server check on click.
                if(info.getPriority()>currentVersion){
                    mBtnCheckUpdate.setText("升级到" + info.getRecipient());
                    mBtnCheckUpdate.setOnClickListener(new UpdateNowListener(this, context, info));
                } else {
                    mBtnCheckUpdate.setOnClickListener(new CheckUpdateListener(this, context));
                }
            }
        }

        mBtnPrivacyDeclaration.setOnClickListener(new PrivacyClickListener(this, context));
        return v;
    }

    private String getVersionName(String version) {
        // Keeps the text before the last dot and adds a V prefix, e.g. "3.2.1" becomes "V3.2" and
        // "5.0" becomes "V5".
        return "V"+version.substring(0, version.lastIndexOf("."));
    }

    /**
     * Downloads the update that the about page was built with.
     */
    static class UpdateNowListener implements View.OnClickListener {
        final Context context;
        final ListItemState info;

        UpdateNowListener(PrefAboutFragment fragment, Context context, ListItemState info) {
            this.context = context;
            this.info = info;
        }

        @Override
        public void onClick(View view) {
            // Passes the update info captured when the view was built, so update info stored after
            // that is not seen by this listener.
            MailCommands.checkAppUpdate(context, info);
        }
    }

    /**
     * Asks the update server with a spinner shown; a newer version opens the update dialog.
     */
    static class CheckUpdateListener implements View.OnClickListener, ValueListener {
        final PrefAboutFragment fragment;
        final Context context;

        CheckUpdateListener(PrefAboutFragment fragment, Context context) {
            this.fragment = fragment;
            this.context = context;
        }

        @Override
        public void onClick(View view) {
            // The dialog is stored on the fragment before the request starts, so that onValue can
            // find and dismiss it.
            fragment.mUpdateProgress = SpinnerProgressDialog.show(context, null, context.getString(R.string.update_wait), false);
            MailCommands.checkUpdate(this);
        }

        @Override
        public void onValue(Object value) {
            // Dismisses only a dialog that is still showing, then clears the field so the next
            // click starts from null.
            if (fragment.mUpdateProgress != null && fragment.mUpdateProgress.isShowing()) {
                fragment.mUpdateProgress.dismiss();
                fragment.mUpdateProgress = null;
            }
            // A non-null callback value is cast to ListItemState for the update dialog; a null
            // value shows the short toast instead.
            if (value != null) {
                MailCommands.showUpdateDialog(context, (ListItemState) value);
            } else {
                ViewUtils.showToast(context, R.string.update_current_version_newest, Toast.LENGTH_SHORT);
            }
        }
    }

}
