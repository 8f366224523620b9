/*
 * Checks that picking another account in the folder panel's account bar switches the mail center's
 * list to that account's inbox. Two test users each get one mail, and both are added as accounts.
 * The mail center is opened and polled through firstSubject until ME's mail shows. The folder
 * button then opens the panel, and the account bar opens the account list. The test clicks OTHER's
 * row, then waits for OTHER's mail and checks that OTHER is now the current account.
 */
package com.netease.mobimail.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.netease.mobimail.AppDriver;
import com.netease.mobimail.R;
import com.netease.mobimail.TestServers;
import com.netease.mobimail.activity.MailCenterActivity;
import com.netease.mobimail.command.MailCommands;
import com.netease.mobimail.model.Account;
import com.netease.mobimail.model.MessageData;
import com.netease.mobimail.widget.MailListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

/**
 * The folder panel's account bar switches the mail center to another account's inbox (Dovecot).
 */
@RunWith(RobolectricTestRunner.class)
public class MailFolderFragmentTest {
	static final String ME = "panel@" + TestServers.DOMAIN;
	static final String OTHER = "panel2@" + TestServers.DOMAIN;

	@Test
	public void accountBarSwitchesToTheOtherInbox() throws Exception {
		TestServers.addUser(ME, "pw-one");
		TestServers.addUser(OTHER, "pw-two");
		TestServers.deliver(ME, "Mine");
		TestServers.deliver(OTHER, "Theirs");
		// Accounts are added only after the command layer reports it is initialized, waiting up to
		// 60 seconds.
		AppDriver.waitUntil(() -> MailCommands.isInitialized(), 60000);
		AppDriver.addAccount(OTHER, "pw-two");
		AppDriver.addAccount(ME, "pw-one");

		MailCenterActivity mca = Robolectric.buildActivity(MailCenterActivity.class).setup().get();
		MailListView list = mca.getMailListView();
		AppDriver.waitUntil(() -> "Mine".equals(firstSubject(list)), 60000);

		mca.findViewById(R.id.mail_center_top_btnFolder).performClick();
		// Robolectric's main looper is paused, so its clock is advanced by 500 ms to run the
		// posted work that opens the panel.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		MailFolderFragment panel = mca.getFolderFragment();
		assertTrue(panel.accountBar.isEnabled());
		panel.accountBar.performClick();
		int pos = 0;
		// This scan has no bound, so OTHER must be in the adapter; the index it stops at is
		// OTHER's row.
		while (!OTHER.equals(((Account) panel.accountListView.getAdapter().getItem(pos)).getAddress()))
			pos++;
		// The row is clicked with no view, and its position is also passed as its id.
		panel.accountListView.performItemClick(null, pos, pos);

		AppDriver.waitUntil(() -> "Theirs".equals(firstSubject(list)), 60000);
		assertEquals(OTHER, MailCommands.getCurrentAccount().getAddress());
	}

	/**
	 * Idles the main looper 100 ms on each poll so list updates run. It returns getUid of the only
	 * row, and null unless the list is shown and holds exactly one mail, which is what each
	 * one-mail inbox gives.
	 */
	static String firstSubject(MailListView list) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		return list.isShown() && list.getMailList() != null && list.getMailList().size() == 1
				? ((MessageData) list.getMailList().get(0)).getUid() : null;
	}
}
