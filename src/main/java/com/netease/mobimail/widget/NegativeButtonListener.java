/*
 * Turns a click on the dialog's negative button into a negativeListener callback with
 * AlertDialog.BUTTON2; if no listener is set, the click does nothing.
 */
package com.netease.mobimail.widget;

import android.app.AlertDialog;
import android.view.View;

class NegativeButtonListener implements View.OnClickListener
{
    final CustomAlertDialog owner;
    
    NegativeButtonListener(CustomAlertDialog owner)
    {
        this.owner = owner;
    }
    
    @Override
    public void onClick(View v)
    {
        if (owner.negativeListener != null)
            owner.negativeListener.onButtonClick(owner, AlertDialog.BUTTON2);
    }
}
