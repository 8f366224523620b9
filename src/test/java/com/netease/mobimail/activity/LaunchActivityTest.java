/*
 * Checks where LaunchActivity routes: with no account to LoginActivity, with an account added
 * through AppDriver to MailCenterActivity, and nowhere if it is destroyed early. setUp runs
 * AppDriver.start before each test, so every test begins from the state it sets up.
 */
package com.netease.mobimail.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.netease.mobimail.AppDriver;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** The launch screen leads to the login screen, or to the mail center once an account exists. */
@RunWith(RobolectricTestRunner.class)
public class LaunchActivityTest {

	@Before
	public void setUp() {
		AppDriver.start();
	}

	@Test
	public void launchWithNoAccountReachesLogin() {
		LaunchActivity launch = Robolectric.buildActivity(LaunchActivity.class).setup().get();
		// Waits up to 20000 ms, since the next screen is not started at once.
		Intent next = AppDriver.nextStartedActivity(launch, 20000);
		assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
		// The launch screen also finishes itself when it hands over to login.
		assertTrue(launch.isFinishing());
	}

	@Test
	public void launchWithAccountReachesMailCenter() {
		AppDriver.addAccount("launch@test.example", "launch-pw");
		LaunchActivity launch = Robolectric.buildActivity(LaunchActivity.class).setup().get();
		Intent next = AppDriver.nextStartedActivity(launch, 20000);
		assertEquals(MailCenterActivity.class.getName(), next.getComponent().getClassName());
	}

	@Test
	public void leavingBeforeTheDelayOpensNothing() {
		ActivityController<LaunchActivity> launch = Robolectric.buildActivity(LaunchActivity.class).setup();
		launch.pause().stop().destroy();
		// Three seconds of idle time pass after destroy; the null check passes only if the
		// destroyed screen started nothing in that time.
		AppDriver.idleFor(3000);
		assertNull(shadowOf(launch.get()).getNextStartedActivity());
	}
}
