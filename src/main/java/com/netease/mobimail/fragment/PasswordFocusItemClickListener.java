/*
 * Moves focus to the password field whenever any item in the attached adapter view is picked,
 * whatever its position or id.
 */
package com.netease.mobimail.fragment;

import android.view.View;
import android.widget.AdapterView;

class PasswordFocusItemClickListener
    implements android.widget.AdapterView.OnItemClickListener
{

    final LoginFragment fragment;

    PasswordFocusItemClickListener(LoginFragment loginfragment)
    {
        super();
        fragment = loginfragment;
    }

    @Override
    public void onItemClick(AdapterView adapterview, View view, int i, long l)
    {
        fragment.passwordEditor.requestFocus();
    }
}
