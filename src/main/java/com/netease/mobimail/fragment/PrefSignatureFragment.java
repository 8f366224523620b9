/*
 * Edits an account's signature text and a switch stored through Account.setEnabled. While the
 * switch is on, the text box is disabled; while it is off, the box is editable and its text is
 * copied into the account when it loses focus. The account is re-read from the host
 * MailPreferenceExActivity on creation and on every onReInit.
 */
package com.netease.mobimail.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.netease.mobimail.R;
import com.netease.mobimail.activity.MailPreferenceExActivity;
import com.netease.mobimail.model.Account;
import com.netease.mobimail.util.ViewUtils;
import com.netease.mobimail.widget.OnSwitchChangedListener;
import com.netease.mobimail.widget.SwitchCtrl;

public class PrefSignatureFragment extends PrefBaseFragment {

    EditText mEtSignature;

    private SwitchCtrl mScSwitch;

    private ViewGroup mUseWebSign;

    Account mAccount;

	private MailPreferenceExActivity mActivity;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.pref_signature, container, false);
		// The host must be a MailPreferenceExActivity; the account it returns may be null, in
		// which case init leaves the fields at their layout defaults.
		mActivity = (MailPreferenceExActivity) inflater.getContext();
		mAccount = mActivity.getPrefStore();
        mEtSignature = (EditText) v.findViewById(R.id.pref_signature_edit);
        mScSwitch = (SwitchCtrl) v.findViewById(R.id.pref_signature_switch);
        mUseWebSign = (ViewGroup) v.findViewById(R.id.pref_signature_use_web);

        mScSwitch.setStateChangeListener(new SignatureSwitchListener(this));
        mEtSignature.setOnFocusChangeListener(new SignatureFocusListener(this));

        init(true);

        return v;
    }

    @Override
    public void onReInit(){
        init(false);
    }

    /**
     * Re-reads the account on each call and, if it is non-null, copies its signature and switch
     * state into the views.
     */
    public void init(boolean force){
		mAccount = mActivity.getPrefStore();
		if(mAccount != null){
			mEtSignature.setText(mAccount.getSignature());
	        boolean enabled = mAccount.isEnabled();

	        mScSwitch.setState(enabled);
	        setSignatureState(enabled);
		}
    }

	@Override
	public void onBeforeGoBack() {
		// Hides the soft keyboard before navigating back, so it does not stay open over the
		// previous page.
		ViewUtils.hideKeyboard(mActivity, getView());
	}

    final void setSignatureState(boolean showPreview) {
        if(showPreview){
            mEtSignature.setEnabled(false);
            // Focus is dropped only if the box held it. Because the box is disabled first, the
            // focus listener's save check fails on this path and the current text is not written
            // to the account.
            if(mEtSignature.isFocused()){
            	mEtSignature.setFocusable(false);
            	mEtSignature.clearFocus();
            }
        } else {
            mEtSignature.setEnabled(true);
            // Focusability is restored as well, since the other branch may have turned it off.
            mEtSignature.setFocusable(true);
            mEtSignature.setFocusableInTouchMode(true);
        }
    }

    static class SignatureSwitchListener implements OnSwitchChangedListener {
        final PrefSignatureFragment fragment;

        SignatureSwitchListener(PrefSignatureFragment fragment) {
            this.fragment = fragment;
        }

        @Override
        public void onCheckedChanged(boolean flag) {
            // Stored on the account, which the account page saves when the user goes back.
            if (fragment.mAccount != null) {
                fragment.mAccount.setEnabled(flag);
            }
            fragment.setSignatureState(flag);
        }
    }

    static class SignatureFocusListener implements View.OnFocusChangeListener {
        final PrefSignatureFragment fragment;

        SignatureFocusListener(PrefSignatureFragment fragment) {
            this.fragment = fragment;
        }

        @Override
        public void onFocusChange(View view, boolean flag) {
            // Saves only on focus loss, while the box is editable and an account exists.
            if (!flag && fragment.mAccount != null && fragment.mEtSignature.isEnabled()) {
                fragment.mAccount.setSignature(fragment.mEtSignature.getText().toString());
            }
        }
    }
}
