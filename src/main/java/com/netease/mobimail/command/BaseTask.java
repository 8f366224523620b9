package com.netease.mobimail.command;

import android.os.AsyncTask;
import android.os.Build;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

public abstract class BaseTask<Params, Progress, Result> extends AsyncTask<Params, Progress, Result> {
    private static final int CORE_COUNT = Runtime.getRuntime().availableProcessors();
    private static final Executor EXECUTOR = Executors.newFixedThreadPool(Math.max(CORE_COUNT, 3));

    public BaseTask() {
    }

    // Runs on the shared pool where executeOnExecutor is available. Every task takes Void params,
    // so an empty call passes the Void[] that the typed doInBackground overrides accept.
    public AsyncTask<Params, Progress, Result> start(Void... params) {
        return Build.VERSION.SDK_INT < 11?super.execute((Params[]) params):super.executeOnExecutor(EXECUTOR, (Params[]) params);
    }
}
