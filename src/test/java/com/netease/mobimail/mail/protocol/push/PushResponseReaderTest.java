/*
 * Checks PushResponseReader on frames made of a 4-byte big-endian length followed by that many
 * UTF-8 XML bytes. Two frames written back to back are read one per readResponse call: an iq frame
 * that is not an error, then an error frame. A stream that yields one byte per read must still
 * give a whole frame.
 */
package com.netease.mobimail.mail.protocol.push;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PushResponseReaderTest {

	/**
	 * write(int) keeps only the low 8 bits, so the four shifts give the length most significant
	 * byte first. For example, the 31-byte error frame is prefixed 0, 0, 0, 31.
	 */
	private static void frame(ByteArrayOutputStream out, String xml) {
		byte[] data = xml.getBytes(StandardCharsets.UTF_8);
		out.write(data.length >>> 24);
		out.write(data.length >>> 16);
		out.write(data.length >>> 8);
		out.write(data.length);
		out.write(data, 0, data.length);
	}

	@Test
	public void readsFramesOneByOne() throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		frame(out, "<iq id=\"7\" type=\"set\"><push><user>a&amp;b@163.com</user></push></iq>");
		frame(out, "<error code=\"401\">wrong</error>");
		PushResponseReader reader = new PushResponseReader(new ByteArrayInputStream(out.toByteArray()));

		assertFalse(reader.readResponse().isError());

		assertTrue(reader.readResponse().isError());
	}

	@Test
	public void frameArrivingByteByByteIsReadWhole() throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		frame(out, "<error code=\"401\">wrong</error>");
		// a socket may hand over fewer bytes than asked for
		InputStream trickle = new FilterInputStream(new ByteArrayInputStream(out.toByteArray())) {
			@Override
			public int read(byte[] b, int off, int len) throws IOException {
				// Each read is capped to 1 byte, so the reader must keep reading until the
				// announced length has arrived.
				return super.read(b, off, Math.min(len, 1));
			}
		};
		assertTrue(new PushResponseReader(trickle).readResponse().isError());
	}
}
