/*
 * Links an EditText and a Button so the button empties the field and shows or hides with focus and
 * text; the three listeners it attaches read both views back through this binder's fields.
 */
package com.netease.mobimail.widget;

import android.widget.Button;
import android.widget.EditText;

public class ClearButtonBinder
{
    EditText editText;
    Button clearButton;
    
    public void bind(EditText editText, Button clearButton)
    {
        this.editText = editText;
        this.clearButton = clearButton;
        
        attachListeners();
    }
    
    private void attachListeners()
    {
        editText.addTextChangedListener(new ClearButtonTextWatcher(this));
        editText.setOnFocusChangeListener(new ClearButtonFocusListener(this));
        clearButton.setOnClickListener(new ClearTextClickListener(this));
    }
}
