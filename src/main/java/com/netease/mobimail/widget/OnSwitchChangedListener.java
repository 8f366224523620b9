/*
 * Callback that receives a switch's new checked state after it toggles.
 */
package com.netease.mobimail.widget;

public interface OnSwitchChangedListener
{
    public void onCheckedChanged(boolean checked);
}
