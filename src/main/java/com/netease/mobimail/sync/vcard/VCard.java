/*
 * An ordered list of vCard properties. toString puts them between BEGIN:VCARD and END:VCARD lines,
 * joined with CRLF.
 */
package com.netease.mobimail.sync.vcard;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class VCard {
	/**
	 * Shared constants that VCardSimpleProperty.toString renders as "BEGIN:VCARD" and "END:VCARD".
	 */
	public static final VCardSimpleProperty beginProperty = new VCardSimpleProperty(null, "BEGIN", null, "VCARD");
	public static final VCardSimpleProperty endProperty = new VCardSimpleProperty(null, "END", null, "VCARD");
	
	private List properties = new ArrayList();

	public List getProperties() {
		return properties;
	}

	public void addProperty(VCardProperty property) {
		properties.add(property);
	}
	
	@Override
	public String toString() {
		// For one FN property with value Ann, the result is "BEGIN:VCARD\r\nFN:Ann\r\nEND:VCARD".
		// Null entries in the list are skipped.
		StringBuilder builder = new StringBuilder();
		builder.append(beginProperty.toString());
		for (Iterator iter = properties.iterator(); iter.hasNext(); ) {
			VCardProperty element = (VCardProperty) iter.next();
			if (element != null) {
				builder.append("\r\n").append(element.toString());
			}
		}
		builder.append("\r\n").append(endProperty.toString());
		return builder.toString();
	}

}
