package com.netease.mobimail.fragment;

import android.view.View;

import com.netease.mobimail.R;

// Referenced classes of package com.netease.mobimail.fragment:
//            PrefMainFragment

class AddAccountClickListener
    implements android.view.View.OnClickListener
{

    final PrefMainFragment fragment;

    AddAccountClickListener(PrefMainFragment prefmainfragment)
    {
        fragment = prefmainfragment;
    }

    @Override
    public void onClick(View view)
    {
        fragment.activity.updateTitle(fragment.getString(R.string.pref_account_add), true);
        fragment.activity.switchPage(0, 2);
    }
}
