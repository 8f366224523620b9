/*
 * Sender-name page for the preference activity's account. onCreateView shows the primary address's
 * stored name in an edit field, and saveSender later writes the typed name back to that address.
 * The account is read once at creation, so saveSender writes to that same object even if the
 * activity's account changes afterwards.
 */
package com.netease.mobimail.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.netease.mobimail.R;
import com.netease.mobimail.activity.MailPreferenceActivity;
import com.netease.mobimail.model.Account;

public class SenderPrefFragment
    extends Fragment
{

    private Account account;
    private MailPreferenceActivity activity;
    private EditText senderEdit;

    public SenderPrefFragment()
    {
    }

    @Override
    public View onCreateView(LayoutInflater layoutinflater, ViewGroup viewgroup, Bundle bundle)
    {
        View view = layoutinflater.inflate(R.layout.pref_sender, viewgroup, false);
        activity = (MailPreferenceActivity)layoutinflater.getContext();
        senderEdit = (EditText)view.findViewById(R.id.pref_sender_edit);
        senderEdit.setHint(getResources().getString(R.string.pref_sender_name_hint));
        account = activity.getAccount();
        // With no account or no stored name, the field stays empty and shows only the hint.
        if (account != null)
        {
            String s = account.getPrimaryAddress().getName();
            if (!TextUtils.isEmpty(s))
                senderEdit.setText(s);
        }
        return view;
    }

    // Returns true when the entered name is empty and nothing was saved
    public boolean saveSender()
    {
        // The text is not trimmed, so a name made only of spaces counts as non-empty and is saved
        // as typed.
        String s = senderEdit.getText().toString();
        if (TextUtils.isEmpty(s))
            return true;
        if (account != null)
            account.getPrimaryAddress().setName(s);
        return false;
    }
}
