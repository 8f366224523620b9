/*
 * Submits the login form on LoginActivity through submit and checks each outcome. A right password
 * opens the mail center, whose folder list must contain INBOX. A blank password gives a toast,
 * while a malformed address, a wrong password or an already added account each give a
 * CustomAlertDialog message, read by alertMessage. setUp runs AppDriver.start and builds a fresh
 * activity before every test, held in the shared login field.
 */
package com.netease.mobimail.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.netease.mobimail.AppDriver;
import com.netease.mobimail.R;
import com.netease.mobimail.TestServers;
import com.netease.mobimail.command.MailCommands;
import com.netease.mobimail.model.Folder;
import com.netease.mobimail.widget.CustomAlertDialog;
import com.netease.mobimail.widget.MailFolderList;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Logging in on LoginActivity's LoginFragment against Dovecot and the config stand-in. */
@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

	private LoginActivity login;

	@Before
	public void setUp() {
		AppDriver.start();
		// The "animate" extra is set false before the screen is built.
		login = Robolectric.buildActivity(LoginActivity.class, new Intent().putExtra("animate", false)).setup().get();
	}

	private void submit(String email, String password) {
		((EditText) login.findViewById(R.id.editor_email)).setText(email);
		((EditText) login.findViewById(R.id.editor_password)).setText(password);
		// Both fields are filled before the click, because the click is what reads and submits
		// them.
		login.findViewById(R.id.button_login).performClick();
	}

	/** waits for the dialog the login result brings and returns its message */
	private String alertMessage() {
		// The login result arrives asynchronously, so poll up to 30 seconds until the latest
		// dialog is a showing CustomAlertDialog; any other latest dialog does not end the wait.
		AppDriver.waitUntil(() -> ShadowDialog.getLatestDialog() instanceof CustomAlertDialog
				&& ShadowDialog.getLatestDialog().isShowing(), 30000);
		Dialog dialog = ShadowDialog.getLatestDialog();
		return ((TextView) dialog.findViewById(R.id.alert_dialog_content_msg)).getText().toString();
	}

	@Test
	public void rightPasswordReachesMailCenterWithFolders() {
		TestServers.addUser("right@test.example", "right-pw");
		submit("right@test.example", "right-pw");
		Intent next = AppDriver.nextStartedActivity(login, 30000);
		assertEquals(MailCenterActivity.class.getName(), next.getComponent().getClassName());
		assertTrue(login.isFinishing());
		assertEquals("right@test.example", MailCommands.getCurrentAccount().getAddress());
		// The started intent is replayed into a real MailCenterActivity so its folder list can
		// load from the server.
		MailCenterActivity center = Robolectric.buildActivity(MailCenterActivity.class, next).setup().get();
		MailFolderList folders = (MailFolderList) center.findViewById(R.id.mail_folder_list);
		// The adapter can be null and then empty while folders load, so wait for at least one row.
		AppDriver.waitUntil(() -> folders.getAdapter() != null && folders.getAdapter().getCount() > 0, 20000);
		boolean inbox = false;
		for (int i = 0; i < folders.getAdapter().getCount(); i++) {
			// Every row is scanned and the result ORed in, so INBOX may sit at any position.
			inbox |= "INBOX".equals(((Folder) folders.getAdapter().getItem(i)).getKey());
		}
		assertTrue("INBOX listed", inbox);
	}

	@Test
	public void blankPasswordIsRefused() {
		submit("blank@test.example", "");
		// A blank password is refused with a toast and starts no activity.
		assertEquals(login.getString(R.string.login_error_blank_password), ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(login).getNextStartedActivity());
	}

	@Test
	public void badAddressIsRefused() {
		submit("no-at-sign.test.example", "pw");
		assertEquals(login.getString(R.string.login_error_other_account), alertMessage());
		// A refused address leaves no current account behind.
		assertNull(MailCommands.getCurrentAccount());
	}

	@Test
	public void wrongPasswordShowsAuthError() {
		TestServers.addUser("wrong@test.example", "the-pw");
		submit("wrong@test.example", "not-the-pw");
		assertEquals(login.getString(R.string.login_error_auth_fail), alertMessage());
		assertNull(shadowOf(login).getNextStartedActivity());
		// A failed login stores no account under the typed address.
		assertNull(MailCommands.getAccountByName("wrong@test.example"));
	}

	@Test
	public void knownAccountIsRefused() {
		// The account is already stored, so submitting the same credentials again gives the exists
		// message.
		AppDriver.addAccount("twice@test.example", "twice-pw");
		submit("twice@test.example", "twice-pw");
		assertEquals(login.getString(R.string.add_account_error_exists), alertMessage());
	}
}
