package com.netease.mobimail.command;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Environment;
import android.os.Looper;

import com.icegreen.greenmail.Managers;
import com.icegreen.greenmail.store.MailFolder;
import com.icegreen.greenmail.store.StoredMessage;
import com.icegreen.greenmail.user.GreenMailUser;
import com.netease.mobimail.TestServers;
import com.netease.mobimail.data.DataManager;
import com.netease.mobimail.model.Account;
import com.netease.mobimail.model.MailAddress;
import com.netease.mobimail.model.MessageData;
import com.netease.mobimail.model.MessagePart;
import com.netease.mobimail.model.MessageWrapper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.FileWriter;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.Callable;

import jakarta.mail.Flags;
import jakarta.mail.Message;
import jakarta.mail.Multipart;
import jakarta.mail.Session;
import jakarta.mail.internet.InternetAddress;
import jakarta.mail.internet.MimeMessage;

/**
 * The mail jobs entered through MailCommands as the screens call it, against GreenMail and the
 * config-server stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class MailCommandsTest {
	static final String PW = "pw-jobs";
	static final String FRIEND = "pal@friend.example";
	static final String OUTBOX = "163ANDROID-LOCAL-OUT-BOX";

	/** each test has its own account, since the data of the program lives on between tests */
	static String ME;
	GreenMailUser user;

	@Before
	public void setUp() throws Exception {
		ME = "jobs" + System.nanoTime() + "@" + TestServers.DOMAIN;
		user = TestServers.greenMail().setUser(ME, ME, PW);
		TestServers.greenMail().purgeEmailFromAllMailboxes();
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		waitFor(() -> MailCommands.isSyncRunning());
	}

	@Test
	public void loginWithGoodPasswordTakesServersFromConfig() throws Exception {
		assertEquals(0, login(PW));
		Account account = MailCommands.getFolder(ME);
		assertNotNull(account);
		// IMAP host and port come from the config stand-in through prepareAccount
		assertEquals(TestServers.HOST, account.getUserPassword());
		assertEquals(TestServers.IMAP_PORT, account.getAuthType());
	}

	@Test
	public void loginWithWrongPasswordGivesError9() throws Exception {
		assertEquals(9, login("not-" + PW));
		assertNull(MailCommands.getFolder(ME));
	}

	@Test
	public void pageOfHeadersThenBodies() throws Exception {
		deliver("Plain one", "plain words", "text/plain; charset=utf-8");
		deliver("Html one", "<p>html words</p>", "text/html; charset=utf-8");
		Account account = enter();

		final TaskProgress[] result = { null };
		final List<Object> bodies = new ArrayList<Object>();
		MailCommands.downloadAttachment("INBOX", 50, false, new ResultListener() {
			@Override
			public void onResult(TaskProgress r) {
				result[0] = r;
			}

			@Override
			public void onProgressInfo(TaskProgress p) {
				if (p.getCode() == 4098)
					bodies.add(p.getData());
			}
		});
		waitFor(() -> result[0] != null && bodies.size() == 2);
		assertEquals(0, result[0].getCode());
		assertEquals(2, result[0].getProgress());
		assertTrue(body(account, "Plain one").contains("plain words"));
		assertTrue(body(account, "Html one").contains("html words"));
	}

	@Test
	public void markReadAndStarReachServer() throws Exception {
		deliver("Mark me", "text", "text/plain");
		Account account = enter();
		ArrayList mails = fetchInbox("Mark me");

		MailCommands.deleteMessages(account, "INBOX", mails, true);
		MailCommands.setMessagesFlag(account, "INBOX", mails, true);
		syncUntil(account, () -> flags("INBOX", "Mark me").contains(Flags.Flag.SEEN)
				&& flags("INBOX", "Mark me").contains(Flags.Flag.FLAGGED));
	}

	@Test
	public void moveThenDeleteFromAdFolder() throws Exception {
		String ads = "广告邮件";
		createFolder(ads);
		deliver("Travelling", "text", "text/plain");
		final Account account = enter();
		ArrayList mails = fetchInbox("Travelling");

		MailCommands.moveMessages("INBOX", ads, mails, null);
		waitFor(() -> messages(ads).size() == 1 && messages("INBOX").isEmpty());
		// the local copy learns its new UID before it can be deleted on the server
		final long uid = messages(ads).get(0).getUid();
		waitFor(() -> MailCommands.listMessages(account, ads).size() == 1
				&& ((MessageData) MailCommands.listMessages(account, ads).get(0)).getThreadId().longValue() == uid);

		// the ad folder deletes for good, as Trash does
		MailCommands.markMessages(ads, new ArrayList(MailCommands.listMessages(account, ads)));
		syncUntil(account, () -> folder(ads).getMessageCount() == 0);
		assertTrue(MailCommands.listMessages(account, ads).isEmpty());
	}

	@Test
	public void emptyFolderClearsServer() throws Exception {
		createFolder("Archive");
		deliver("Old", "text", "text/plain");
		user.deliver(message("Older", "text", "text/plain"));
		MailFolder archive = folder("Archive");
		for (StoredMessage m : folder("INBOX").getMessages())
			archive.store(m.getMimeMessage());
		enter();

		final int[] code = { -1 };
		MailCommands.openFolder(MailCommands.getCurrentFolder(), "Archive", new Callback() {
			@Override
			public void onResult(int c, Object arg) {
				code[0] = c;
			}
		});
		waitFor(() -> code[0] >= 0);
		assertEquals(0, code[0]);
		assertTrue(messages("Archive").isEmpty());
		assertEquals(2, messages("INBOX").size());
	}

	@Test
	public void failedSendKeptInOutboxAndResent() throws Exception {
		Account account = enter();
		File file = new File(Environment.getExternalStorageDirectory(), "plan.txt");
		FileWriter w = new FileWriter(file);
		w.write("the plan");
		w.close();

		// the SMTP server is unreachable while the mail is first sent
		int smtpPort = account.getSortOrder();
		account.setSortOrder(1);
		final MessageWrapper mail = draft(account, "Plan", file);
		final int[] code = { -1 };
		MailCommands.createDraft(account, mail, new Callback() {
			@Override
			public void onResult(int c, Object arg) {
				MailCommands.moveMessageToTrash(MailCommands.getCurrentFolder(), mail, new Callback() {
					@Override
					public void onResult(int c2, Object arg2) {
						code[0] = c2;
					}
				});
			}
		});
		waitFor(() -> code[0] >= 0);
		assertTrue(code[0] != 0);
		assertEquals(1, MailCommands.listMessages(account, OUTBOX).size());

		account.setSortOrder(smtpPort);
		final int[] sent = { -1 };
		MailCommands.syncServer(new ProgressListener() {
			@Override
			public void onProgressFull(int total, int done, int percent) {
			}

			@Override
			public void onProgress(int succeeded, int failed) {
				sent[0] = succeeded;
			}

			@Override
			public void onStart() {
			}
		});
		waitFor(() -> sent[0] >= 0);
		assertEquals(1, sent[0]);
		assertTrue(MailCommands.listMessages(account, OUTBOX).isEmpty());
		waitFor(() -> TestServers.greenMail().getReceivedMessagesForDomain("friend.example").length == 1);
		MimeMessage got = TestServers.greenMail().getReceivedMessagesForDomain("friend.example")[0];
		assertEquals("Plan", got.getSubject());
		Multipart parts = (Multipart) got.getContent();
		assertEquals("plan.txt", parts.getBodyPart(parts.getCount() - 1).getFileName());
		assertEquals("the plan", parts.getBodyPart(parts.getCount() - 1).getContent());
	}

	// ---- helpers

	static int login(String password) throws Exception {
		final int[] code = { -1 };
		MailCommands.syncFolders(new Account(ME, password), true, new Callback() {
			@Override
			public void onResult(int c, Object arg) {
				code[0] = c;
			}
		});
		waitFor(() -> code[0] >= 0);
		return code[0];
	}

	/** logs in, makes the account current and loads its folder list, as LoginResultHandler does */
	static Account enter() throws Exception {
		assertEquals(0, login(PW));
		assertEquals(0, MailCommands.deleteFolder(ME));
		final int[] code = { -1 };
		MailCommands.refreshFolder(ME, new Callback() {
			@Override
			public void onResult(int c, Object arg) {
				code[0] = c;
			}
		});
		waitFor(() -> code[0] >= 0);
		assertEquals(0, code[0]);
		return MailCommands.getCurrentFolder();
	}

	static void fetch(String folder) throws Exception {
		final boolean[] done = { false };
		MailCommands.downloadAttachment(folder, 50, false, new ResultListener() {
			@Override
			public void onResult(TaskProgress result) {
				done[0] = true;
			}

			@Override
			public void onProgressInfo(TaskProgress progress) {
			}
		});
		waitFor(() -> done[0]);
	}

	/** the fetched INBOX mail with the subject, as the list hands it to the commands */
	static ArrayList fetchInbox(String subject) throws Exception {
		fetch("INBOX");
		ArrayList found = new ArrayList();
		for (Object o : MailCommands.listMessagesInFolder("INBOX"))
			if (subject.equals(((MessageData) o).getUid()))
				found.add(o);
		assertEquals(1, found.size());
		return found;
	}

	/** the text the reading pane shows for the INBOX mail with the subject */
	static String body(Account account, String subject) {
		for (Object o : MailCommands.listMessagesInFolder("INBOX")) {
			MessageData m = (MessageData) o;
			if (subject.equals(m.getUid()))
				return MailCommands.getDisplayText(account, DataManager.getInstance().getMessage(account, m.getId()));
		}
		throw new AssertionError("not fetched: " + subject);
	}

	static MessageWrapper draft(Account account, String subject, File attachment) {
		MessageWrapper mail = new MessageWrapper();
		mail.setId(Long.valueOf(-1));
		mail.setThreadId(Long.valueOf(-1));
		mail.setSubject("163ANDROID-LOCAL-DRAFT-BOX");
		mail.setSender(account.getPrimaryAddress());
		List to = new ArrayList();
		to.add(new MailAddress("pal", FRIEND));
		mail.setToAddresses(to);
		mail.setUid(subject);
		MessagePart part = new MessagePart();
		part.setAttachment();
		part.setFileName(attachment.getName());
		part.setName(attachment.getName());
		part.setLocalFileName(attachment.getPath());
		part.setSize(Long.valueOf(attachment.length()));
		part.setDownload(true);
		part.setContentType("text/plain");
		List parts = mail.getLabels();
		parts.add(part);
		mail.setLabels(parts);
		mail.setSigned(true);
		mail.setAccountEmail("see the file");
		mail.setAccountId("<p>see the file</p>");
		mail.setReceivedDate(new Date());
		return mail;
	}

	MimeMessage message(String subject, String body, String type) throws Exception {
		MimeMessage m = new MimeMessage(Session.getInstance(new java.util.Properties()));
		m.setFrom(new InternetAddress(FRIEND));
		m.setRecipient(Message.RecipientType.TO, new InternetAddress(ME));
		m.setSubject(subject);
		m.setContent(body, type);
		m.saveChanges();
		return m;
	}

	void deliver(String subject, String body, String type) throws Exception {
		user.deliver(message(subject, body, type));
	}

	MailFolder folder(String name) throws Exception {
		Managers managers = TestServers.greenMail().getManagers();
		return managers.getImapHostManager().getFolder(user, name);
	}

	void createFolder(String name) throws Exception {
		Managers managers = TestServers.greenMail().getManagers();
		if (managers.getImapHostManager().getFolder(user, name) == null)
			managers.getImapHostManager().createMailbox(user, name);
	}

	List<StoredMessage> messages(String name) throws Exception {
		MailFolder f = folder(name);
		List<StoredMessage> list = new ArrayList<StoredMessage>();
		for (StoredMessage m : f.getMessages())
			if (!m.isSet(Flags.Flag.DELETED))
				list.add(m);
		return list;
	}

	Flags flags(String name, String subject) throws Exception {
		for (StoredMessage m : messages(name))
			if (subject.equals(m.getMimeMessage().getSubject()))
				return m.getFlags();
		return new Flags();
	}

	/**
	 * Waits for the server state; a change made while an earlier sync still runs goes out with the
	 * next sync, so the pending changes are pushed again until the state is reached.
	 */
	static void syncUntil(Account account, Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + 20000;
		while (!condition.call()) {
			assertTrue("timed out", System.currentTimeMillis() < end);
			final boolean[] done = { false };
			MailCommands.syncMessages(account, new Callback() {
				@Override
				public void onResult(int c, Object arg) {
					done[0] = true;
				}
			});
			waitFor(() -> done[0]);
		}
	}

	static void waitFor(Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + 20000;
		while (!condition.call()) {
			assertTrue("timed out", System.currentTimeMillis() < end);
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
	}

	abstract static class Callback implements TaskCallback {
		@Override
		public void onUpdate(Object msg) {
		}

		@Override
		public void onComplete() {
		}
	}
}
