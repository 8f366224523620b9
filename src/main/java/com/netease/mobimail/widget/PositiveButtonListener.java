/*
 * Turns a click on the dialog's positive button into a positiveListener callback with
 * AlertDialog.BUTTON1; if no listener is set, the click does nothing.
 */
package com.netease.mobimail.widget;

import android.app.AlertDialog;
import android.view.View;

class PositiveButtonListener implements View.OnClickListener
{
    final CustomAlertDialog owner;
    
    PositiveButtonListener(CustomAlertDialog owner)
    {
        this.owner = owner;
    }
    
    @Override
    public void onClick(View v)
    {
        if (owner.positiveListener != null)
            owner.positiveListener.onButtonClick(owner, AlertDialog.BUTTON1);
    }
}
