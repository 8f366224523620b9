package com.netease.mobimail.command;

public interface ResultListener {
    void onResult(TaskResult result);

    void onProgressInfo(TaskProgress progress);
}
