/*
 * Click handler for the add-account entry that PrefMainFragment builds. Without a
 * MailPreferenceActivity it launches AddAccountActivity as a separate screen. With one, it titles
 * the page with the pref_account_add string and switches to page 2 of group 0 inside the same
 * activity.
 */
package com.netease.mobimail.fragment;

import android.content.Intent;
import android.view.View;

import com.netease.mobimail.activity.AddAccountActivity;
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
        if (fragment.activity == null)
        {
            // MailPreferenceExActivity has no login page of its own.
            fragment.startActivity(new Intent(fragment.getActivity(), AddAccountActivity.class));
            return;
        }
        fragment.activity.setTitle(fragment.getString(R.string.pref_account_add), true);
        fragment.activity.switchPage(0, 2);
    }
}
