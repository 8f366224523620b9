package com.netease.mobimail.adapter;

import com.netease.mobimail.model.MailAddress;

/**
 * A contact picked in the contact list, handed to the compose screen as a recipient.
 */
public class ContactItem extends MailAddress {

	public ContactItem(String name, String address) {
		super(name, address);
	}
}
