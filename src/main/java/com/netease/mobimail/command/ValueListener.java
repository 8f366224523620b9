/*
 * Callback that hands over a single untyped value.
 */
package com.netease.mobimail.command;

public interface ValueListener {
    void onValue(Object value);
}
