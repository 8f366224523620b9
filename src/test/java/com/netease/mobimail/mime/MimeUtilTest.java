package com.netease.mobimail.mime;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.netease.mobimail.model.Account;
import com.netease.mobimail.model.MailAddress;
import com.netease.mobimail.model.MessagePart;
import com.netease.mobimail.model.MessageWrapper;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import org.apache.james.mime4j.dom.BinaryBody;
import org.apache.james.mime4j.dom.Entity;
import org.apache.james.mime4j.dom.Message;
import org.apache.james.mime4j.dom.Multipart;
import org.apache.james.mime4j.dom.TextBody;
import org.apache.james.mime4j.dom.address.Mailbox;
import org.apache.james.mime4j.message.DefaultMessageBuilder;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MimeUtilTest {

	/** a multipart mail as another client sends it: encoded words, a quoted-printable and a base64 part */
	static final String RECEIVED = "Subject: =?UTF-8?B?5rWL6K+V6YKu5Lu2?= =?UTF-8?Q?_report?=\r\n"
			+ "From: =?GB2312?B?1cXI/Q==?= <zhang@test.example>\r\n"
			+ "To: li@test.example\r\n"
			+ "Date: Mon, 05 Mar 2012 10:00:00 +0000\r\n"
			+ "X-Priority: 1 (Highest)\r\n"
			+ "X-Mailer: other\r\n"
			+ "MIME-Version: 1.0\r\n"
			+ "Content-Type: multipart/mixed; boundary=\"b1\"\r\n\r\n"
			+ "--b1\r\n"
			+ "Content-Type: text/html; charset=UTF-8\r\n"
			+ "Content-Transfer-Encoding: quoted-printable\r\n\r\n"
			+ "<p>caf=C3=A9 =E4=BD=A0=E5=A5=BD, a long line that is soft-=\r\nbroken</p>\r\n"
			+ "--b1\r\n"
			+ "Content-Type: application/octet-stream; name=\"=?UTF-8?B?5oql5ZGKLmJpbg==?=\"\r\n"
			+ "Content-Disposition: attachment; filename=\"report.bin\"\r\n"
			+ "Content-Transfer-Encoding: base64\r\n\r\n"
			+ "AAECA/7/SGVsbG8=\r\n"
			+ "--b1--\r\n";

	@Test
	public void parsesHeadersAndDecodesParts() throws Exception {
		MimeParser parser = new MimeParser();
		parser.parse(new ByteArrayInputStream(RECEIVED.getBytes(StandardCharsets.US_ASCII)));
		assertEquals("测试邮件 report", parser.getHeaderText("Subject"));
		assertEquals(new Date(1330941600000L), parser.getHeader("date"));
		assertEquals("1", parser.getHeaderText("X-Priority"));
		assertTrue(parser.getExtraHeaders().contains("X-Mailer:other"));
		MailAddress from = (MailAddress) MimeUtil.parseAddresses(parser.getHeaderText("From"), true).get(0);
		assertEquals("张三", from.getName());
		assertEquals("zhang@test.example", from.getMailAddress());

		String qp = "<p>caf=C3=A9 =E4=BD=A0=E5=A5=BD, a long line that is soft-=\r\nbroken</p>";
		assertEquals("<p>café 你好, a long line that is soft-broken</p>",
				new String(read(MimeUtil.wrapDecoder(stream(qp), "quoted-printable")), StandardCharsets.UTF_8));
		assertArrayEquals(new byte[] {0, 1, 2, 3, -2, -1, 'H', 'e', 'l', 'l', 'o'},
				read(MimeUtil.wrapDecoder(stream("AAECA/7/SGVsbG8=\r\n"), "BASE64")));
		assertEquals("报告.bin", MimeUtil.decodeHeaderValue("=?UTF-8?B?5oql5ZGKLmJpbg==?="));
	}

	@Test
	public void buildsMultipartThatMime4jReadsBack() throws Exception {
		File file = File.createTempFile("att", ".bin");
		byte[] data = new byte[3000];
		for (int i = 0; i < data.length; i++) {
			data[i] = (byte) (i * 7);
		}
		Files.write(file.toPath(), data);
		MessagePart part = new MessagePart();
		part.setLocalFileName(file.getPath());
		part.setName("数据.bin");
		part.setFileName("数据.bin");
		part.setSize(Long.valueOf(data.length));
		part.setAttachment();

		Account account = new Account();
		account.setFromAddress("zhang@test.example");
		MessageWrapper mail = new MessageWrapper();
		mail.setUid("周报 weekly");
		mail.setSender(new MailAddress("张三", "zhang@test.example"));
		mail.setToAddresses(Arrays.asList(new MailAddress("Li", "li@test.example"), new MailAddress(null, "wang@test.example")));
		mail.setReplyTo(new MailAddress(null, "reply@test.example"));
		mail.setAccountEmail("plain 你好");
		mail.setAccountId("<b>html 你好</b>");
		mail.getLabels().add(part);

		InputStream built = MimeUtil.buildMimeMessage(account, mail).openStream();
		Message msg = new DefaultMessageBuilder().parseMessage(built);

		assertEquals("周报 weekly", msg.getSubject());
		assertEquals("张三", msg.getFrom().get(0).getName());
		assertEquals(2, msg.getTo().size());
		assertEquals("reply@test.example", ((Mailbox) msg.getReplyTo().get(0)).getAddress());
		assertNull(msg.getHeader().getField("Sender"));
		List<Entity> parts = ((Multipart) msg.getBody()).getBodyParts();
		assertEquals(2, parts.size());
		List<Entity> alternatives = ((Multipart) parts.get(0).getBody()).getBodyParts();
		assertEquals("text/plain", alternatives.get(0).getMimeType());
		assertEquals("plain 你好", text(alternatives.get(0)));
		assertEquals("<b>html 你好</b>", text(alternatives.get(1)));
		Entity attachment = parts.get(1);
		assertEquals("attachment", attachment.getDispositionType());
		assertEquals("数据.bin", MimeUtil.decodeHeaderValue(attachment.getFilename()));
		assertArrayEquals(data, read(((BinaryBody) attachment.getBody()).getInputStream()));
	}

	private static String text(Entity e) throws Exception {
		return new String(read(((TextBody) e.getBody()).getInputStream()), StandardCharsets.UTF_8);
	}

	private static InputStream stream(String s) {
		return new ByteArrayInputStream(s.getBytes(StandardCharsets.US_ASCII));
	}

	private static byte[] read(InputStream in) throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		MimeUtil.copyStream(in, out);
		return out.toByteArray();
	}
}
