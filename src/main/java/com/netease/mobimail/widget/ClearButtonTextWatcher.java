package com.netease.mobimail.widget;

import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;

/**
 * Shows the clear button while the focused field holds text and hides it once the field is empty.
 */
class ClearButtonTextWatcher implements TextWatcher
{
    final ClearButtonBinder binder;
    
    ClearButtonTextWatcher(ClearButtonBinder binder)
    {
        this.binder = binder;
    }
    
    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after)
    {
    }
    
    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count)
    {
    }
    
    @Override
    public void afterTextChanged(Editable s)
    {
        if (TextUtils.isEmpty(s))
            binder.clearButton.setVisibility(View.INVISIBLE);
        else if (binder.editText.hasFocus())
            binder.clearButton.setVisibility(View.VISIBLE);
    }
}
