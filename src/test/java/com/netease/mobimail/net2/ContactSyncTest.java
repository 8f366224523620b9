package com.netease.mobimail.net2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;

import android.content.Intent;
import android.widget.AutoCompleteTextView;

import com.netease.mobimail.AppDriver;
import com.netease.mobimail.R;
import com.netease.mobimail.RadicaleServer;
import com.netease.mobimail.activity.MailComposeActivity;
import com.netease.mobimail.TestServers;
import com.netease.mobimail.command.MailCommands;
import com.netease.mobimail.command.ResultListener;
import com.netease.mobimail.command.TaskProgress;
import com.netease.mobimail.data.ContactEntry;
import com.netease.mobimail.data.DataManager;
import com.netease.mobimail.model.Account;
import com.netease.mobimail.model.ContactCard;

import java.io.IOException;
import java.util.Iterator;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** NetScheduler.doSyncContacts against radicale, through the program's refresh and save. */
@RunWith(RobolectricTestRunner.class)
public class ContactSyncTest {

	private static final AtomicInteger USERS = new AtomicInteger();

	/** a fresh user with a personal and an enterprise address book, logged in and current; returns the address */
	public static String login() throws IOException {
		String me = "card" + System.nanoTime() % 100000000 + USERS.incrementAndGet() + "@" + TestServers.DOMAIN;
		AppDriver.start();
		RadicaleServer.addressBook(RadicaleServer.PORT, me);
		RadicaleServer.addressBook(RadicaleServer.ENT_PORT, me);
		AppDriver.addAccount(me, "secret");
		return me;
	}

	public static boolean serverHas(String user, String line) {
		try {
			for (String card : RadicaleServer.cards(user)) {
				if (card.contains(line + "\r\n") || card.contains(line + "\n")) {
					return true;
				}
			}
			return false;
		} catch (IOException e) {
			throw new AssertionError(e);
		}
	}

	/** the mail list's refresh (refreshMessages with flags 7), which syncs senders and contacts too */
	public static void refresh() {
		final boolean[] done = {false};
		MailCommands.refreshMessages(7, "INBOX", 50, false, new ResultListener() {
			public void onResult(TaskProgress result) {
				done[0] = true;
			}

			public void onProgressInfo(TaskProgress progress) {
			}
		});
		AppDriver.waitUntil(() -> done[0], 30000);
	}

	/** refreshes until the condition holds: a refresh while another sync of the account runs syncs nothing, so a user pulls again */
	public static void refreshUntil(BooleanSupplier condition) {
		AppDriver.waitUntil(() -> {
			refresh();
			return condition.getAsBoolean();
		}, 30000);
	}

	/** puts a card named name, with the address <name as uid>@DOMAIN, in the port's book */
	public static void putCard(int port, String me, String name) throws IOException {
		String uid = name.replace(' ', '-').toLowerCase();
		RadicaleServer.put(port, me, uid + ".vcf", "BEGIN:VCARD\r\nVERSION:3.0\r\nUID:" + uid + "\r\nFN:" + name
				+ "\r\nN:;" + name + ";;;\r\nEMAIL:" + uid + "@" + TestServers.DOMAIN + "\r\nEND:VCARD\r\n");
	}

	/** puts a card named name in the personal book and refreshes until it is synced; returns the personal contact made of it */
	public static ContactCard syncedCard(String me, Account account, String name) throws Exception {
		putCard(RadicaleServer.PORT, me, name);
		final ContactCard[] found = {null};
		refreshUntil(() -> {
			try {
				for (Iterator i = DataManager.getInstance().listChangedContacts(account, false).iterator(); i.hasNext();) {
					ContactCard card = (ContactCard) i.next();
					if (name.equals(card.getFormattedName().getValue())) {
						found[0] = card;
						return true;
					}
				}
			} catch (Exception e) {
				throw new AssertionError(e);
			}
			return false;
		});
		return found[0];
	}

	@Test
	public void serverCardReachesContactIndex() throws Exception {
		String me = login();
		Account account = DataManager.getInstance().getCurrentAccount();
		syncedCard(me, account, "Cara Diaz");

		assertNotNull(DataManager.getInstance().findContact(account, "cara-diaz@" + TestServers.DOMAIN));
		// compose's address field offers it while the name is typed
		MailComposeActivity compose = Robolectric.buildActivity(MailComposeActivity.class, new Intent()).setup().get();
		AutoCompleteTextView to = (AutoCompleteTextView) compose.findViewById(R.id.mailcompose_to)
				.findViewById(R.id.mailcompose_address_input);
		to.setText("cara");
		AppDriver.waitUntil(() -> to.getAdapter().getCount() > 0, 20000);
		assertEquals("cara-diaz@" + TestServers.DOMAIN, ((ContactEntry) to.getAdapter().getItem(0)).getAddress());
	}

	@Test
	public void deletedContactLeavesServer() throws Exception {
		String me = login();
		Account account = DataManager.getInstance().getCurrentAccount();
		ContactCard card = syncedCard(me, account, "Dan Eck");

		card.setSelected(true);
		card.setVersion(0);
		final boolean[] done = {false};
		MailCommands.updateContact(card, new com.netease.mobimail.command.TaskCallback() {
			public void onUpdate(Object msg) {
			}

			public void onResult(int code, Object result) {
				done[0] = true;
			}

			public void onComplete() {
			}
		});
		AppDriver.waitUntil(() -> done[0], 20000);

		assertFalse(serverHas(me, "FN:Dan Eck"));
	}
}
