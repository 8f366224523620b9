/*
 * Receives progress messages, a result code with its payload, and a completion signal.
 */
package com.netease.mobimail.command;

public interface TaskCallback {
    void onUpdate(Object msg);

    void onResult(int code, Object result);

    void onComplete();
}
