/*
 * Switch callback for the signature page: it stores the new state on the fragment's account
 * through setEnabled, then locks the text field when the switch is on and unlocks it when it is
 * off.
 */
package com.netease.mobimail.fragment;

import com.netease.mobimail.widget.OnSwitchChangedListener;

// Referenced classes of package com.netease.mobimail.fragment:
//            SignaturePrefFragment

class SignatureSwitchListener
    implements OnSwitchChangedListener
{

    final SignaturePrefFragment fragment;

    SignatureSwitchListener(SignaturePrefFragment signaturepreffragment)
    {
        fragment = signaturepreffragment;
    }

    @Override
    public void onCheckedChanged(boolean flag)
    {
        fragment.account.setEnabled(flag);
        fragment.setEditEnabled(flag);
    }
}
