/*
 * Splits, escapes and joins vCard text. parseValue and formatValue are a matching pair. Names in
 * StructuredPropertyNames (N, ADR, ORG) map to a list of parts split on unescaped semicolons.
 * Every other name maps to a single string with backslash escapes removed or added.
 * splitParameters separately cuts a parameter string into its parts.
 */
package com.netease.mobimail.sync.vcard;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.apache.http.util.ByteArrayBuffer;

public final class VCardParameterUtils {

	private static final List structuredNames = new StructuredPropertyNames();
	
	// splits on ';' outside double quotes
	public static List splitParameters(String value) {
		// Null or empty input returns null, whereas splitEscaped returns an empty list. Quote
		// characters are kept in the parts. For example, a;b="x;y" gives [a, b="x;y"], and "a;"
		// gives [a, ""].
		ByteArrayBuffer buffer = new ByteArrayBuffer(128);
		List list = null;
		if (!TextUtils.isEmpty(value)) {
			list = new ArrayList();
			byte[] arrayOfByte = value.getBytes();
			buffer.setLength(0);
			boolean quoted = false;
			for (byte temp : arrayOfByte) {
				if (temp == 34) {
					if (quoted == false)
						quoted = true;
					else
						quoted = false;
				}
				if ((temp == 59) && (quoted == false)) {
					list.add(new String(buffer.toByteArray()));
					buffer.setLength(0);
				} else
					buffer.append(temp);
			}
			list.add(new String(buffer.toByteArray()));
		}
		return list;
	}

	// splits on ';' that is not escaped with a backslash
	private static List splitEscaped(String value) {
		ByteArrayBuffer buffer = new ByteArrayBuffer(128);
		List list = new ArrayList();
		if (!TextUtils.isEmpty(value)) {
			byte[] bytes = value.getBytes();
			buffer.setLength(0);
			boolean quoted = false;
			for (byte temp : bytes) {
				boolean escaped = quoted;
				if (temp == 92) {
					if (quoted == false)
						quoted = true;
					else
						quoted = false;
				} else {
					quoted = false;
				}
				if ((temp == 59) && (escaped == false)) {
					list.add(new String(buffer.toByteArray()));
					buffer.setLength(0);
				} else if (quoted == false) {
					buffer.append(temp);
				}
			}
			list.add(new String(buffer.toByteArray()));
		}
		return list;
	}

	/**
	 * Uses List.contains, so the match is exact and case-sensitive.
	 */
	private static boolean isStructured(String name) {
		return structuredNames.contains(name);
	}

	/**
	 * Returns a List for structured names and a String otherwise, so callers cast according to the
	 * name. For names that are not structured, value must not be null, because unescape calls
	 * replaceAll on it.
	 */
	public static Object parseValue(String name, String value) {
		if (isStructured(name)) {
			return splitEscaped(value);
		}
		return unescape(value);
	}

	public static String unescape(String value) {
		// These are regular-expression replacements, so each literal is escaped twice; the first
		// pattern matches two backslashes. For example, a\,b\;c becomes a,b;c.
		String format = value.replaceAll("\\\\\\\\", "\\\\");
		format = format.replaceAll("\\\\,", ",");
		format = format.replaceAll("\\\\;", ";");
		format = format.replaceAll("\\\\:", ":");
		return format;
	}

	public static String escape(String value) {
		// Backslashes are doubled first so that the backslashes added before , ; and : are not
		// doubled again. For example, a;b\c becomes a\;b\\c.
		String format = value.replaceAll("\\\\", "\\\\\\\\");
		format = format.replaceAll(",", "\\\\,");
		format = format.replaceAll(";", "\\\\;");
		format = format.replaceAll(":", "\\\\:");
		return format;
	}
	
	@SuppressWarnings("unchecked")
	public static String formatValue(String name, Object value) {
		StringBuilder builder = new StringBuilder();
		if (isStructured(name)) {
			boolean isFirst = true;
			for (Iterator iter = ((List<String>) value).iterator(); iter.hasNext(); ) {
				String element = (String) iter.next();
				if (!isFirst) {
					builder.append(";");
				}
				isFirst = false;
				builder.append(escape(element));
			}
			return builder.toString();
		}
		return escape((String)value);
	}
}
