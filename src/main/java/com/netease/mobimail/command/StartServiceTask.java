/*
 * Prepares the app in the background by calling DataManager.getInstance() and loading the mail
 * template into MailCommands.lastQuery, which ProcessMailContentTask puts before its viewport tag.
 * On the UI thread it reports 0 to the callback and then starts MobiMailService.
 */
package com.netease.mobimail.command;

import android.content.Context;

import com.netease.mobimail.data.DataManager;
import com.netease.mobimail.service.MobiMailService;
import com.netease.mobimail.util.ViewUtils;

final class StartServiceTask extends BaseTask {
    final TaskCallback callback;
    final Context context;

    StartServiceTask(TaskCallback callback, Context context) {
        this.callback = callback;
        this.context = context;
    }

    @Override
    protected Object doInBackground(Object[] params) {
        return this.initDeviceInfo((Void[])params);
    }

    @Override
    protected void onPostExecute(Object result) {
        this.deliverResult((Integer)result);
    }

    protected Integer initDeviceInfo(Void... params) {
        DataManager.getInstance();
        MailCommands.lastQuery = ViewUtils.loadMailTemplate();
        return Integer.valueOf(0);
    }

    protected void deliverResult(Integer result) {
        if(this.callback != null) {
            this.callback.onResult(result.intValue(), null);
        }

        // Started even when there is no callback.
        MobiMailService.start(this.context);
    }
}
