/*
 * Hides the clear button when the text field loses focus, and shows it on gaining focus only if
 * the field holds text.
 */
package com.netease.mobimail.widget;

import android.text.TextUtils;
import android.view.View;

class ClearButtonFocusListener implements View.OnFocusChangeListener
{
    final ClearButtonBinder binder;
    
    ClearButtonFocusListener(ClearButtonBinder binder)
    {
        this.binder = binder;
    }
    @Override
    public void onFocusChange(View v, boolean hasFocus)
    {
        if (!hasFocus)
        {
            binder.clearButton.setVisibility(View.INVISIBLE);
        }
        else
        {
            String text = binder.editText.getText().toString();
            // Empty text on gaining focus leaves the button's visibility as it was.
            if (!TextUtils.isEmpty(text))
                binder.clearButton.setVisibility(View.VISIBLE);
        }
    }
}
