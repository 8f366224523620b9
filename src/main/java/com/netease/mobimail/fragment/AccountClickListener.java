package com.netease.mobimail.fragment;

import android.view.View;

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
        fragment.activity.setCurrentAccount(account);
        fragment.activity.updateTitle(account.getAddress(), true);
        fragment.activity.switchPage(0, 1);
    }
}
