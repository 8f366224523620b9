package com.netease.mobimail.util;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * A body without a charset is decoded with the charset that NativeHelper guesses from its bytes.
 */
@RunWith(RobolectricTestRunner.class)
public class CharsetUtilsTest {
	static final String TEXT = "邮件客户端测试：你好，世界！这是一封中文邮件。";

	@Test
	public void guessesGb2312AndUtf8() throws Exception {
		byte[] gb = TEXT.getBytes("GB2312");
		assertEquals(TEXT, new String(gb, CharsetUtils.decodeWithFuzzyCharset(gb)));
		byte[] utf8 = TEXT.getBytes("UTF-8");
		assertEquals("UTF-8", CharsetUtils.decodeWithFuzzyCharset(utf8));
	}
}
