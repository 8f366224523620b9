/*
 * Shows an optional title above a list of address items and opens the contact screen when an item
 * is tapped. The child views are looked up lazily by the setTitleAndAddress(es) methods, so one of
 * those must run first. Until then, setTitle and setAddressList do nothing. Each address is added
 * to the container with this view as its click listener, which routes taps to onClick.
 */
package com.netease.mobimail.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.netease.mobimail.R;
import com.netease.mobimail.activity.ContactViewActivity;
import com.netease.mobimail.command.MailCommands;
import com.netease.mobimail.data.ContactEntry;
import com.netease.mobimail.model.MailAddress;

import java.util.ArrayList;
import java.util.List;

public class MailReadAddressView extends LinearLayout implements View.OnClickListener {
    private TextView titleView;
    private MailAddressViewContainer addressContainer;
    /**
     * Kept for launching ContactViewActivity from onClick.
     */
    private Context context;

    public MailReadAddressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    public MailReadAddressView(Context context) {
        super(context);
        this.context = context;
    }

    /**
     * The layout children must already exist, so this runs on first use instead of in the
     * constructors.
     */
    private void findViews() {
        titleView = (TextView) findViewById(R.id.mail_read_address_item_title_text);
        addressContainer = (MailAddressViewContainer) findViewById(R.id.mail_read_address_item_addresses);
    }

    public void setTitleAndAddresses(int titleRes, List<MailAddress> addresses) {
        if (titleView == null || addressContainer == null)
            findViews();

        setTitle(titleRes);
        setAddressList(addresses);
    }

    public void setTitleAndAddresses(CharSequence title, List<MailAddress> addresses) {
        if (titleView == null || addressContainer == null)
            findViews();

        setTitle(title);
        setAddressList(addresses);
    }

    public void setTitleAndAddress(int title, MailAddress address) {
        List<MailAddress> addresses = new ArrayList<MailAddress>();
        addresses.add(address);
        setTitleAndAddresses(title, addresses);
    }

    public void setTitleAndAddress(CharSequence title, MailAddress address) {
        List<MailAddress> addresses = new ArrayList<MailAddress>();
        addresses.add(address);
        setTitleAndAddresses(title, addresses);
    }

    /**
     * A resource id of 0 hides the title instead of setting text.
     */
    public void setTitle(int title) {
        if (titleView != null) {
            if (title == 0) {
                titleView.setVisibility(View.GONE);
            } else {
                titleView.setVisibility(View.VISIBLE);
                titleView.setText(title);
            }
        }
    }

    /**
     * A null title hides the view, while an empty string keeps it visible with no text.
     */
    public void setTitle(CharSequence title) {
        if (titleView != null) {
            if (title == null) {
                titleView.setVisibility(View.GONE);
            } else {
                titleView.setVisibility(View.VISIBLE);
                titleView.setText(title);
            }
        }
    }

    /**
     * Replaces all current items. A null list leaves the existing items in place, and an empty
     * list clears them.
     */
    public void setAddressList(List<MailAddress> addresses) {
        if ((addresses != null) && (addressContainer != null)) {
            addressContainer.removeAllViews();
            for (MailAddress address : addresses) {
                addressContainer.addAddress(address, this, false);
            }
        }
    }

    /**
     * Wraps the single address in a one-item list.
     */
    public void setAddressList(MailAddress address) {
        List<MailAddress> addresses = new ArrayList<MailAddress>();
        addresses.add(address);
        setAddressList(addresses);
    }

    @Override
    public void onClick(View v) {
        // Only the address item button is handled, and its tag is cast to MailAddress. If no
        // contact matches the address, the contact screen opens to create one from the name and
        // address; otherwise it opens the existing contact by id.
        if (v.getId() == R.id.mail_address_item_btn) {
            MailAddress address = (MailAddress)v.getTag();
            ContactEntry contact = MailCommands.findContact(address.getMailAddress());
            if (contact == null)
                ContactViewActivity.startNew(context, address.getName(), address.getMailAddress());
            else
                ContactViewActivity.startView(context, contact.getId(), contact.isMatched());
        }
    }

}
