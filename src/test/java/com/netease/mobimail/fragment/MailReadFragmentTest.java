package com.netease.mobimail.fragment;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;
import android.widget.LinearLayout;

import com.netease.mobimail.AppDriver;
import com.netease.mobimail.R;
import com.netease.mobimail.TestServers;
import com.netease.mobimail.activity.ImageViewActivity;
import com.netease.mobimail.activity.MailCenterActivity;
import com.netease.mobimail.command.MailCommands;
import com.netease.mobimail.widget.MailListView;
import com.netease.mobimail.widget.RigidWebView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.Base64;
import java.util.List;
import java.util.function.BooleanSupplier;

import jakarta.mail.Flags;

/**
 * The reading pane from the mail list to Dovecot: the body shows and the mail is marked read,
 * star from the pane, an attachment downloads and is saved.
 */
@RunWith(RobolectricTestRunner.class)
public class MailReadFragmentTest {
	static final String ME = "reader@" + TestServers.DOMAIN;
	static final String PW = "pw-reader";
	static final byte[] PNG = Base64.getDecoder().decode(
			"iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mP8z8DwHwAFBQIAX8jx0gAAAABJRU5ErkJggg==");

	ActivityController<MailCenterActivity> center;
	MailCenterActivity mca;

	@Before
	public void start() throws Exception {
		AppDriver.start();
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		Field single = MailReadFragment.class.getDeclaredField("instance");
		single.setAccessible(true);
		single.set(null, null);
		TestServers.addUser(ME, PW);
		TestServers.clear(ME);
	}

	@Test
	public void openingMailShowsBodyAndMarksItRead() throws Exception {
		deliver("Subject: Hello\r\nContent-Type: text/html; charset=utf-8\r\n\r\n<p>Hello reader</p>\r\n");
		open("Hello");
		AppDriver.waitUntil(() -> body().contains("Hello reader"), 20000);
		onServer(() -> TestServers.flags(ME, "INBOX", "Hello").contains(Flags.Flag.SEEN));
	}

	@Test
	public void bodyInAnUnknownCharsetStillShows() throws Exception {
		deliver("Subject: Odd\r\nContent-Type: text/plain; charset=x-unknown\r\n\r\nHello odd reader\r\n");
		open("Odd");
		AppDriver.waitUntil(() -> body().contains("Hello odd reader"), 20000);
	}

	@Test
	public void starFromThePaneReachesTheServer() throws Exception {
		deliver("Subject: Star me\r\n\r\nplain body\r\n");
		open("Star me");
		mca.findViewById(R.id.mailread_top_ibtn_flag).performClick();
		onServer(() -> TestServers.flags(ME, "INBOX", "Star me").contains(Flags.Flag.FLAGGED));
	}

	@Test
	public void imageAttachmentDownloadsToFileAndOpens() throws Exception {
		deliver("Subject: Picture\r\nMIME-Version: 1.0\r\nContent-Type: multipart/mixed; boundary=\"b1\"\r\n\r\n"
				+ "--b1\r\nContent-Type: text/plain; charset=utf-8\r\n\r\nsee the picture\r\n"
				+ "--b1\r\nContent-Type: image/png; name=\"dot.png\"\r\nContent-Disposition: attachment; filename=\"dot.png\"\r\n"
				+ "Content-Transfer-Encoding: base64\r\n\r\n" + Base64.getEncoder().encodeToString(PNG) + "\r\n--b1--\r\n");
		open("Picture");
		AppDriver.waitUntil(() -> body().contains("see the picture"), 20000);
		RigidWebView web = (RigidWebView) mca.findViewById(R.id.mailread_webview_content);
		// the page has loaded (Robolectric's web view has no engine to say so)
		shadowOf(web).getWebViewClient().onPageFinished(web, null);
		AppDriver.idleFor(300);
		LinearLayout attachments = (LinearLayout) mca.findViewById(R.id.mailread_linearlayout_attachment);
		assertEquals(1, attachments.getChildCount());
		attachments.getChildAt(0).performClick();
		Intent viewer = AppDriver.nextStartedActivity(mca, 20000);
		assertEquals(ImageViewActivity.class.getName(), viewer.getComponent().getClassName());
		File file = new File(viewer.getStringExtra("imagepath"));
		assertArrayEquals(PNG, Files.readAllBytes(file.toPath()));
		// the viewer saves the image to the downloads
		ImageViewActivity image = Robolectric.buildActivity(ImageViewActivity.class, viewer).setup().get();
		image.findViewById(R.id.imageview_top_ibtn_save).performClick();
		List<Intent> sent = shadowOf(image.getApplication()).getBroadcastIntents();
		File saved = new File(sent.get(sent.size() - 1).getData().getPath());
		assertEquals("dot.png", saved.getName());
		assertArrayEquals(PNG, Files.readAllBytes(saved.toPath()));
	}

	@After
	public void closeCenter() {
		if (center != null)
			center.pause().stop().destroy();
	}

	// --- helpers

	/** logs in, opens the mail center and taps the list row of the mail */
	void open(String subject) throws Exception {
		AppDriver.addAccount(ME, PW);
		// as the login screen does next: the folder list is loaded
		MailCommands.refreshFolder(ME, null);
		center = Robolectric.buildActivity(MailCenterActivity.class).setup();
		mca = center.get();
		MailListView list = mca.getMailListView();
		AppDriver.tap(list, AppDriver.row(list, subject));
		AppDriver.idleFor(300);
		assertTrue(mca.isReadViewShown());
	}

	/**
	 * waits until the server shows the change, pulling the list to refresh as a user would: a
	 * change made while another sync of the account runs is sent by the next sync
	 */
	void onServer(BooleanSupplier change) {
		AppDriver.waitUntil(() -> {
			AppDriver.pullToRefresh(mca.getMailListView());
			AppDriver.idleFor(500);
			return change.getAsBoolean();
		}, 30000);
	}

	/** the HTML the pane last gave its web view */
	String body() {
		RigidWebView web = (RigidWebView) mca.findViewById(R.id.mailread_webview_content);
		return shadowOf(web).getLastLoadDataWithBaseURL() == null ? ""
				: shadowOf(web).getLastLoadDataWithBaseURL().data;
	}

	static void deliver(String raw) {
		TestServers.append(ME, "INBOX", "From: " + TestServers.SENDER + "\r\nTo: " + ME + "\r\n" + raw);
	}
}
