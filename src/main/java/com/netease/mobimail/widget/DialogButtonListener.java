/*
 * Callback for a dialog button press, given the dialog and the button type.
 */
package com.netease.mobimail.widget;

import android.content.DialogInterface;

public interface DialogButtonListener
{
    public void onButtonClick(DialogInterface dialog, int buttonType);
}
