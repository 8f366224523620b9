package com.netease.mobimail.command;

import android.os.AsyncTask;
import android.os.Build;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

public abstract class BaseTask extends AsyncTask {
    private static final int CORE_COUNT = Runtime.getRuntime().availableProcessors();
    private static final Executor EXECUTOR = Executors.newFixedThreadPool(Math.max(CORE_COUNT, 3));

    public BaseTask() {
    }

    // Runs on the shared pool where executeOnExecutor is available.
    public AsyncTask start(Object... params) {
        return Build.VERSION.SDK_INT < 11?super.execute(params):super.executeOnExecutor(EXECUTOR, params);
    }
}
