package com.netease.mobimail.fragment;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.netease.mobimail.util.ViewUtils;

/**
 * Opens this application's page in the market app so the user can score it.
 */
class ScoreClickListener implements View.OnClickListener {
    ScoreClickListener(PrefMainFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View view) {
        Intent intent = new Intent("android.intent.action.VIEW",
                Uri.parse("market://details?id=" + this.fragment.getActivity().getPackageName()));
        // Without a market app a dialog tells the user instead of the app crashing.
        try {
            this.fragment.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            ViewUtils.showSingleButtonDialog(this.fragment.getActivity(), false, "", "请安装应用市场后评分。", null);
        }
    }

    final PrefMainFragment fragment;
}
