/*
 * Handles clicks in an address input's dropdown by reading the clicked item from the list's own
 * adapter and handing a contact's name and address to the container.
 */
package com.netease.mobimail.widget;

import android.view.View;
import android.widget.AdapterView;

import com.netease.mobimail.data.ContactEntry;
import com.netease.mobimail.model.MailAddress;

/**
 * A contact picked from the dropdown becomes an address button and the input is cleared.
 */
class ItemClickAdapter implements AdapterView.OnItemClickListener {
	final MailAddressViewContainer container;

	ItemClickAdapter(MailAddressViewContainer container) {
		this.container = container;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Object item = parent.getAdapter().getItem(position);
		if (item instanceof ContactEntry) {
			ContactEntry entry = (ContactEntry) item;
			container.addAddress(new MailAddress(entry.getName(), entry.getAddress()), null, true);
		}
		// Runs for every click, so leftover query text is not turned into an extra address when
		// focus is lost.
		container.inputView.setText("");
	}
}
