/*
 * Drives the add-account screen end to end. AppDriver starts the app with one stored account,
 * TestServers gets a second user, and the form is filled and submitted. The test then waits for
 * the mail center to start and checks through MailCommands that two accounts exist and the new one
 * is current.
 */
package com.netease.mobimail.activity;

import static org.junit.Assert.assertEquals;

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

/** AddAccountActivity's login form adds a second account, which becomes the current one. */
@RunWith(RobolectricTestRunner.class)
public class AddAccountActivityTest {

	@Test
	public void secondAccountBecomesCurrent() {
		AppDriver.start();
		AppDriver.addAccount("first@test.example", "first-pw");
		// The second address is registered on the test servers so the login has a user to
		// authenticate against.
		TestServers.addUser("second@test.example", "second-pw");

		AddAccountActivity add = Robolectric.buildActivity(AddAccountActivity.class).setup().get();
		((EditText) add.findViewById(R.id.editor_email)).setText("second@test.example");
		((EditText) add.findViewById(R.id.editor_password)).setText("second-pw");
		add.findViewById(R.id.button_login).performClick();

		// Waits up to 30000 ms for the screen the login starts.
		Intent next = AppDriver.nextStartedActivity(add, 30000);
		assertEquals(MailCenterActivity.class.getName(), next.getComponent().getClassName());
		assertEquals(2, MailCommands.getAccounts().size());
		assertEquals("second@test.example", MailCommands.getCurrentAccount().getAddress());
	}
}
