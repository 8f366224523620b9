/*
 * Signature page for the preference activity's account, with an edit field for the signature text
 * and a switch whose on state locks that field. onCreateView binds the views and listeners, then
 * refresh loads the account's signature and switch state. The focus listener saves the text when
 * the field is left, and the switch listener writes the switch state back to the account. refresh
 * ignores its argument and always reloads from activity.getAccount().
 */
package com.netease.mobimail.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.netease.mobimail.R;
import com.netease.mobimail.activity.MailPreferenceActivity;
import com.netease.mobimail.model.Account;
import com.netease.mobimail.widget.SwitchCtrl;

public class SignaturePrefFragment
    extends Fragment
{

    Account account;
    private MailPreferenceActivity activity;
    private boolean created;
    EditText signatureEdit;
    private SwitchCtrl signatureSwitch;
    private ViewGroup signatureWebGroup;

    public SignaturePrefFragment()
    {
        created = false;
    }

    // When the switch is on, the signature text field is locked
    void setEditEnabled(boolean flag)
    {
        if (flag)
        {
            // The field is disabled before focus is cleared, so the focus loss this causes does
            // not save anything through SignatureFocusListener.
            signatureEdit.setEnabled(false);
            if (signatureEdit.isFocused())
            {
                // setFocusable(false) comes before clearFocus so the field cannot take focus
                // straight back when it is cleared.
                signatureEdit.setFocusable(false);
                signatureEdit.clearFocus();
            }
        } else
        {
            signatureEdit.setEnabled(true);
            // Both focus flags are restored here, undoing setFocusable(false) from the locked
            // branch.
            signatureEdit.setFocusable(true);
            signatureEdit.setFocusableInTouchMode(true);
        }
    }

    @Override
    public View onCreateView(LayoutInflater layoutinflater, ViewGroup viewgroup, Bundle bundle)
    {
        View view = layoutinflater.inflate(R.layout.pref_signature, viewgroup, false);
        activity = (MailPreferenceActivity)layoutinflater.getContext();
        account = activity.getAccount();
        signatureEdit = (EditText)view.findViewById(R.id.pref_signature_edit);
        signatureSwitch = (SwitchCtrl)view.findViewById(R.id.pref_signature_switch);
        signatureWebGroup = (ViewGroup)view.findViewById(R.id.pref_signature_use_web);
        signatureSwitch.setStateChangeListener(new SignatureSwitchListener(this));
        signatureEdit.setOnFocusChangeListener(new SignatureFocusListener(this));
        refresh(true);
        created = true;
        return view;
    }

    public boolean isCreated()
    {
        return created;
    }

    public void refresh(boolean flag)
    {
        account = activity.getAccount();
        // With no account, the fields keep whatever they already show.
        if (account == null)
            return;
        // setText replaces any unsaved typing with the stored signature.
        signatureEdit.setText(account.getSignature());
        boolean enabled = account.isEnabled();
        signatureSwitch.setState(enabled);
        setEditEnabled(enabled);
    }
}
