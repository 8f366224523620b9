/*
 * XML helpers for CardDAV requests and replies: a case-insensitive element-name check that throws
 * MailException code 28, and an element builder that declares the element's namespace prefix on
 * it.
 */
package com.netease.mobimail.f.xml.carddav;

import android.util.Log;

import com.netease.mobimail.exception.MailException;
import com.a.xmltree.XmlElement;

import java.util.List;

public final class XmlHelper {

	public static void expectName(String expected, String actual)
			throws MailException {
		if (!expected.equalsIgnoreCase(actual)) {
			String err = String.format("expect %s but %s", expected, actual);
			Log.w("CardDavResult", err);
			throw new MailException(28, err, null);
		}
	}

	/**
	 * Returns true only when namespaces already holds prefix exactly as passed, and then declares
	 * nothing. Otherwise a trailing colon is dropped: "D:" with "DAV:" puts xmlns:D="DAV:" on ele
	 * and records "D". A null list records nothing.
	 */
	public static boolean ensureNamespace(List namespaces, String prefix,
			String namespace, XmlElement ele) {
		boolean alreadyHave = false;
		if ((namespaces != null) && (namespaces.contains(prefix))) {
			alreadyHave = true;
		} else {
			if (prefix.endsWith(":")) {
				prefix = prefix.substring(0, prefix.length() - 1);
			}
			ele.putAttribute("xmlns:" + prefix, namespace);
			if (namespaces != null) {
				namespaces.add(prefix);
			}
		}

		return alreadyHave;
	}

	/**
	 * Uses the QName's tag name and declares its namespace through ensureNamespace, ignoring the
	 * returned flag.
	 */
	public static XmlElement buildElement(List namespaces, QName name) {
		XmlElement rt = new XmlElement(name.getTagName());
		ensureNamespace(namespaces, name.getPrefix(), name.getNamespace(), rt);

		return rt;
	}
}
