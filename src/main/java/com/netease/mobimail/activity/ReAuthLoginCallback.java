/*
 * Reports the outcome of a login from ReAuthActivity. Loading stops first, success closes the
 * screen, and each listed error code shows its own toast or dialog.
 */
package com.netease.mobimail.activity;

import android.util.Log;
import android.widget.Toast;

import com.netease.mobimail.R;
import com.netease.mobimail.command.TaskCallback;
import com.netease.mobimail.util.ViewUtils;

class ReAuthLoginCallback implements TaskCallback {
  final ReAuthActivity activity;
  
  ReAuthLoginCallback(ReAuthActivity activity) {
    this.activity = activity;
  }
  
  @Override
  public void onUpdate(Object value) {
  }

  @Override
  public void onResult(int errCode, Object data) {
    Log.i("ReAuthActivity", "Login onDone: " + errCode);
    activity.setLoading(false);
    switch(errCode) {
    case 0:
      Log.i("ReAuthActivity", "Login success");
      activity.finish();
      break;
    // Code 4 shows the network error toast, 9 shows the auth-failure alert that refocuses the
    // input on dismiss, and 31 shows the timeout toast.
    case 4:
      ViewUtils.showToast(activity,
          R.string.login_error_network, Toast.LENGTH_SHORT);
      break;
    case 9:
      ViewUtils.showAlertDialog(activity, null, activity.getString(R.string.login_error_auth_fail),
          activity.getString(R.string.dialog_button_ok), null, null, null).setOnDismissListener(activity.dismissListener);
      break;
    case 31:
      ViewUtils.showToast(activity, R.string.login_error_timeout, Toast.LENGTH_SHORT);
      break;
    // Any other code shows the auth-failure toast and opens the keyboard on the password field.
    default:
      ViewUtils.showToast(activity,
          R.string.login_error_auth_fail, Toast.LENGTH_SHORT);
      ViewUtils.showKeyboard(activity, activity.passwordEdit);
      break;
    }
  }
  
  @Override
  public void onComplete() {
    activity.setLoading(false);
    activity.focusInput();
  }
  
}
