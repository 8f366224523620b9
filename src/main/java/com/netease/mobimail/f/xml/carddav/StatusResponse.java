/*
 * Reads one DAV propstat element. The numeric status comes from its status text, and its prop
 * children are copied into an ElementCollection that getElements returns.
 */
package com.netease.mobimail.f.xml.carddav;

import com.a.xmltree.XmlElement;
import com.netease.mobimail.exception.MailException;

public class StatusResponse extends DavEntry {
	
	private ElementCollection elements = new ElementCollection();
	private int statusCode;

	public ElementCollection getElements() {
		return elements;
	}

	public int getStatusCode() {
		return statusCode;
	}
	
	public void parseResponse(XmlElement fromEle) throws MailException {
		if (fromEle != null) {
			String name = fromEle.getName();
			XmlHelper.expectName(XmlNames.DAV_PROPSTAT.getTagName(), name);
			
			// status line looks like "HTTP/1.1 200 OK"
			String statusLine = fromEle.getChildText(XmlNames.DAV_STATUS.getTagName());
			if (statusLine != null) {
				// For "HTTP/1.1 200 OK" the split gives three parts and segs[1] is "200". A line
				// with no space leaves statusCode at 0, and a second part that is not a number
				// makes Integer.valueOf throw NumberFormatException.
				String[] segs = statusLine.split(" ", 3);
				if (segs.length > 1) {
					statusCode = Integer.valueOf(segs[1]);
				}
			}
			
			XmlElement propEle = fromEle.getChildByName(XmlNames.DAV_PROP.getTagName());
			elements.addChildren(propEle);
		}
	}
}
