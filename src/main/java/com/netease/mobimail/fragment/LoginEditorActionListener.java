/*
 * Handles editor actions on the login form. Finishing the email field moves focus to the password
 * field, and finishing the password field starts login.
 */
package com.netease.mobimail.fragment;

import android.text.TextUtils;
import android.view.KeyEvent;
import android.widget.TextView;

import com.netease.mobimail.R;

class LoginEditorActionListener
    implements android.widget.TextView.OnEditorActionListener
{

    final LoginFragment fragment;

    LoginEditorActionListener(LoginFragment loginfragment)
    {
        super();
        fragment = loginfragment;
    }

    @Override
    public boolean onEditorAction(TextView textview, int i, KeyEvent keyevent)
    {
        boolean flag;
        flag = true;

        // Action 6 logs in from either field. Action 5, or action 0 with a key event in action 0
        // and key code 66 or 16, goes to the per-field handling. Any other action returns false,
        // so the event is not consumed.
        if (i == 6) {
            fragment.doLogin();

        } else if (i != 5 && (i != 0 || keyevent == null || keyevent.getAction() != 0 || keyevent.getKeyCode() != 66 && keyevent.getKeyCode() != 16)) {
            flag = false;
        } else {
            // An editor with any other id is consumed with no effect, since flag stays true.
            switch (textview.getId()) {
                case R.id.editor_email: {
                    String s = fragment.emailEditor.getText().toString();
                    // A bare user name with no @ gets the fixed domain suffix appended, e.g.
                    // "user" becomes "user@" plus that domain. Empty text, or text that already
                    // has an @, is left alone.
                    if (!TextUtils.isEmpty(s) && !s.contains("@")) {
                        String s1 = (new StringBuilder()).append(s).append("@163.com").toString();
                        fragment.emailEditor.setText(s1);
                    }
                    fragment.passwordEditor.requestFocus();
                    break;
                }
                case R.id.editor_password:
                    fragment.doLogin();
                    break;
            }
        }
        return flag;
    }
}
