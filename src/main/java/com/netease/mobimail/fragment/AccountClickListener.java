/*
 * Click handler for one account button on the settings home page, holding the account it was built
 * for. It hands that account to whichever preference host is active: setPrefStore on
 * MailPreferenceExActivity, or setAccount on MailPreferenceActivity. It then shows the account's
 * address as the title and opens page 1 of group 0.
 */
package com.netease.mobimail.fragment;

import android.view.View;

import com.netease.mobimail.activity.MailPreferenceExActivity;
import com.netease.mobimail.model.Account;

// Referenced classes of package com.netease.mobimail.fragment:
//            PrefMainFragment

class AccountClickListener
    implements android.view.View.OnClickListener
{

    final PrefMainFragment fragment;
    final Account account;

    AccountClickListener(PrefMainFragment prefmainfragment, Account selectedAccount)
    {
        fragment = prefmainfragment;
        account = selectedAccount;
    }

    @Override
    public void onClick(View view)
    {
        if (fragment.activity == null)
        {
            // On MailPreferenceExActivity the account page is page 1.
            MailPreferenceExActivity host = (MailPreferenceExActivity)fragment.getActivity();
            host.setPrefStore(account);
            host.switchTo(0, 1, account.getAddress());
            return;
        }
        // The account is stored before the page switch, so anything the switch triggers already
        // sees the new account.
        fragment.activity.setAccount(account);
        fragment.activity.setTitle(account.getAddress(), true);
        fragment.activity.switchPage(0, 1);
    }
}
