/*
 * Asks UpdateChecker for update information in the background and hands the result, or null on
 * failure, to an optional ValueListener.
 */
package com.netease.mobimail.command;

import android.util.Log;

import com.netease.mobimail.net2.UpdateChecker;

final class CheckUpdateTask extends BaseTask<Void, Void, Object> {
    
    final ValueListener callback;
    
    CheckUpdateTask(ValueListener callback) {
        this.callback = callback;
    }

    @Override
    protected Object doInBackground(Void... params) {
        return checkUpdate(params);
    }

    protected Object checkUpdate(Void... params) {
        // Any exception is logged and mapped to null, so the listener cannot tell a failure from a
        // check that itself returned null.
        try {
            return UpdateChecker.getInstance().checkUpdate();
        } catch (Exception ex) {
            Log.w("UICommand", "check update failed: " + ex.getMessage());
            return null;
        }
    }

    @Override
    protected void onPostExecute(Object result) {
        if (callback != null) {
            callback.onValue(result);
        }
    }
}
