/*
 * When the signature field loses focus while it is still enabled, copies its text to the
 * fragment's account. Gaining focus, or losing it while the field is disabled, saves nothing.
 */
package com.netease.mobimail.fragment;

import android.view.View;

// Referenced classes of package com.netease.mobimail.fragment:
//            SignaturePrefFragment

class SignatureFocusListener
    implements android.view.View.OnFocusChangeListener
{

    final SignaturePrefFragment fragment;

    SignatureFocusListener(SignaturePrefFragment signaturepreffragment)
    {
        fragment = signaturepreffragment;
    }

    @Override
    public void onFocusChange(View view, boolean flag)
    {
        if (!flag && fragment.signatureEdit.isEnabled())
            fragment.account.setSignature(fragment.signatureEdit.getText().toString());
    }
}
