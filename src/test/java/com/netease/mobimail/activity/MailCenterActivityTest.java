package com.netease.mobimail.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewParent;
import android.widget.EditText;
import android.widget.ListView;

import com.icegreen.greenmail.imap.ImapHostManager;
import com.icegreen.greenmail.store.MailFolder;
import com.icegreen.greenmail.store.StoredMessage;
import com.icegreen.greenmail.user.GreenMailUser;
import com.icegreen.greenmail.util.GreenMailUtil;
import com.netease.mobimail.AppDriver;
import com.netease.mobimail.R;
import com.netease.mobimail.TestServers;
import com.netease.mobimail.command.MailCommands;
import com.netease.mobimail.command.TaskCallback;
import com.netease.mobimail.model.Account;
import com.netease.mobimail.model.Folder;
import com.netease.mobimail.model.MessageData;
import com.netease.mobimail.net2.TaskQueue;
import com.netease.mobimail.popup.PopupManager;
import com.netease.mobimail.widget.MailFolderList;
import com.netease.mobimail.widget.MailListItemCtrl;
import com.netease.mobimail.widget.MailListView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import jakarta.mail.Flags;

/**
 * Mail center jobs from the screen to GreenMail: the list, refresh, row and select-mode operations,
 * search and emptying a folder.
 */
@RunWith(RobolectricTestRunner.class)
public class MailCenterActivityTest {
	/** a new account per test, so no test sees another's cached mails */
	static String ME;
	static final String PW = "pw-center";
	static final String FROM = "sender@" + TestServers.DOMAIN;
	/** the ad box, a folder the client types by its name */
	static final String AD_BOX = "广告邮件";

	MailCenterActivity mca;
	MailListView list;

	@Before
	public void login() throws Exception {
		ME = "center" + System.nanoTime() + "@" + TestServers.DOMAIN;
		TestServers.addUser(ME, PW);
		TestServers.greenMail().purgeEmailFromAllMailboxes();
		folder("Work");
		folder(AD_BOX);
		deliver(ME, "First mail");
		deliver(ME, "Second mail");
		assertEquals(0, login(ME, PW));
		assertEquals(0, MailCommands.deleteFolder(ME));
		mca = Robolectric.buildActivity(MailCenterActivity.class).setup().get();
		list = mca.getMailListView();
		waitFor(() -> subjects().size() == 2);
		idle(1500);
	}

	/** lets the queued mail tasks finish on this test's main looper, so none is left for the next test */
	@After
	public void drainTasks() throws Exception {
		java.lang.reflect.Field idle = TaskQueue.class.getDeclaredField("idle");
		idle.setAccessible(true);
		waitFor(() -> idle.getBoolean(TaskQueue.getInstance()));
	}

	@Test
	public void listShowsServerMails() {
		assertTrue(subjects().contains("First mail"));
		assertTrue(subjects().contains("Second mail"));
	}

	@Test
	public void pullToRefreshShowsNewMail() throws Exception {
		deliver(ME, "Third mail");
		refreshUntil(() -> subjects().contains("Third mail"));
	}

	@Test
	public void rowOpsStarAndMoveReachServer() throws Exception {
		// star: swipe the row, then its second op
		tapOp(row("First mail"), 1);
		refreshUntil(() -> serverFlags("INBOX", "First mail").contains(Flags.Flag.FLAGGED));

		// move: the third op opens the folder chooser
		waitFor(() -> MailCommands.getCurrentFolder().findMailbox("Work") != null);
		tapOp(row("Second mail"), 2);
		ListView folders = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.alert_dialog_listview);
		int pos = 0;
		while (!"Work".equals(((Folder) folders.getAdapter().getItem(pos)).getKey()))
			pos++;
		folders.performItemClick(null, pos, pos);
		refreshUntil(() -> serverSubjects("Work").contains("Second mail") && !serverSubjects("INBOX").contains("Second mail"));
	}

	@Test
	public void selectModeMarksSeveralMailsRead() throws Exception {
		View first = row("First mail");
		long t = SystemClock.uptimeMillis();
		int y = first.getTop() + first.getHeight() / 2;
		touch(list, t, MotionEvent.ACTION_DOWN, 100, y);
		idle(1000);
		touch(list, t, MotionEvent.ACTION_UP, 100, y);
		assertTrue(list.isSelectMode());
		tap(row("Second mail"));
		assertEquals(2, list.getCheckedCount());
		mca.findViewById(R.id.mail_center_list_bottom_read).performClick();
		refreshUntil(() -> serverFlags("INBOX", "First mail").contains(Flags.Flag.SEEN)
				&& serverFlags("INBOX", "Second mail").contains(Flags.Flag.SEEN));
		assertTrue(!list.isSelectMode());
	}

	@Test
	public void searchFiltersTheList() throws Exception {
		EditText headerSearch = (EditText) list.findViewById(R.id.mail_center_list_header_searchedit);
		headerSearch.requestFocus();
		idle(100);
		assertTrue(list.isSearchMode());
		mca.getListFragment().getSearchEdit().setText("second");
		idle(100);
		assertEquals(1, list.getMailCount());
		assertEquals("Second mail", list.getMailList().get(0).getUid());
		mca.findViewById(R.id.mail_center_list_header_search_btn_cancel).performClick();
		idle(100);
		assertEquals(2, list.getMailCount());
	}

	@Test
	public void deleteAndEmptyInAdBoxReachServer() throws Exception {
		deliverTo(AD_BOX, "Ad one");
		deliverTo(AD_BOX, "Ad two");
		openFolder(AD_BOX);
		waitFor(() -> subjects().size() == 2);

		// a mail deleted in the ad box is gone, not moved to Trash
		tapOp(row("Ad one"), 3);
		waitFor(() -> !subjects().contains("Ad one") && !serverSubjects(AD_BOX).contains("Ad one"));

		// the clear button empties the box after the confirmation
		View clear = mca.findViewById(R.id.mail_center_top_btnClear);
		assertTrue(clear.isShown() && clear.isEnabled());
		clear.performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.alert_dialog_btnOK).performClick();
		waitFor(() -> serverSubjects(AD_BOX).isEmpty());
	}

	// --- screen helpers

	/** opens the folder panel and taps the folder's row, reopening the panel until the row shows */
	void openFolder(String key) throws Exception {
		waitFor(() -> {
			if (mca.isLeftViewShown())
				mca.onBackPressed();
			idle(500);
			mca.findViewById(R.id.mail_center_top_btnFolder).performClick();
			idle(500);
			MailFolderList folders = (MailFolderList) mca.findViewById(R.id.mail_folder_list);
			for (int i = 0; i < folders.getChildCount(); i++) {
				int pos = folders.getFirstVisiblePosition() + i;
				if (key.equals(((Folder) folders.getAdapter().getItem(pos)).getKey())) {
					folders.performItemClick(folders.getChildAt(i), pos, 0);
					return true;
				}
			}
			return false;
		});
		waitFor(() -> key.equals(list.getCurMailboxKey()));
	}

	List<String> subjects() {
		List<String> subjects = new ArrayList<String>();
		if (list.getMailList() != null && list.isShown()) {
			for (MessageData mail : list.getMailList())
				subjects.add(mail.getUid());
		}
		return subjects;
	}

	View row(String subject) throws Exception {
		final View[] found = new View[1];
		waitFor(() -> {
			// a layout request of the list can stop below the sliding panels (SlideLayoutEx lays
			// them out without measuring): asked again up to the window, and a frame run
			for (ViewParent v = list; v instanceof View; v = v.getParent())
				((View) v).requestLayout();
			AppDriver.idleFor(20);
			for (int i = 0; i < list.getChildCount(); i++) {
				View child = list.getChildAt(i);
				if (child instanceof MailListItemCtrl && ((MailListItemCtrl) child).getMailAbs() != null
						&& subject.equals(((MailListItemCtrl) child).getMailAbs().getUid()))
					found[0] = child;
			}
			return found[0] != null;
		});
		return found[0];
	}

	/** pulls the list down to refresh (which also sends pending changes) until the condition holds */
	void refreshUntil(Callable<Boolean> condition) throws Exception {
		waitFor(() -> {
			long t = SystemClock.uptimeMillis();
			touch(list, t, MotionEvent.ACTION_DOWN, 160, 10);
			touch(list, t, MotionEvent.ACTION_MOVE, 160, 30);
			touch(list, t, MotionEvent.ACTION_MOVE, 160, 600);
			touch(list, t, MotionEvent.ACTION_UP, 160, 600);
			idle(500);
			return condition.call();
		});
	}

	/** swipes the row to its operations and taps operation slot 0..3 */
	void tapOp(View row, int slot) {
		int y = row.getTop() + row.getHeight() / 2;
		long t = SystemClock.uptimeMillis();
		touch(list, t, MotionEvent.ACTION_DOWN, 300, y);
		touch(list, t, MotionEvent.ACTION_MOVE, 280, y);
		touch(list, t, MotionEvent.ACTION_MOVE, 60, y);
		touch(list, t, MotionEvent.ACTION_UP, 60, y);
		idle(600);
		int x = list.getWidth() / 8 + slot * list.getWidth() / 4;
		y = row.getTop() + row.getHeight() / 2;
		t = SystemClock.uptimeMillis();
		touch(list, t, MotionEvent.ACTION_DOWN, x, y);
		touch(list, t, MotionEvent.ACTION_UP, x, y);
		idle(100);
	}

	void tap(View row) {
		idle(400);
		int y = row.getTop() + row.getHeight() / 2;
		long t = SystemClock.uptimeMillis();
		touch(list, t, MotionEvent.ACTION_DOWN, 100, y);
		touch(list, t, MotionEvent.ACTION_UP, 100, y);
		idle(100);
	}

	static void touch(View view, long downTime, int action, float x, float y) {
		MotionEvent event = MotionEvent.obtain(downTime, SystemClock.uptimeMillis(), action, x, y, 0);
		view.dispatchTouchEvent(event);
		event.recycle();
	}

	/** lets time pass; a first-run guide that popped up is tapped away, as a user does */
	static void idle(long millis) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
		if (PopupManager.getInstance().isActive())
			PopupManager.getInstance().clickContent();
	}

	static void waitFor(Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + 60000;
		while (!condition.call()) {
			assertTrue("timed out", System.currentTimeMillis() < end);
			idle(20);
			Thread.sleep(10);
		}
	}

	// --- server helpers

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

	static void deliver(String to, String subject) {
		GreenMailUtil.sendTextEmail(to, FROM, subject, "Body of " + subject,
				TestServers.greenMail().getSmtp().getServerSetup());
	}

	static void deliverTo(String folder, String subject) throws Exception {
		jakarta.mail.internet.MimeMessage m = GreenMailUtil.createTextEmail(ME, FROM, subject, "Body",
				TestServers.greenMail().getSmtp().getServerSetup());
		folder(folder).store(m);
	}

	static MailFolder folder(String name) throws Exception {
		GreenMailUser user = TestServers.greenMail().getUserManager().getUser(ME);
		ImapHostManager host = TestServers.greenMail().getManagers().getImapHostManager();
		if ("INBOX".equals(name))
			return host.getInbox(user);
		MailFolder folder = host.getFolder(user, name);
		return folder != null ? folder : host.createMailbox(user, name);
	}

	static List<String> serverSubjects(String name) throws Exception {
		List<String> subjects = new ArrayList<String>();
		for (StoredMessage m : folder(name).getMessages())
			subjects.add(m.getMimeMessage().getSubject());
		return subjects;
	}

	static Flags serverFlags(String name, String subject) throws Exception {
		for (StoredMessage m : folder(name).getMessages()) {
			if (subject.equals(m.getMimeMessage().getSubject()))
				return m.getFlags();
		}
		return new Flags();
	}
}
