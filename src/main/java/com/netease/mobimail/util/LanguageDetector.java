package com.netease.mobimail.util;

import java.util.List;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.HanyuPinyinVCharType;
import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

/**
 * 字符类型判断和汉字转拼音（拼音由pinyin4j给出）。
 */
public final class LanguageDetector {
	private static LanguageDetector instance = new LanguageDetector();

	private final HanyuPinyinOutputFormat format = new HanyuPinyinOutputFormat();

	private LanguageDetector() {
		format.setCaseType(HanyuPinyinCaseType.LOWERCASE);
		format.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
		format.setVCharType(HanyuPinyinVCharType.WITH_V);
	}

	public static LanguageDetector getInstance() {
		return instance;
	}

	/**
	 * The class of a text is that of its first character: a CJK ideograph is CHAR_CN, a Latin
	 * letter CHAR_EN, a digit CHAR_DIG, anything else CHAR_OTHER.
	 */
	public CharClass getCharClass(String text) {
		if (text == null || text.length() == 0) {
			return CharClass.CHAR_OTHER;
		}
		char c = text.charAt(0);
		if (Character.UnicodeScript.of(c) == Character.UnicodeScript.HAN) {
			return CharClass.CHAR_CN;
		}
		if ((c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z')) {
			return CharClass.CHAR_EN;
		}
		if (c >= '0' && c <= '9') {
			return CharClass.CHAR_DIG;
		}
		return CharClass.CHAR_OTHER;
	}

	/**
	 * Returns {initials, full pinyin}. Each Chinese character gives its first reading (initials get
	 * its first letter), any other character stands for itself in both. positions receives, for each
	 * character, the index in the initials where it starts.
	 */
	public String[] toPinyin(String text, List positions) {
		StringBuilder initials = new StringBuilder();
		StringBuilder full = new StringBuilder();
		for (int i = 0; i < text.length(); i++) {
			char c = text.charAt(i);
			String[] readings = null;
			try {
				readings = PinyinHelper.toHanyuPinyinStringArray(c, format);
			} catch (BadHanyuPinyinOutputFormatCombination e) {
				readings = null;
			}
			positions.add(Integer.valueOf(initials.length()));
			if (readings != null && readings.length > 0 && readings[0].length() > 0) {
				initials.append(readings[0].charAt(0));
				full.append(readings[0]);
			} else {
				initials.append(c);
				full.append(c);
			}
		}
		return new String[] { initials.toString(), full.toString() };
	}
}
