package com.netease.mobimail.command;

public interface ResultListener {
    void onResult(FetchResult result);

    void onProgressInfo(TaskProgress progress);
}
