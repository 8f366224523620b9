package com.netease.mobimail.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.icegreen.greenmail.util.GreenMailUtil;
import com.netease.mobimail.R;
import com.netease.mobimail.TestServers;
import com.netease.mobimail.activity.MailCenterActivity;
import com.netease.mobimail.command.MailCommands;
import com.netease.mobimail.command.TaskCallback;
import com.netease.mobimail.model.Account;
import com.netease.mobimail.model.MessageData;
import com.netease.mobimail.widget.MailListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.concurrent.Callable;

/**
 * The folder panel's account bar switches the mail center to another account's inbox (GreenMail).
 */
@RunWith(RobolectricTestRunner.class)
public class MailFolderFragmentTest {
	static final String ME = "panel@" + TestServers.DOMAIN;
	static final String OTHER = "panel2@" + TestServers.DOMAIN;

	@Test
	public void accountBarSwitchesToTheOtherInbox() throws Exception {
		TestServers.addUser(ME, "pw-one");
		TestServers.addUser(OTHER, "pw-two");
		TestServers.greenMail().purgeEmailFromAllMailboxes();
		deliver(ME, "Mine");
		deliver(OTHER, "Theirs");
		assertEquals(0, login(OTHER, "pw-two"));
		assertEquals(0, login(ME, "pw-one"));
		assertEquals(0, MailCommands.deleteFolder(ME));

		MailCenterActivity mca = Robolectric.buildActivity(MailCenterActivity.class).setup().get();
		MailListView list = mca.getMailListView();
		waitFor(() -> "Mine".equals(firstSubject(list)));

		mca.findViewById(R.id.mail_center_top_btnFolder).performClick();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		MailFolderFragment panel = mca.getFolderFragment();
		assertTrue(panel.accountBar.isEnabled());
		panel.accountBar.performClick();
		int pos = 0;
		while (!OTHER.equals(((Account) panel.accountListView.getAdapter().getItem(pos)).getAddress()))
			pos++;
		panel.accountListView.performItemClick(null, pos, pos);

		waitFor(() -> "Theirs".equals(firstSubject(list)));
		assertEquals(OTHER, MailCommands.getCurrentFolder().getAddress());
	}

	static String firstSubject(MailListView list) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		return list.isShown() && list.getMailList() != null && list.getMailList().size() == 1
				? ((MessageData) list.getMailList().get(0)).getUid() : null;
	}

	static void deliver(String to, String subject) {
		GreenMailUtil.sendTextEmail(to, "sender@" + TestServers.DOMAIN, subject, "Body",
				TestServers.greenMail().getSmtp().getServerSetup());
	}

	static int login(String email, String password) throws Exception {
		waitFor(() -> MailCommands.isSyncRunning());
		final int[] code = { -1 };
		MailCommands.syncFolders(new Account(email, password), true, new TaskCallback() {
			public void onUpdate(Object msg) {
			}

			public void onResult(int c, Object result) {
				code[0] = c;
			}

			public void onComplete() {
			}
		});
		waitFor(() -> code[0] >= 0);
		return code[0];
	}

	static void waitFor(Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + 60000;
		while (!condition.call()) {
			assertTrue("timed out", System.currentTimeMillis() < end);
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
	}
}
