/*
 * Handles a pick from the sender list on the compose screen: it copies the chosen address into the
 * sender field and the combined address line, then closes the sender popup.
 */
package com.netease.mobimail.activity;

import android.view.View;
import android.widget.AdapterView;

import com.netease.mobimail.R;
import com.netease.mobimail.model.MailAddress;

import java.util.List;

class ContactItemClickListener implements AdapterView.OnItemClickListener {

    final MailComposeActivity activity;
    final List contacts;
    
    ContactItemClickListener(MailComposeActivity activity, List contacts) {
        this.activity = activity;
        this.contacts = contacts;
    }
    
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
            long id) {
        // position indexes contacts directly, so the list must match the adapter's rows one for
        // one.
        MailAddress contactAddress = (MailAddress) contacts.get(position);

        // The MailAddress object is kept as the field's tag, so later code can read the object and
        // not just the text.
        activity.fromText.setText(contactAddress.getMailAddress());
        activity.fromText.setTag(contactAddress);
        // The combined line is reset to the hint string before the address is appended, so
        // repeated picks do not stack addresses.
        activity.addressesCombined.setText(R.string.mailcompose_prompt_hint);
        activity.addressesCombined.append(contactAddress.getMailAddress());

        activity.senderPopup.dismiss();
        activity.senderPopup = null;
    }
}
