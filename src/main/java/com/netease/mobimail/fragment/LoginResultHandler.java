/*
 * Turns the result of a login task into UI. On success it makes the new account current, queues a
 * mailbox refresh and relaunches the mail center. On failure it shows a toast or dialog chosen by
 * result code and sends the user back to the email field. Both onComplete and onResult hide the
 * loading indicator, and onResult does nothing once the hosting activity is gone or finishing.
 */
package com.netease.mobimail.fragment;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;
import android.widget.Toast;

import com.netease.mobimail.R;
import com.netease.mobimail.activity.MailCenterActivity;
import com.netease.mobimail.command.MailCommands;
import com.netease.mobimail.command.TaskCallback;
import com.netease.mobimail.util.ViewUtils;

class LoginResultHandler implements TaskCallback {
    final LoginFragment loginFragment;

    LoginResultHandler(LoginFragment loginFragment) {
        this.loginFragment = loginFragment;
    }

    @Override
    public void onUpdate(Object data) {
    }

    @Override
    public void onComplete() {
        loginFragment.setLoadingVisible(false);
    }

    @Override
    public void onResult(int resultNo, Object result) {
        Log.i("LoginFragment", "Login onDone: " + resultNo);
        // Checked before any UI work, because a result can arrive after the fragment is detached
        // or while its activity is closing.
        if (loginFragment.getActivity() == null || loginFragment.getActivity().isFinishing())
            return;
        loginFragment.setLoadingVisible(false);
        switch(resultNo) {
            case 0:
                Log.i("LoginFragment", "Login success");
                // The new account becomes the current one before its mailbox refresh is queued;
                // no callback is wanted for the refresh.
                MailCommands.switchAccount(loginFragment.email);
                MailCommands.refreshFolder(loginFragment.email, (TaskCallback) null);
                // Any existing mail center instance is finished before a new one starts. The cast
                // below requires the fragment's context to be an Activity.
                if(MailCenterActivity.getInstance() != null)
                    MailCenterActivity.getInstance().finish();
                loginFragment.startActivity(new Intent(loginFragment.context, com.netease.mobimail.activity.MailCenterActivity.class));
                ((Activity)loginFragment.context).finish();
                return;

            case 4:
                ViewUtils.showToast(loginFragment.context, R.string.login_error_network, Toast.LENGTH_SHORT);
                return;

            case 31:
                ViewUtils.showToast(loginFragment.context, R.string.login_error_timeout, Toast.LENGTH_SHORT);
                return;

            case 33:
                ViewUtils.showAlertDialog(loginFragment.context, null, loginFragment.getString(R.string.login_error_other_account), loginFragment.getString(R.string.dialog_button_ok), null, null, null);
                loginFragment.emailEditor.requestFocus();
                return;
        }
        // Only codes the switch did not return on reach this point. Code 9 gets a dialog and every
        // other code gets a toast. Both use the login_error_auth_fail text and raise the keyboard
        // on the email field.
        if(resultNo == 9) {
            ViewUtils.showAlertDialog(loginFragment.context, null, loginFragment.getString(R.string.login_error_auth_fail), loginFragment.getString(R.string.dialog_button_ok), null, null, null);
            loginFragment.emailEditor.requestFocus();
            ViewUtils.showKeyboard(loginFragment.context, loginFragment.emailEditor);
            return;
        } else {
            ViewUtils.showToast(loginFragment.context, R.string.login_error_auth_fail, Toast.LENGTH_SHORT);
            ViewUtils.showKeyboard(loginFragment.context, loginFragment.emailEditor);
            return;
        }
    }
}
