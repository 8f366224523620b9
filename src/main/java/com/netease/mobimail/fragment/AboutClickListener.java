/*
 * Click handler for the about entry of the settings home page. Without a MailPreferenceActivity it
 * casts the host to MailPreferenceExActivity and calls switchTo with a fixed title. Otherwise it
 * sets that same title on the activity and switches to page 5 of group 0.
 */
package com.netease.mobimail.fragment;

import android.view.View;

import com.netease.mobimail.activity.MailPreferenceExActivity;

// Referenced classes of package com.netease.mobimail.fragment:
//            PrefMainFragment

class AboutClickListener
    implements android.view.View.OnClickListener
{

    final PrefMainFragment fragment;

    AboutClickListener(PrefMainFragment prefmainfragment)
    {
        fragment = prefmainfragment;
    }

    @Override
    public void onClick(View view)
    {
        if (fragment.activity == null)
        {
            // On MailPreferenceExActivity the about page is page 4.
            ((MailPreferenceExActivity)fragment.getActivity()).switchTo(0, 4, "\u5173\u4e8e");
            return;
        }
        fragment.activity.setTitle("\u5173\u4e8e", true);
        fragment.activity.switchPage(0, 5);
    }
}
