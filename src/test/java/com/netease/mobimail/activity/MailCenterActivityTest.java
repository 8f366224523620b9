package com.netease.mobimail.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

import com.netease.mobimail.AppDriver;
import com.netease.mobimail.R;
import com.netease.mobimail.TestServers;
import com.netease.mobimail.command.MailCommands;
import com.netease.mobimail.model.Folder;
import com.netease.mobimail.model.MessageData;
import com.netease.mobimail.popup.PopupManager;
import com.netease.mobimail.widget.MailFolderList;
import com.netease.mobimail.widget.MailListView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import jakarta.mail.Flags;

/**
 * Mail center jobs from the screen to Dovecot: the list, refresh, row and select-mode operations,
 * search, delete to Trash, emptying Junk and moving from a custom folder.
 */
@RunWith(RobolectricTestRunner.class)
public class MailCenterActivityTest {
	/** a new account per test, so no test sees another's cached mails */
	static String ME;
	static final String PW = "pw-center";

	ActivityController<MailCenterActivity> center;
	MailCenterActivity mca;
	MailListView list;

	@Before
	public void login() throws Exception {
		// tasks an earlier test class left run out first
		drainTasks();
		ME = "center" + System.nanoTime() + "@" + TestServers.DOMAIN;
		TestServers.addUser(ME, PW);
		put("Work", "Work mail");
		TestServers.deliver(ME, "First mail");
		TestServers.deliver(ME, "Second mail");
		waitFor(() -> MailCommands.isInitialized());
		AppDriver.addAccount(ME, PW);
		center = Robolectric.buildActivity(MailCenterActivity.class).setup();
		mca = center.get();
		list = mca.getMailListView();
		waitFor(() -> subjects().size() == 2);
		idle(1500);
	}

	/** lets the queued mail tasks finish on this test's main looper, so none is left for the next test */
	@After
	public void drainTasks() {
		waitFor(AppDriver::tasksIdle);
	}

	@Test
	public void listShowsServerMails() {
		assertTrue(subjects().contains("First mail"));
		assertTrue(subjects().contains("Second mail"));
	}

	@Test
	public void pullToRefreshShowsNewMail() throws Exception {
		TestServers.deliver(ME, "Third mail");
		refreshUntil(() -> subjects().contains("Third mail"));
	}

	@Test
	public void rowOpsStarAndDeleteToTrashReachServer() throws Exception {
		// star: swipe the row, then its second op
		tapOp(AppDriver.row(list, "First mail"), 1);
		refreshUntil(() -> TestServers.flags(ME, "INBOX", "First mail").contains(Flags.Flag.FLAGGED));

		// delete: the fourth op moves the mail to Trash
		tapOp(AppDriver.row(list, "Second mail"), 3);
		refreshUntil(() -> TestServers.subjects(ME, "Trash").contains("Second mail")
				&& !TestServers.subjects(ME, "INBOX").contains("Second mail"));
	}

	@Test
	public void moveChooserInCustomFolderMovesToSent() throws Exception {
		openFolder("Work");
		tapOp(AppDriver.row(list, "Work mail"), 2);
		ListView folders = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.alert_dialog_listview);
		int pos = 0;
		while (!"Sent".equals(((Folder) folders.getAdapter().getItem(pos)).getKey()))
			pos++;
		folders.performItemClick(null, pos, pos);
		refreshUntil(() -> TestServers.subjects(ME, "Sent").contains("Work mail") && TestServers.subjects(ME, "Work").isEmpty());
	}

	@Test
	public void selectModeMarksSeveralMailsRead() throws Exception {
		View first = AppDriver.row(list, "First mail");
		long t = SystemClock.uptimeMillis();
		int y = first.getTop() + first.getHeight() / 2;
		AppDriver.touch(list, t, MotionEvent.ACTION_DOWN, 100, y);
		idle(1000);
		AppDriver.touch(list, t, MotionEvent.ACTION_UP, 100, y);
		assertTrue(list.isSelectMode());
		tap(AppDriver.row(list, "Second mail"));
		assertEquals(2, list.getCheckedCount());
		mca.findViewById(R.id.mail_center_list_bottom_read).performClick();
		refreshUntil(() -> TestServers.flags(ME, "INBOX", "First mail").contains(Flags.Flag.SEEN)
				&& TestServers.flags(ME, "INBOX", "Second mail").contains(Flags.Flag.SEEN));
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
	public void deleteInTrashAndEmptyJunkReachServer() throws Exception {
		put("Trash", "Old one");
		put("Junk", "Spam one");
		put("Junk", "Spam two");

		// a mail deleted in Trash is gone
		openFolder("Trash");
		tapOp(AppDriver.row(list, "Old one"), 3);
		refreshUntil(() -> !subjects().contains("Old one") && TestServers.subjects(ME, "Trash").isEmpty());

		// the clear button empties Junk after the confirmation
		openFolder("Junk");
		waitFor(() -> subjects().size() == 2);
		View clear = mca.findViewById(R.id.mail_center_top_btnClear);
		assertTrue(clear.isShown() && clear.isEnabled());
		clear.performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.alert_dialog_btnOK).performClick();
		waitFor(() -> TestServers.subjects(ME, "Junk").isEmpty());
	}

	@Test
	public void failedEmptyingIsNotReportedAsDone() throws Exception {
		put("Junk", "Spam one");
		openFolder("Junk");
		waitFor(() -> subjects().size() == 1);
		// another client removes Junk on the server, so emptying it fails
		TestServers.deleteFolder(ME, "Junk");
		View clear = mca.findViewById(R.id.mail_center_top_btnClear);
		waitFor(() -> clear.isEnabled());
		clear.performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.alert_dialog_btnOK).performClick();
		// the list is reloaded (empty: the cache was cleared first) when the result arrives
		waitFor(() -> !list.isShown());
		assertFalse(ShadowToast.showedToast("清空邮件成功"));
	}

	@Test
	public void deletedDraftLeavesDraftsWithoutGoingToTrash() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		ActivityController<MailComposeActivity> compose = Robolectric.buildActivity(MailComposeActivity.class, new Intent()).setup();
		((EditText) compose.get().findViewById(R.id.mailcompose_to).findViewById(R.id.mailcompose_address_input)).setText(TestServers.SENDER);
		((EditText) compose.get().findViewById(R.id.mailcompose_subject_textedit)).setText("Unfinished");
		compose.get().onBackPressed();
		ShadowDialog.getLatestDialog().findViewById(R.id.alert_dialog_btnOK).performClick();
		compose.pause().stop().destroy();
		waitFor(() -> MailCommands.listMessages(MailCommands.getCurrentAccount(), "163ANDROID-LOCAL-DRAFT-BOX").size() == 1);
		openFolder("163ANDROID-LOCAL-DRAFT-BOX");
		tapOp(AppDriver.row(list, "Unfinished"), 3);
		waitFor(() -> MailCommands.listMessages(MailCommands.getCurrentAccount(), "163ANDROID-LOCAL-DRAFT-BOX").isEmpty()
				&& AppDriver.tasksIdle());
		for (Object mail : MailCommands.listMessages(MailCommands.getCurrentAccount(), "Trash"))
			assertFalse("Unfinished".equals(((MessageData) mail).getUid()));
	}

	@Test
	public void recreatedCenterKeepsOnePanelOfEachKind() {
		tap(AppDriver.row(list, "First mail"));
		center.recreate();
		mca = center.get();
		list = mca.getMailListView();
		waitFor(() -> subjects().size() == 2);
		tap(AppDriver.row(list, "Second mail"));
		assertEquals(1, ((ViewGroup) mca.findViewById(R.id.mail_folder_container)).getChildCount());
		assertEquals(1, ((ViewGroup) mca.findViewById(R.id.mail_read_container)).getChildCount());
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

	/** pulls the list down to refresh (which also sends pending changes) until the condition holds */
	void refreshUntil(Callable<Boolean> condition) {
		waitFor(() -> {
			AppDriver.pullToRefresh(list);
			idle(500);
			return condition.call();
		});
	}

	/** swipes the row to its operations and taps operation slot 0..3 */
	void tapOp(View row, int slot) {
		int y = row.getTop() + row.getHeight() / 2;
		long t = SystemClock.uptimeMillis();
		AppDriver.touch(list, t, MotionEvent.ACTION_DOWN, 300, y);
		AppDriver.touch(list, t, MotionEvent.ACTION_MOVE, 280, y);
		AppDriver.touch(list, t, MotionEvent.ACTION_MOVE, 60, y);
		AppDriver.touch(list, t, MotionEvent.ACTION_UP, 60, y);
		idle(600);
		int x = list.getWidth() / 8 + slot * list.getWidth() / 4;
		y = row.getTop() + row.getHeight() / 2;
		t = SystemClock.uptimeMillis();
		AppDriver.touch(list, t, MotionEvent.ACTION_DOWN, x, y);
		AppDriver.touch(list, t, MotionEvent.ACTION_UP, x, y);
		idle(100);
	}

	void tap(View row) {
		idle(400);
		AppDriver.tap(list, row);
		idle(100);
	}

	/** lets time pass; a first-run guide that popped up is tapped away, as a user does */
	static void idle(long millis) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
		if (PopupManager.getInstance().isActive())
			PopupManager.getInstance().clickContent();
	}

	/** waits (one minute at most), tapping a first-run guide away as a user does */
	static void waitFor(Callable<Boolean> condition) {
		AppDriver.waitUntil(() -> {
			idle(20);
			try {
				return condition.call();
			} catch (Exception e) {
				throw new AssertionError(e);
			}
		}, 60000);
	}

	/** a mail put into the user's folder on the server */
	static void put(String folder, String subject) {
		TestServers.append(ME, folder, "From: " + TestServers.SENDER + "\r\nTo: " + ME + "\r\nSubject: " + subject
				+ "\r\n\r\nBody\r\n");
	}
}
