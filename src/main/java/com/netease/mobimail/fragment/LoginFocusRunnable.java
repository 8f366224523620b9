/*
 * Runnable that gives LoginFragment's email field focus and then shows the soft keyboard for it,
 * using the fragment's context.
 */
package com.netease.mobimail.fragment;

import com.netease.mobimail.util.ViewUtils;

// Referenced classes of package com.netease.mobimail.fragment:
//            LoginFragment

class LoginFocusRunnable
    implements Runnable
{

    final LoginFragment fragment;

    LoginFocusRunnable(LoginFragment loginfragment)
    {
        fragment = loginfragment;
    }

    @Override
    public void run()
    {
        fragment.emailEditor.requestFocus();
        ViewUtils.showKeyboard(fragment.context, fragment.emailEditor);
    }
}
