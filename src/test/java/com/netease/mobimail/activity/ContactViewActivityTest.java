/*
 * Tests the contact screen against the CardDAV server through ContactSyncTest helpers. Each test
 * logs in with ContactSyncTest.login, whose result is the user passed to serverHas, putCard and
 * syncedCard. It then lets a bare host activity start ContactViewActivity, builds the screen from
 * that captured intent, clicks save or edit, and polls the server with AppDriver.waitUntil. The
 * third test seeds one card on the enterprise port and one synced personal card, then reaches each
 * contact through tapped from a mail's sender line.
 */
package com.netease.mobimail.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.netease.mobimail.AppDriver;
import com.netease.mobimail.R;
import com.netease.mobimail.RadicaleServer;
import com.netease.mobimail.TestServers;
import com.netease.mobimail.data.DataManager;
import com.netease.mobimail.model.Account;
import com.netease.mobimail.model.ContactCard;
import com.netease.mobimail.model.MailAddress;
import com.netease.mobimail.widget.MailReadAddressView;
import com.netease.mobimail.net2.ContactSyncTest;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Contacts added and edited on the screen are saved and reach the CardDAV server (radicale). */
@RunWith(RobolectricTestRunner.class)
public class ContactViewActivityTest {

	@Test
	public void addedContactIsOnServer() throws Exception {
		String me = ContactSyncTest.login();
		Activity from = Robolectric.buildActivity(Activity.class).setup().get();
		// startNew only starts an intent from the host; nothing launches it in the test, so the
		// screen is built below from shadowOf(from).getNextStartedActivity().
		ContactViewActivity.startNew(from, "Ann Lee", "ann@" + TestServers.DOMAIN);
		ContactViewActivity screen = Robolectric.buildActivity(ContactViewActivity.class,
				shadowOf(from).getNextStartedActivity()).setup().get();

		screen.findViewById(R.id.contact_edit_save_btn).performClick();

		// The upload runs in the background, so poll up to 20 seconds for the email line; the FN
		// line is then checked once, as it belongs to the same card.
		AppDriver.waitUntil(() -> ContactSyncTest.serverHas(me, "EMAIL:ann@" + TestServers.DOMAIN), 20000);
		assertTrue(ContactSyncTest.serverHas(me, "FN:Ann Lee"));
		// A successful save closes the contact screen.
		assertTrue(screen.isFinishing());
	}

	@Test
	public void editedContactChangesOnServer() throws Exception {
		String me = ContactSyncTest.login();
		Account account = DataManager.getInstance().getCurrentAccount();
		// syncedCard gives a card whose local contact id opens the view screen, so the edit starts
		// from a card already on the server.
		ContactCard card = ContactSyncTest.syncedCard(me, account, "Bob Stone");
		Activity from = Robolectric.buildActivity(Activity.class).setup().get();
		ContactViewActivity.startView(from, card.getContactId(), false);
		ContactViewActivity screen = Robolectric.buildActivity(ContactViewActivity.class,
				shadowOf(from).getNextStartedActivity()).setup().get();
		// The edit button may be missing or disabled until the contact has loaded, so both are
		// waited for before the click.
		AppDriver.waitUntil(() -> screen.findViewById(R.id.contact_detail_edit_btn) != null
				&& screen.findViewById(R.id.contact_detail_edit_btn).isEnabled(), 10000);

		screen.findViewById(R.id.contact_detail_edit_btn).performClick();
		AppDriver.waitUntil(() -> screen.findViewById(R.id.contact_edit_name) != null, 5000);
		View name = screen.findViewById(R.id.contact_edit_name);
		((EditText) name.findViewById(R.id.input_et)).setText("Bob Brown");
		screen.findViewById(R.id.contact_edit_save_btn).performClick();

		AppDriver.waitUntil(() -> ContactSyncTest.serverHas(me, "FN:Bob Brown"), 20000);
		// The old name being gone shows the card was changed in place rather than a second card
		// added.
		assertTrue(!ContactSyncTest.serverHas(me, "FN:Bob Stone"));
	}

	@Test
	public void personalCardEditableEnterpriseCardNot() throws Exception {
		String me = ContactSyncTest.login();
		ContactSyncTest.putCard(RadicaleServer.ENT_PORT, me, "Eve Corp");
		ContactSyncTest.syncedCard(me, DataManager.getInstance().getCurrentAccount(), "Pia Self");

		ListView picker = (ListView) Robolectric.buildActivity(ContactListActivity.class,
				new Intent().putExtra("contacttype", "TO")).setup().get().findViewById(R.id.contact_list_listview);
		// One card per source: the enterprise card put on ENT_PORT and the personal synced card.
		assertEquals(2, picker.getAdapter().getCount());
		// A personal contact keeps its edit button visible, while the enterprise one below has it
		// GONE.
		assertEquals(View.VISIBLE, tapped("pia-self@" + TestServers.DOMAIN).getVisibility());
		assertEquals(View.GONE, tapped("eve-corp@" + TestServers.DOMAIN).getVisibility());
	}

	/** the edit button of the contact screen that a tap on the address as a mail's sender opens */
	static View tapped(String address) {
		// Builds a host showing the mail_read layout, puts the address with an empty display name
		// into its sender line, and clicks the address button. It builds the contact screen from
		// the intent that click started, and waits until the edit button exists and is enabled, so
		// its visibility reflects the loaded contact.
		Activity from = Robolectric.buildActivity(Activity.class).setup().get();
		from.setContentView(R.layout.mail_read);
		MailReadAddressView sender = (MailReadAddressView) from.findViewById(R.id.mailread_from);
		sender.setTitleAndAddress(R.string.mailview_from, new MailAddress("", address));
		sender.findViewById(R.id.mail_address_item_btn).performClick();
		ContactViewActivity screen = Robolectric.buildActivity(ContactViewActivity.class,
				shadowOf(from).getNextStartedActivity()).setup().get();
		AppDriver.waitUntil(() -> screen.findViewById(R.id.contact_detail_edit_btn) != null
				&& screen.findViewById(R.id.contact_detail_edit_btn).isEnabled(), 10000);
		return screen.findViewById(R.id.contact_detail_edit_btn);
	}
}
