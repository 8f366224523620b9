/*
 * Opens the contact editor when the detail screen's edit button is tapped; clicks from views with
 * any other id are ignored.
 */
package com.netease.mobimail.fragment;

import android.view.View;

import com.netease.mobimail.R;

class ContactEditClickListener implements View.OnClickListener {
    ContactEditClickListener(ContactDetailFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View view) {
        switch(view.getId()) {
            case R.id.contact_detail_edit_btn:
                this.fragment.openEditor();
            default:
        }
    }

    final ContactDetailFragment fragment;
}
