/*
 * Empties the bound text field when the clear button is clicked; bind must already have set the
 * binder's EditText.
 */
package com.netease.mobimail.widget;

import android.view.View;

class ClearTextClickListener implements View.OnClickListener
{
    final ClearButtonBinder binder;
    
    ClearTextClickListener(ClearButtonBinder binder)
    {
        this.binder = binder;
    }
    
    
    @Override
    public void onClick(View v)
    {
        binder.editText.setText("");
    }
}
