package com.netease.mobimail.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;

/**
 * A page of MailPreferenceExActivity. A child page collects its changes with addResult; when the
 * user goes back, the activity hands getResult to the parent page's onUpdate.
 */
public class PrefBaseFragment extends Fragment {

    private String title;

    private Bundle result = new Bundle();

    private boolean created = false;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public Bundle getResult() {
        return result;
    }

    final void addResult(String key, boolean value) {
        result.putBoolean(key, value);
    }

    final void addResult(String key, int value) {
        result.putInt(key, value);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        created = true;
    }

    public boolean isCreated() {
        return created;
    }

    /** Takes the result of a child page when the user comes back from it. */
    public void onUpdate(Bundle args) {
    }

    /** Refreshes a page that is entered again. */
    public void onReInit() {
    }

    /** Runs before the user leaves this page for its parent. */
    public void onBeforeGoBack() {
    }
}
