/*
 * Drives the settings screens of the mail app through Robolectric against the shared test mail
 * servers. Each test adds an account through AppDriver, opens MailPreferenceActivity,
 * MailPreferenceExActivity or NotifyConfigActivity, and clicks views by id. It then checks one of
 * four results: the mail that arrives in GreenMail, the activity started next, the INBOX
 * subscription stored for the account, or a download notification. The update tests first rewrite
 * a copy of the update server's settings and run a launch so the app learns what is offered.
 * tearDown stops that server only when a test has started one.
 */
package com.netease.mobimail.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;
import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.netease.mobimail.AppDriver;
import com.netease.mobimail.R;
import com.netease.mobimail.TestServers;
import com.netease.mobimail.command.MailCommands;
import com.netease.mobimail.data.FileManager;
import com.netease.mobimail.util.CryptoUtils;
import com.netease.mobimail.widget.CustomAlertDialog;
import com.netease.mobimail.widget.MailListView;
import com.netease.mobimail.widget.SwitchCtrl;
import com.netease.stub.update.UpdateServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.FileWriter;
import java.nio.file.Files;
import java.util.ArrayList;

import jakarta.mail.internet.MimeMessage;

/** The settings screens of MailPreferenceActivity, and the app update offered by the update stand-in. */
@RunWith(RobolectricTestRunner.class)
public class MailPreferenceActivityTest {
	/**
	 * One address shared by the tests; account rows on the settings page carry it as their tag, so
	 * openAccountPage finds the row by it.
	 */
	static final String ME = "settings@" + TestServers.DOMAIN;

	/**
	 * Set only by offer; it stays null in tests that never offer an update, which is why tearDown
	 * checks it.
	 */
	private UpdateServer updateServer;

	@Before
	public void setUp() throws Exception {
		AppDriver.start();
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// Emptied before each test so that getReceivedMessages()[0] in the signature test is the
		// mail sent by that test.
		TestServers.greenMail().purgeEmailFromAllMailboxes();
	}

	@After
	public void tearDown() {
		if (updateServer != null) {
			updateServer.stop();
		}
	}

	/** clicks the view once the page holding it is shown */
	static View click(Activity activity, int id) {
		// Both conditions must hold, because a view can exist on a page that is not yet shown;
		// clicking it then would skip the page change the caller expects.
		AppDriver.waitUntil(() -> activity.findViewById(id) != null && activity.findViewById(id).isShown(), 10000);
		View view = activity.findViewById(id);
		view.performClick();
		// Idling after the click lets the work posted by the click run before the caller looks for
		// the next page's views.
		AppDriver.idleFor(500);
		return view;
	}

	private MailPreferenceActivity openAccountPage() {
		AppDriver.addAccount(ME, "pw-settings");
		// The account is added before the screen is built so that its row, tagged with ME, is in
		// pref_accounts when the overload clicks it.
		return openAccountPage(Robolectric.buildActivity(MailPreferenceActivity.class).setup().get());
	}

	private static MailPreferenceActivity openAccountPage(MailPreferenceActivity prefs) {
		((LinearLayout) prefs.findViewById(R.id.pref_accounts)).findViewWithTag(ME).performClick();
		AppDriver.idleFor(500);
		return prefs;
	}

	private static void deleteAccount(MailPreferenceActivity prefs) {
		// Delete asks for confirmation; the OK button of the newest CustomAlertDialog confirms it.
		click(prefs, R.id.pref_account_delete);
		((CustomAlertDialog) ShadowDialog.getLatestDialog()).findViewById(R.id.alert_dialog_btnOK).performClick();
	}

	@Test
	public void signatureSetInSettingsEndsTheNextSentMail() throws Exception {
		MailPreferenceActivity prefs = openAccountPage();
		click(prefs, R.id.pref_account_config_signature);
		AppDriver.waitUntil(() -> prefs.findViewById(R.id.pref_signature_edit) != null, 10000);
		EditText edit = (EditText) prefs.findViewById(R.id.pref_signature_edit);
		// The text is set between taking and giving up focus, and back is pressed, the way a user
		// leaves the editor before any mail is written.
		edit.requestFocus();
		edit.setText("Regards from the settings test");
		edit.clearFocus();
		prefs.onBackPressed();

		// An empty intent builds a new mail, which should get the signature just saved.
		MailComposeActivity compose = Robolectric.buildActivity(MailComposeActivity.class, new Intent()).setup().get();
		MailComposeActivityTest.input(compose, R.id.mailcompose_to).setText("reader@" + TestServers.DOMAIN);
		((EditText) compose.findViewById(R.id.mailcompose_subject_textedit)).setText("Signed");
		compose.findViewById(R.id.mailcompose_top_ibtn_send).performClick();
		// Sending runs in the background, so the test polls GreenMail for up to 30 seconds.
		AppDriver.waitUntil(() -> TestServers.greenMail().getReceivedMessages().length > 0, 30000);
		MimeMessage mail = TestServers.greenMail().getReceivedMessages()[0];
		String body = MailComposeActivityTest.text(mail);
		assertTrue(body, body.contains("Regards from the settings test"));
	}

	@Test
	public void deletingTheOnlyAccountReturnsToLogin() {
		MailPreferenceActivity prefs = openAccountPage();
		deleteAccount(prefs);
		// With no account left, the next activity the settings screen starts must be the login
		// screen.
		Intent next = AppDriver.nextStartedActivity(prefs, 30000);
		assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
		assertTrue(MailCommands.getAccounts().isEmpty());
	}

	@Test
	public void deletingTheShownAccountShowsTheNextAccountsInbox() {
		String other = "next@" + TestServers.DOMAIN;
		// The mail is delivered to the other account before ME is added; after ME is deleted, the
		// test waits until the other account is current and its single mail is listed.
		AppDriver.addAccount(other, "pw-next");
		TestServers.deliver(other, "Waiting in the next inbox");
		AppDriver.addAccount(ME, "pw-settings");
		MailCenterActivity center = Robolectric.buildActivity(MailCenterActivity.class).setup().get();
		click(center, R.id.mail_center_top_btnFolder);
		click(center, R.id.mail_folder_btn_config);
		// Settings are opened through the folder panel's config button, and the preferences screen
		// is built from the intent that MailCenterActivity started, so going back returns to that
		// center.
		Intent settings = AppDriver.nextStartedActivity(center, 10000);
		MailPreferenceActivity prefs = Robolectric.buildActivity(MailPreferenceActivity.class, settings).setup().get();
		deleteAccount(openAccountPage(prefs));
		AppDriver.waitUntil(() -> AppDriver.isCurrent(other), 30000);
		prefs.onBackPressed();
		MailListView list = center.getMailListView();
		// The list must hold exactly the one mail delivered to the other account; getUid carries
		// the subject text here.
		AppDriver.waitUntil(() -> list.getMailList() != null && list.getMailList().size() == 1
				&& "Waiting in the next inbox".equals(list.getMailList().get(0).getUid()), 30000);
	}

	/** starts the update stand-in offering the version code, from a copy of its settings */
	private File offer(int versionCode) throws Exception {
		// Each call writes to a fresh temporary directory, so settings and package files from
		// earlier tests are not reused.
		File dir = Files.createTempDirectory("update").toFile();
		File settings = new File(dir, "update-server.properties");
		String text = new String(Files.readAllBytes(new File(UpdateServer.DEFAULT_SETTINGS).toPath()), "UTF-8");
		// With (?m), ^ and $ match at every line, so only the line starting "versionCode = " is
		// replaced; a file without such a line is copied unchanged.
		Files.write(settings.toPath(), text.replaceAll("(?m)^versionCode = .*$", "versionCode = " + versionCode).getBytes("UTF-8"));
		File apk = new File(dir, "mobimail-update.apk");
		FileWriter w = new FileWriter(apk);
		// The package text names the version, so packages written for different version codes have
		// different MD5 sums.
		w.write("package bytes of version " + versionCode);
		w.close();
		updateServer = new UpdateServer(settings);
		updateServer.start();
		// the launch asks the update server and keeps what it offers
		AppDriver.addAccount(ME, "pw-settings");
		LaunchActivity launch = Robolectric.buildActivity(LaunchActivity.class).setup().get();
		// The launch screen moves on to another activity once it is done; waiting for that, then
		// idling a second, gives its update query time to finish.
		AppDriver.nextStartedActivity(launch, 20000);
		AppDriver.idleFor(1000);
		return apk;
	}

	private Button aboutUpdateButton() {
		// A fresh preferences screen is built on each call, so the About page reflects the offer
		// stored by the last launch.
		MailPreferenceActivity prefs = Robolectric.buildActivity(MailPreferenceActivity.class).setup().get();
		click(prefs, R.id.pref_others_about);
		AppDriver.waitUntil(() -> prefs.findViewById(R.id.pref_about_check_update) != null, 10000);
		return (Button) prefs.findViewById(R.id.pref_about_check_update);
	}

	/** waits for the download's result notification; true when it tells of success and the package is kept */
	private boolean updateKept() throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		String success = app.getString(R.string.update_success);
		String failed = app.getString(R.string.update_failed);
		// The wait ends on either result, success or failure, so a failed download does not hang
		// until the 30-second limit; notification id 2 is the one checked.
		AppDriver.waitUntil(() -> shadowOf(nm).getNotification(2) != null
				&& (success.equals(String.valueOf(shadowOf(nm).getNotification(2).tickerText))
						|| failed.equals(String.valueOf(shadowOf(nm).getNotification(2).tickerText))), 30000);
		// True only when both hold: the ticker reports success and the package file exists at the
		// update path.
		return success.equals(String.valueOf(shadowOf(nm).getNotification(2).tickerText))
				&& new File(FileManager.getUpdateApkPath()).exists();
	}

	@Test
	public void newerVersionIsOfferedAndDownloadsWithItsMd5() throws Exception {
		File apk = offer(2);
		Button update = aboutUpdateButton();
		// With version code 2 offered, the button's label changes from the plain check text to the
		// upgrade text.
		assertEquals("升级到2.1.0", update.getText().toString());
		update.performClick();
		assertTrue(updateKept());
		// Equal MD5 sums show that the stored package has the same bytes as the file offer wrote.
		assertEquals(CryptoUtils.md5OfFile(apk), CryptoUtils.md5OfFile(new File(FileManager.getUpdateApkPath())));
	}

	@Test
	public void equalVersionOffersNothing() throws Exception {
		offer(1);
		// With version code 1 offered, the label stays the plain check-for-update text.
		assertEquals("检查更新", aboutUpdateButton().getText().toString());
	}

	@Test
	public void exScreensSaveANotificationFolderSwitch() {
		AppDriver.addAccount(ME, "pw-settings");
		MailPreferenceExActivity prefs = Robolectric.buildActivity(MailPreferenceExActivity.class).setup().get();
		AppDriver.waitUntil(() -> prefs.findViewById(R.id.pref_accounts) != null, 10000);
		prefs.findViewById(R.id.pref_accounts).findViewWithTag(ME).performClick();
		click(prefs, R.id.pref_account_config_notification);
		AppDriver.waitUntil(() -> prefs.findViewById(R.id.pref_notification_item_switch) != null, 10000);
		SwitchCtrl inbox = (SwitchCtrl) prefs.findViewById(R.id.pref_notification_item_switch);
		// Recording the starting state lets the assertion expect a flip, whatever the default
		// subscription of INBOX is.
		boolean before = MailCommands.getAccountByName(ME).getSubscribedFolders().contains("INBOX");
		// The first child of SwitchCtrl receives the click that toggles it.
		inbox.getChildAt(0).performClick();
		prefs.onBackPressed();
		AppDriver.start();
		// The stored subscription is read after AppDriver.start runs again, so the toggle must
		// have been saved when the screen closed.
		assertEquals(!before, MailCommands.getAccountByName(ME).getSubscribedFolders().contains("INBOX"));
	}

	@Test
	public void notificationPagesOpenForAnAccountWithoutFolders() {
		AppDriver.addAccount(ME, "pw-settings");
		// An empty mailbox list checks that both notification pages still open with nothing to
		// list.
		MailCommands.getAccountByName(ME).setMailboxes(new ArrayList());
		MailPreferenceActivity prefs = openAccountPage(Robolectric.buildActivity(MailPreferenceActivity.class).setup().get());
		click(prefs, R.id.pref_account_config_notification);
		assertEquals(0, ((ViewGroup) prefs.findViewById(R.id.pref_notification_folders)).getChildCount());

		MailPreferenceExActivity ex = Robolectric.buildActivity(MailPreferenceExActivity.class).setup().get();
		AppDriver.waitUntil(() -> ex.findViewById(R.id.pref_accounts) != null, 10000);
		ex.findViewById(R.id.pref_accounts).findViewWithTag(ME).performClick();
		click(ex, R.id.pref_account_config_notification);
		// The Ex screen shows no folder switch at all when the account has no folders.
		assertTrue(ex.findViewById(R.id.pref_notification_item_switch) == null);
	}

	@Test
	public void notifyConfigKeepsAFolderSwitchAndEntersTheInbox() {
		AppDriver.addAccount(ME, "pw-settings");
		boolean before = MailCommands.getAccountByName(ME).getSubscribedFolders().contains("INBOX");
		NotifyConfigActivity config = Robolectric.buildActivity(NotifyConfigActivity.class).setup().get();
		((SwitchCtrl) config.findViewById(R.id.pref_notification_item_switch)).getChildAt(0).performClick();
		click(config, R.id.btn_enter_inbox);
		// Entering the inbox must start MailCenterActivity.
		assertEquals(MailCenterActivity.class.getName(), shadowOf(config).getNextStartedActivity().getComponent().getClassName());
		AppDriver.start();
		assertEquals(!before, MailCommands.getAccountByName(ME).getSubscribedFolders().contains("INBOX"));
	}
}
