/*
 * Task callback that shows update download progress and the final update result through
 * MailNotifier, and adds a network-error toast for code 4.
 */
package com.netease.mobimail.command;

import android.content.Context;
import android.widget.Toast;

import com.netease.mobimail.R;
import com.netease.mobimail.notification.MailNotifier;
import com.netease.mobimail.util.ViewUtils;

final class SettingsCallback implements TaskCallback {
    
    final Context context;
    
    SettingsCallback(Context context) {
        this.context = context;
    }

    @Override
    public void onComplete() {
    }

    @Override
    public void onUpdate(Object arg) {
        // The cast to Object[] is outside the try, so an argument that is not an array throws.
        // Only failures while reading or unboxing the first element are ignored; an Integer[]
        // passes the cast.
        Object[] vals = (Object[]) arg;
        try {
            int totalSize = ((Integer) vals[0]).intValue();
            MailNotifier.getInstance(context).updateUpdateProgress(totalSize);
        } catch (Exception ex) {
            // ignored
        }
    }

    @Override
    public void onResult(int op, Object arg) {
        // Success is shown only for op 0; every other code shows the failure result.
        MailNotifier.getInstance(context).showUpdateResult(
                0 == op);
        // error code 4 is reported as a network error
        if (4 == op) {
            ViewUtils.showToast(context, R.string.login_error_network, Toast.LENGTH_SHORT);
        }
    }
}
