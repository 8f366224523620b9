/*
 * Tests that a mail whose send fails stays in the outbox and goes out when the outbox is resent,
 * using calls as the screens make them. enter logs a fresh account in and loads its folders, and
 * draft builds a mail with one file attachment to FRIEND. The test points the account at an
 * unreachable SMTP port, creates the draft and sends it from the draft callback. It then restores
 * the port, calls sendOutbox and checks GreenMail for the mail and its attachment. Results come
 * back through callbacks on other threads, so each one writes into a one-element array that the
 * test polls.
 */
package com.netease.mobimail.command;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Environment;

import com.netease.mobimail.AppDriver;
import com.netease.mobimail.TestServers;
import com.netease.mobimail.model.Account;
import com.netease.mobimail.model.MailAddress;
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

import jakarta.mail.Multipart;
import jakarta.mail.internet.MimeMessage;

/**
 * The outbox's resend entered through MailCommands as the screens call it, against GreenMail's SMTP and
 * the config-server stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class MailCommandsTest {
	static final String PW = "pw-jobs";
	static final String FRIEND = "pal@friend.example";
	static final String OUTBOX = "163ANDROID-LOCAL-OUT-BOX";

	/** each test has its own account, since the data of the program lives on between tests */
	static String ME;

	@Before
	public void setUp() throws Exception {
		// nanoTime makes each address unique, since accounts stored by earlier tests remain.
		ME = "jobs" + System.nanoTime() + "@" + TestServers.DOMAIN;
		TestServers.greenMail().purgeEmailFromAllMailboxes();
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// The calls below need MailCommands to be initialized, so setUp waits up to 20 seconds for
		// that.
		AppDriver.waitUntil(() -> MailCommands.isInitialized(), 20000);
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
		// -1 means no result yet; the callback writes the code into the array because a local
		// variable cannot be assigned from the anonymous class.
		final int[] code = { -1 };
		MailCommands.createDraft(account, mail, new Callback() {
			@Override
			public void onResult(int c, Object arg) {
				// Sending starts inside the createDraft callback, so the draft exists before it is
				// sent; the current account is the one enter made current.
				MailCommands.sendMessageAsync(MailCommands.getCurrentAccount(), mail, new Callback() {
					@Override
					public void onResult(int c2, Object arg2) {
						code[0] = c2;
					}
				});
			}
		});
		AppDriver.waitUntil(() -> code[0] >= 0, 20000);
		// Only 0 counts as success, as enter asserts, so any other code is the expected failure.
		assertTrue(code[0] != 0);
		assertEquals(1, MailCommands.listMessages(account, OUTBOX).size());

		account.setSortOrder(smtpPort);
		final int[] sent = { -1 };
		MailCommands.sendOutbox(new ProgressListener() {
			@Override
			public void onProgressFull(int total, int done, int percent) {
			}

			@Override
			public void onProgress(int succeeded, int failed) {
				// The count of mails sent successfully goes into the array; 1 is expected, the
				// mail left by the failed send.
				sent[0] = succeeded;
			}

			@Override
			public void onStart() {
			}
		});
		AppDriver.waitUntil(() -> sent[0] >= 0, 20000);
		assertEquals(1, sent[0]);
		assertTrue(MailCommands.listMessages(account, OUTBOX).isEmpty());
		AppDriver.waitUntil(() -> TestServers.greenMail().getReceivedMessagesForDomain("friend.example").length == 1, 20000);
		MimeMessage got = TestServers.greenMail().getReceivedMessagesForDomain("friend.example")[0];
		assertEquals("Plan", got.getSubject());
		Multipart parts = (Multipart) got.getContent();
		// The attachment is the last body part of the multipart mail, after the text parts.
		assertEquals("plan.txt", parts.getBodyPart(parts.getCount() - 1).getFileName());
		assertEquals("the plan", parts.getBodyPart(parts.getCount() - 1).getContent());
	}

	// ---- helpers

	/** logs in, makes the account current and loads its folder list, as LoginResultHandler does */
	static Account enter() throws Exception {
		AppDriver.addAccount(ME, PW);
		final int[] code = { -1 };
		// Folder loading reports 0 on success; the test fails if the login or the folder load
		// fails.
		MailCommands.refreshFolder(ME, new Callback() {
			@Override
			public void onResult(int c, Object arg) {
				code[0] = c;
			}
		});
		AppDriver.waitUntil(() -> code[0] >= 0, 20000);
		assertEquals(0, code[0]);
		return MailCommands.getCurrentAccount();
	}

	static MessageWrapper draft(Account account, String subject, File attachment) {
		MessageWrapper mail = new MessageWrapper();
		mail.setId(Long.valueOf(-1));
		mail.setThreadId(Long.valueOf(-1));
		// As in DataManagerTest's mail helper, the folder key goes in through setSubject, here the
		// local draft box, and the subject goes in through setUid.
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
		// The part points at the local file with its current length, so the sender reads the
		// attachment from external storage.
		part.setLocalFileName(attachment.getPath());
		part.setSize(Long.valueOf(attachment.length()));
		part.setDownload(true);
		part.setContentType("text/plain");
		// The attachment part is appended to the list that getLabels returns, and that list is
		// then set back on the mail.
		List parts = mail.getLabels();
		parts.add(part);
		mail.setLabels(parts);
		mail.setSigned(true);
		mail.setAccountEmail("see the file");
		mail.setAccountId("<p>see the file</p>");
		mail.setReceivedDate(new Date());
		return mail;
	}

	/**
	 * Gives empty onUpdate and onComplete bodies, so each callback in the tests implements only
	 * onResult.
	 */
	abstract static class Callback implements TaskCallback {
		@Override
		public void onUpdate(Object msg) {
		}

		@Override
		public void onComplete() {
		}
	}
}
