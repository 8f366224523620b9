/*
 * Checks that re-authentication replaces a stale password. The account is stored with the old
 * password while the test mail server knows only the new one. ReAuthActivity.start is called from
 * a plain activity, and the intent it starts is built into the activity. The new password is typed
 * into its dialog and the dialog is confirmed. Once the activity finishes, the stored password
 * must be the new one and an account must be current.
 */
package com.netease.mobimail.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;

import com.netease.mobimail.AppDriver;
import com.netease.mobimail.R;
import com.netease.mobimail.TestServers;
import com.netease.mobimail.command.MailCommands;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** After the password changed on the server, ReAuthActivity logs in again with the new one. */
@RunWith(RobolectricTestRunner.class)
public class ReAuthActivityTest {

	@Test
	public void logsInAgainWithNewPassword() {
		AppDriver.start();
		AppDriver.addAccount("reauth@test.example", "old-pw");
		TestServers.addUser("reauth@test.example", "new-pw");

		// opened from a screen whose task met error 9
		Activity screen = Robolectric.buildActivity(Activity.class).setup().get();
		// start only issues an intent; the test builds that intent into the activity itself,
		// taking it from the opening screen's shadow.
		ReAuthActivity.start(screen, "reauth@test.example");
		Intent intent = shadowOf(screen).getNextStartedActivity();
		ReAuthActivity reauth = Robolectric.buildActivity(ReAuthActivity.class, intent).setup().get();
		Dialog form = ShadowDialog.getLatestDialog();
		((EditText) form.findViewById(R.id.editor_password)).setText("new-pw");
		form.findViewById(R.id.alert_dialog_btnOK).performClick();

		// Finishing signals that the login with the new password has ended; the stored password is
		// read back through getAlias.
		AppDriver.waitUntil(reauth::isFinishing, 30000);
		assertEquals("new-pw", MailCommands.getAccountByName("reauth@test.example").getAlias());
		assertTrue(MailCommands.getCurrentAccount() != null);
	}
}
