/*
 * Calls NetSchedulerFacade directly against the Dovecot test server. It lists folders with a
 * non-ASCII name, loads a page of headers or bodies, downloads an attachment with progress, and
 * looks up enterprise settings. setUp gives each test a new mailbox user and an Account aimed at
 * the test IMAP host and port, and registers it with DataManager before any facade call. Collector
 * records the header batches and finished messages that loadPage reports, and each test asserts on
 * what it collected.
 */
package com.netease.mobimail.net2;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.os.Environment;

import com.netease.mobimail.TestServers;
import com.netease.mobimail.data.DataManager;
import com.netease.mobimail.exception.MailException;
import com.netease.mobimail.model.Account;
import com.netease.mobimail.model.Folder;
import com.netease.mobimail.model.FolderType;
import com.netease.mobimail.model.MessagePart;
import com.netease.mobimail.model.MessageWrapper;
import com.netease.mobimail.model.ServerSettings;
import com.netease.mobimail.util.MailUtils;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

/**
 * The IMAP side of the engine against Dovecot: folder names in modified UTF-7, headers, bodies
 * and attachments of a multipart mail.
 */
@RunWith(RobolectricTestRunner.class)
public class NetSchedulerFacadeTest {

	/**
	 * Static, so it is never reset between tests in one run; each test gets its own user net0,
	 * net1 and so on, and no test sees another's mail.
	 */
	private static int next = 0;
	private Account account;
	private String email;

	@Before
	public void setUp() throws Exception {
		// The mail utilities get the application context before any facade call runs.
		MailUtils.setContext(RuntimeEnvironment.getApplication());
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		TestServers.start();
		email = "net" + (next++) + "@" + TestServers.DOMAIN;
		TestServers.addUser(email, "secret");
		// the IMAP host and port as fillAccountFromProvider sets them (fields named otherwise)
		account = new Account(email, "secret");
		account.setUserPassword(TestServers.HOST);
		account.setAuthType(TestServers.IMAP_PORT);
		DataManager.getInstance().addAccount(account);
	}

	/**
	 * Keeps every header batch passed to onBatchLoaded and every message passed to onMessageReady,
	 * so a test can count what loadPage delivered.
	 */
	private static class Collector extends NoOpSyncListener {
		final List<MessageWrapper> headers = new ArrayList<MessageWrapper>();
		final List<MessageWrapper> bodies = new ArrayList<MessageWrapper>();

		@Override
		public void onBatchLoaded(List list) {
			headers.addAll(list);
		}

		@Override
		public void onMessageReady(MessageWrapper message) {
			bodies.add(message);
		}
	}

	@Test
	public void listsChineseFolderAndReadsIt() throws Exception {
		// Dovecot lists this name in IMAP's modified UTF-7: "&UXZO1mWHTvZZOQ-"
		TestServers.append(email, "其他文件夹", "Subject: in folder\r\n\r\nbody\r\n");

		// The folder keys come back decoded to the Unicode name, and INBOX is typed IN_BOX.
		List folders = NetSchedulerFacade.loadMailList(account);
		Folder chinese = null;
		for (Object o : folders) {
			Folder f = (Folder) o;
			if (f.getKey().equals("INBOX")) {
				assertEquals(FolderType.IN_BOX, f.getType());
			} else if (f.getKey().equals("其他文件夹")) {
				chinese = f;
			}
		}
		assertNotNull(chinese);

		// the name is encoded again for SELECT
		Collector c = new Collector();
		// With true this test reads the header batch; the other test passes false and reads
		// onMessageReady instead.
		NetSchedulerFacade.loadPage(account, "其他文件夹", 0, 10, true, c);
		assertEquals(1, c.headers.size());
		// getUid carries the subject here.
		assertEquals("in folder", c.headers.get(0).getUid());
	}

	@Test
	public void fetchesBodyAndDownloadsAttachment() throws Exception {
		TestServers.append(email, "INBOX", MIXED);

		Collector c = new Collector();
		NetSchedulerFacade.loadPage(account, "INBOX", 0, 10, false, c);
		assertEquals(1, c.bodies.size());
		MessageWrapper mail = c.bodies.get(0);
		// The subject joins a B and a Q encoded-word. Per RFC 2047 the space between adjacent
		// encoded-words is dropped, and the Q word's underscore supplies the space before report.
		assertEquals("测试邮件 report", mail.getUid());
		assertEquals("zhang@test.example", mail.getSender().getMailAddress());
		// The quoted-printable soft break, = before CRLF, joins soft- and broken, and trim drops
		// the part's trailing line break.
		assertEquals("<p>café 你好, soft-broken</p>", mail.getAccountId().trim());

		MessagePart attachment = null;
		// Keeps the last part that is marked as an attachment; MIXED has one.
		for (Object o : mail.getLabels()) {
			if (((MessagePart) o).isAttachment()) {
				attachment = (MessagePart) o;
			}
		}
		// The name comes from Content-Type's encoded name parameter, not from the disposition
		// filename report.bin.
		assertEquals("报告.bin", attachment.getName());
		// Holds the last done and max values the download reported.
		final long[] progress = new long[2];
		NetSchedulerFacade.downloadAttachment(account, mail, attachment, new NoOpSyncListener() {
			@Override
			public void onProgress(long done, long max) {
				progress[0] = done;
				progress[1] = max;
			}
		});
		assertTrue(attachment.getLocalFileName().endsWith("报告.bin"));
		// These are the bytes of the base64 part; 0xFE and 0xFF show as -2 and -1 in Java's signed
		// bytes.
		assertArrayEquals(new byte[] {0, 1, 2, 3, -2, -1, 'H', 'e', 'l', 'l', 'o'},
				Files.readAllBytes(Paths.get(attachment.getLocalFileName())));
		// The final report must be complete, with done equal to a positive max.
		assertTrue(progress[1] > 0 && progress[0] == progress[1]);
	}

	@Test
	public void enterpriseConfigOfUnknownDomainIsError33() throws Exception {
		// The test domain resolves to settings whose SMTP port is the test server's.
		ServerSettings known = NetSchedulerFacade.getEnterpriseConfig(account);
		assertEquals(TestServers.SMTP_PORT, known.getSmtp().getPort());
		try {
			// A domain with no known configuration raises MailException with code 33.
			NetSchedulerFacade.getEnterpriseConfig(new Account("who@unknown.example", "x"));
			fail();
		} catch (MailException e) {
			assertEquals(33, e.getErrorCode());
		}
	}

	/**
	 * A multipart/mixed mail with encoded-word Subject and From, a quoted-printable UTF-8 HTML
	 * part containing a soft line break, and a base64 attachment whose Content-Type name differs
	 * from its disposition filename.
	 */
	static final String MIXED = "Subject: =?UTF-8?B?5rWL6K+V6YKu5Lu2?= =?UTF-8?Q?_report?=\r\n"
			+ "From: =?GB2312?B?1cXI/Q==?= <zhang@test.example>\r\n"
			+ "To: li@test.example\r\n"
			+ "MIME-Version: 1.0\r\n"
			+ "Content-Type: multipart/mixed; boundary=\"b1\"\r\n\r\n"
			+ "--b1\r\n"
			+ "Content-Type: text/html; charset=UTF-8\r\n"
			+ "Content-Transfer-Encoding: quoted-printable\r\n\r\n"
			+ "<p>caf=C3=A9 =E4=BD=A0=E5=A5=BD, soft-=\r\nbroken</p>\r\n"
			+ "--b1\r\n"
			+ "Content-Type: application/octet-stream; name=\"=?UTF-8?B?5oql5ZGKLmJpbg==?=\"\r\n"
			+ "Content-Disposition: attachment; filename=\"report.bin\"\r\n"
			+ "Content-Transfer-Encoding: base64\r\n\r\n"
			+ "AAECA/7/SGVsbG8=\r\n"
			+ "--b1--\r\n";
}
