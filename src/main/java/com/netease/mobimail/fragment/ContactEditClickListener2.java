/*
 * One click handler is shared by every button of the contact editor and dispatches on the view id.
 * The two add buttons append an empty email or phone row, the save button stores the contact, and
 * a row's delete button removes the row it is tagged with.
 */
package com.netease.mobimail.fragment;

import android.view.View;

import com.netease.mobimail.R;

// Referenced classes of package com.netease.mobimail.fragment:
//            ContactEditFragment

class ContactEditClickListener2
    implements android.view.View.OnClickListener
{

    final ContactEditFragment fragment;

    ContactEditClickListener2(ContactEditFragment contacteditfragment)
    {
        fragment = contacteditfragment;
    }

    @Override
    public void onClick(View view)
    {
        switch (view.getId())
        {
        case R.id.contact_edit_add_email_btn:
            fragment.addEmailRow();
            break;

        case R.id.contact_edit_add_phone_btn:
            fragment.addPhoneRow();
            break;

        case R.id.contact_edit_save_btn:
            fragment.saveContact();
            break;

        case R.id.delete_ibtn:
            // Disabling the button first stops a repeated tap from calling removeRow for a row
            // that is already detached from its parent.
            view.setEnabled(false);
            // The delete button carries its row as tag
            View row = (View)view.getTag();
            fragment.removeRow(row);
            break;

        default:
            break;
        }
    }
}
