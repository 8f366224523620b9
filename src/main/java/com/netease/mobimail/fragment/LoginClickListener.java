/*
 * Sends a click on its view to the login fragment's doLogin, the same entry point the editor
 * action listener uses.
 */
package com.netease.mobimail.fragment;

import android.view.View;

class LoginClickListener
    implements android.view.View.OnClickListener
{

    final LoginFragment fragment;

    LoginClickListener(LoginFragment loginfragment)
    {
        super();
        fragment = loginfragment;
    }

    @Override
    public void onClick(View view)
    {
        fragment.doLogin();
    }
}
