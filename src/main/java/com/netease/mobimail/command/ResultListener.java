/*
 * Receives a page fetch's final TaskProgress and the progress events that come before it.
 */
package com.netease.mobimail.command;

public interface ResultListener {
    void onResult(TaskProgress result);

    void onProgressInfo(TaskProgress progress);
}
