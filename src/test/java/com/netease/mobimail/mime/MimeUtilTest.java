/*
 * Builds a mail with MimeUtil.buildMimeMessage from an Account and a MessageWrapper, then parses
 * the result with mime4j and checks it field by field. The wrapper's setters are used as they
 * stand. setUid supplies the subject, setAccountEmail the plain text, setAccountId the HTML, and
 * getLabels takes the attachment part. The expected shape is a two-part multipart: first a nested
 * multipart with plain text then HTML, and second the attachment. The attachment must come back
 * byte for byte.
 */
package com.netease.mobimail.mime;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.netease.mobimail.model.Account;
import com.netease.mobimail.model.MailAddress;
import com.netease.mobimail.model.MessagePart;
import com.netease.mobimail.model.MessageWrapper;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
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

	@Test
	public void buildsMultipartThatMime4jReadsBack() throws Exception {
		File file = File.createTempFile("att", ".bin");
		// i * 7 wraps mod 256 (i = 40 gives 280, stored as 24). Since 7 and 256 share no factor,
		// the first 256 bytes take every byte value, so the data cannot pass as text.
		byte[] data = new byte[3000];
		for (int i = 0; i < data.length; i++) {
			data[i] = (byte) (i * 7);
		}
		Files.write(file.toPath(), data);
		MessagePart part = new MessagePart();
		part.setLocalFileName(file.getPath());
		// A non-ASCII name forces the built header parameter to be encoded; the test decodes it
		// again with decodeHeaderValue.
		part.setName("数据.bin");
		part.setFileName("数据.bin");
		part.setSize(Long.valueOf(data.length));
		// Marks the part so the build places it as a part with disposition attachment.
		part.setAttachment();

		Account account = new Account();
		account.setFromAddress("zhang@test.example");
		MessageWrapper mail = new MessageWrapper();
		mail.setUid("周报 weekly");
		mail.setSender(new MailAddress("张三", "zhang@test.example"));
		// An address with a null display name still counts, so To must hold two mailboxes.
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
		// The account's from address equals the sender's address, and the build is expected to add
		// no Sender header.
		assertNull(msg.getHeader().getField("Sender"));
		List<Entity> parts = ((Multipart) msg.getBody()).getBodyParts();
		assertEquals(2, parts.size());
		List<Entity> alternatives = ((Multipart) parts.get(0).getBody()).getBodyParts();
		assertEquals("text/plain", alternatives.get(0).getMimeType());
		assertEquals("plain 你好", text(alternatives.get(0)));
		assertEquals("<b>html 你好</b>", text(alternatives.get(1)));
		Entity attachment = parts.get(1);
		assertEquals("attachment", attachment.getDispositionType());
		// mime4j returns the filename parameter still encoded, so decodeHeaderValue must turn it
		// back into the original name.
		assertEquals("数据.bin", MimeUtil.decodeHeaderValue(attachment.getFilename()));
		assertArrayEquals(data, read(((BinaryBody) attachment.getBody()).getInputStream()));
	}

	private static String text(Entity e) throws Exception {
		return new String(read(((TextBody) e.getBody()).getInputStream()), StandardCharsets.UTF_8);
	}

	/**
	 * Copies through MimeUtil.copyStream, so that helper is exercised by every body check.
	 */
	private static byte[] read(InputStream in) throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		MimeUtil.copyStream(in, out);
		return out.toByteArray();
	}
}
