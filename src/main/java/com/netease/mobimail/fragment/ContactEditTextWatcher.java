/*
 * Text watcher shared by all fields of ContactEditFragment; it toggles the save button after each
 * edit. A disabled button is enabled as soon as the edited field holds non-blank text. An enabled
 * button is re-checked only when the edited field becomes blank, and it stays enabled if any other
 * field still has text.
 */
package com.netease.mobimail.fragment;

import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.widget.Button;

// Referenced classes of package com.netease.mobimail.fragment:
//            ContactEditFragment

class ContactEditTextWatcher
    implements TextWatcher
{

    final ContactEditFragment fragment;

    ContactEditTextWatcher(ContactEditFragment contacteditfragment)
    {
        fragment = contacteditfragment;
    }

    @Override
    public void afterTextChanged(Editable editable)
    {
        if (!fragment.saveButton.isEnabled())
        {
            if (!TextUtils.isEmpty(editable.toString().trim()))
                fragment.saveButton.setEnabled(true);
        } else
        {
            // Example: with name "Ann" and one blank email row, clearing the name makes
            // isInputEmpty true, so save turns off.
            if (TextUtils.isEmpty(editable.toString().trim()))
            {
                Button button = fragment.saveButton;
                boolean flag = false;
                if (!fragment.isInputEmpty())
                    flag = true;
                button.setEnabled(flag);
                return;
            }
        }
    }

    @Override
    public void beforeTextChanged(CharSequence charsequence, int i, int j, int k)
    {
    }

    @Override
    public void onTextChanged(CharSequence charsequence, int i, int j, int k)
    {
    }
}
