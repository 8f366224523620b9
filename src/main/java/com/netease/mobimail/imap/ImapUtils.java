/*
 * Static helpers for IMAP command text: quoting strings, converting mailbox names to and from
 * modified UTF-7, and converting between lists of Long message numbers and sequence-set strings
 * such as "1:3,5".
 */
package com.netease.mobimail.imap;

import android.util.Log;

import com.netease.mobimail.util.HtmlUtils;

import com.beetstra.jutf7.CharsetProvider;

import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Utilities for IMAP Mail.
 */
public final class ImapUtils {
	// IMAP's modified UTF-7 (RFC 3501 5.1.3) for mailbox names
	private static final Charset MODIFIED_UTF7 = new CharsetProvider().charsetForName("X-MODIFIED-UTF-7");

	public static String quote(String str) {
		// Backslashes are doubled before quotes are escaped, so the backslashes added for quotes
		// are not doubled again: a"b\c becomes "a\"b\\c".
		return '"' + str.replaceAll("\\\\", "\\\\\\\\").replaceAll("\"", "\\\\\"") + '"';
	}
	
	public static String decodeFolderName(String value) {
		// The parser builds strings one byte per char, so ISO-8859-1 recovers the raw bytes before
		// modified UTF-7 decoding.
		String decoded = new String(value.getBytes(StandardCharsets.ISO_8859_1), MODIFIED_UTF7);
	
		return decoded;
	}

	public static String encodeFolderName(String folder) {
		// INBOX is sent as given in any letter case; other names are encoded and read back as
		// ASCII.
		return ("INBOX".equalsIgnoreCase(folder) 
				? folder 
				: new String(folder.getBytes(MODIFIED_UTF7), StandardCharsets.US_ASCII));
	}
	
	/**
	 * ids must be a non-empty list of Longs, and it is sorted in place. Example: [7, 1, 2, 3, 5]
	 * sorts to 1,2,3,5,7. The gap from 3 to 5 closes "1:3", the gap from 5 to 7 closes "5", and
	 * the tail adds "7", giving "1:3,5,7".
	 */
	public static String toSequenceSet(List ids) {
		List range = new ArrayList();
		
		// sort the ids
		Collections.sort(ids, new SeqNumberComparator());
		
		Long prev = (Long)ids.get(0);
		Long begin = prev;
		for (int i = 1; i < ids.size(); i++) {
			Long current = (Long)ids.get(i);
			
			// Duplicates differ by 0 and adjacent numbers by 1, so both extend the current run.
			if (current.longValue() - prev.longValue() > 1) {
				if (!begin.equals(prev)) {
					range.add(begin + ":" + prev);
				} else {
					range.add(begin.toString());
				}
				begin = current;
			}
			prev = current;
		}
		
		if (!begin.equals(prev)) {
			range.add(begin + ":" + prev);
		} else {
			range.add(begin.toString());
		}
		
		return HtmlUtils.join(range, ',');
	}
	
	/**
	 * "3:5" gives 3,4,5, "5:3" gives 5,4,3 and "7" gives 7. null, "*" or any non-numeric part give
	 * an empty list, and the failure is only logged.
	 */
	public static List parseSequenceSet(String range) {
		ArrayList numbers = new ArrayList();
		
		if (null != range) {
			try {
				int delim = range.indexOf(':');
				if (delim > 0) {
					Long begin = Long.parseLong(range.substring(0, delim));
					Long end = Long.parseLong(range.substring(delim+1));
					
					if (begin < end) {
						for (Long i = begin; i <= end; i++) {
							numbers.add(i);
						}
					} else {
						for (Long i = begin; i >= end; i--) {
							numbers.add(i);
						}
					}
				} else {
					numbers.add(Long.parseLong(range));
				}
			} catch (NumberFormatException e) {
				Log.w("ImapUtil", "get range values failed, the range is " + range);
			}
		}
		
		return numbers;
	}
}
