package com.netease.mobimail.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.io.File;

import com.netease.mobimail.AppDriver;
import com.netease.mobimail.TestServers;
import com.netease.mobimail.activity.MailCenterActivity;
import com.netease.mobimail.command.MailCommands;
import com.netease.mobimail.data.DataManager;
import com.netease.mobimail.model.Account;

import com.netease.stub.push.PushServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowNetworkInfo;

/**
 * MobiMailService started by the application's start, its 600 s poll alarm run by
 * TimerService against Dovecot, the new-mail notification of MailNotifier, and the delayed
 * poll a network change schedules.
 */
@RunWith(RobolectricTestRunner.class)
public class BackgroundPollTest {

	private Application app;

	@Before
	public void setUp() {
		app = AppDriver.start();
	}

	/** the host creates the MobiMailService that the application's start asked for */
	private void startService() {
		Intent intent;
		Intent found = null;
		while ((intent = shadowOf(app).getNextStartedService()) != null) {
			if (MobiMailService.class.getName().equals(intent.getComponent().getClassName())) {
				found = intent;
			}
		}
		assertNotNull("the application's start asks for MobiMailService", found);
		Robolectric.buildService(MobiMailService.class, found).create().startCommand(0, 1);
	}

	private ScheduledAlarm alarm(int id) {
		AlarmManager am = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
		for (ScheduledAlarm a : shadowOf(am).getScheduledAlarms()) {
			if (shadowOf(a.operation).getSavedIntent().getIntExtra("id", -1) == id) {
				return a;
			}
		}
		return null;
	}

	/** the alarm goes off: its PendingIntent is sent and the host starts TimerService with it; waits until it stopped */
	private void fire(ScheduledAlarm alarm) {
		shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).fireAlarm(alarm);
		ServiceController<TimerService> timer = Robolectric.buildService(TimerService.class,
				shadowOf(app).getNextStartedService()).create().startCommand(0, 1);
		AppDriver.waitUntil(() -> shadowOf(timer.get()).isStoppedBySelf(), 30000);
	}

	/** a logged-in account; a new account has its inbox's notification on */
	private Account account(String email, boolean notifyInbox) {
		Account account = AppDriver.addAccount(email, "pw");
		if (!notifyInbox) {
			// turned off in the notification settings
			account.unsubscribeFolder("INBOX");
			DataManager.getInstance().saveAccount(account);
		}
		return account;
	}

	private static void deliver(String to, String from, String subject) {
		TestServers.append(to, "INBOX", "From: " + from + "\r\nTo: " + to + "\r\nSubject: " + subject
				+ "\r\n\r\nbody of " + subject + "\r\n");
	}

	private Notification newMailNotification(Account account) {
		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		return shadowOf(nm).getNotification((int) (256L + account.getAccountId()));
	}

	private Notification pollOnce(Account account) {
		startService();
		ScheduledAlarm poll = alarm(1000);
		assertNotNull("polling alarm set", poll);
		assertEquals(600000L, poll.interval);
		fire(poll);
		return newMailNotification(account);
	}

	@Test
	public void timedPollNotifiesNewMailWithSenderAndSubject() {
		Account account = account("poll@test.example", true);
		deliver("poll@test.example", "Alice Sender <alice@test.example>", "Quarterly figures");
		Notification n = pollOnce(account);
		assertNotNull("one new-mail notification", n);
		assertEquals("Alice Sender", n.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
		assertEquals("Quarterly figures", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		assertEquals(1, shadowOf(nm).size());
		assertNotNull(n.sound);
	}

	@Test
	public void silentModeNotifiesQuietly() {
		Account account = account("quiet@test.example", true);
		MailCommands.setSilentMode(true);
		deliver("quiet@test.example", "Bob <bob@test.example>", "Late news");
		Notification n = pollOnce(account);
		assertNotNull(n);
		assertNull(n.sound);
		assertEquals(0, n.defaults);
	}

	@Test
	public void unsubscribedFolderGivesNoNotification() {
		Account account = account("nosub@test.example", false);
		deliver("nosub@test.example", "Carol <carol@test.example>", "Not announced");
		assertNull(pollOnce(account));
	}

	@Test
	public void tappingNotificationOpensThatMail() {
		Account account = account("tap@test.example", true);
		deliver("tap@test.example", "Dave <dave@test.example>", "Open me");
		Notification n = pollOnce(account);
		Intent tap = shadowOf(n.contentIntent).getSavedIntent();
		assertEquals(MailCenterActivity.class.getName(), tap.getComponent().getClassName());
		assertEquals(account.getAccountId().longValue(), tap.getLongExtra("account_id", -1));
		assertEquals("INBOX", tap.getStringExtra("initial_folder"));
		long mailId = tap.getLongExtra("mail_id", -1);
		assertEquals("Open me", MailCommands.loadMessage(mailId, "INBOX").getUid());
		MailCenterActivity center = Robolectric.buildActivity(MailCenterActivity.class, tap).setup().get();
		AppDriver.waitUntil(() -> center.isReadViewShown(), 10000);
	}

	/** the push stand-in's mailbox logged in and the service started with the stand-in up (its start runs BackgroundManager.resetPush) */
	private Account pushAccount(PushServer server) throws Exception {
		Account account = AppDriver.addAccount(server.setting("mailbox.address"), server.setting("mailbox.password"));
		server.start();
		startService();
		return account;
	}

	/** delivers a mail each second until a pushed notice brought the new-mail notification */
	private Notification pushed(Account account) throws Exception {
		for (int i = 0; i < 15 && newMailNotification(account) == null; i++) {
			TestServers.deliver(account.getAddress(), "Pushed " + i);
			long end = System.currentTimeMillis() + 1000;
			while (newMailNotification(account) == null && System.currentTimeMillis() < end) {
				AppDriver.idleFor(50);
				Thread.sleep(20);
			}
		}
		return newMailNotification(account);
	}

	@Test
	public void pushNoticeLeadsToNotification() throws Exception {
		PushServer server = new PushServer(new File(PushServer.DEFAULT_SETTINGS));
		try {
			Notification n = pushed(pushAccount(server));
			assertNotNull("a pushed notice brings the notification", n);
			assertEquals("sender", n.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
		} finally {
			BackgroundManager.getInstance().cancelSyncTask();
			server.stop();
		}
	}

	@Test
	public void pushComesBackAfterThePushServerWasDown() throws Exception {
		PushServer server = new PushServer(new File(PushServer.DEFAULT_SETTINGS));
		try {
			Account account = pushAccount(server);
			assertNotNull(pushed(account));
			((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).cancelAll();
			server.stop();
			// each restart meets the server down and asks for the next alarm (a push failing at
			// once used to lose that request now and then); the last one finds it up
			for (int i = 0; i < 30; i++) {
				AppDriver.waitUntil(() -> alarm(1002) != null, 10000);
				if (i == 29) {
					server.start();
				}
				fire(alarm(1002));
			}
			assertNotNull("push is back", pushed(account));
		} finally {
			BackgroundManager.getInstance().cancelSyncTask();
			server.stop();
		}
	}

	@Test
	public void networkChangeSchedulesDelayedPoll() {
		startService();
		assertNull(alarm(1001));
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
		long now = System.currentTimeMillis();
		app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		AppDriver.idleFor(100);
		ScheduledAlarm delayed = alarm(1001);
		assertNotNull("delayed poll scheduled", delayed);
		assertTrue(delayed.triggerAtTime >= now + 5 * 60 * 1000 - 1000);
	}
}
