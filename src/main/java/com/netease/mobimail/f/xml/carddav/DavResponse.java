/*
 * Holds one D:response element of a multistatus reply: its href and one StatusResponse per
 * D:propstat child. parse fills both from XML, and findOkPropstat then picks the group that
 * CardDavClient searches for properties.
 */
package com.netease.mobimail.f.xml.carddav;

import com.netease.mobimail.exception.MailException;
import com.a.xmltree.XmlElement;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class DavResponse extends DavEntry {

	private String href;

	private List propstats = new ArrayList();

	public String getHref() {
		return href;
	}

	/**
	 * A null element leaves the object empty, and an element with another name throws through
	 * expectName. Calling parse twice appends more propstats.
	 */
	public void parse(XmlElement response) throws MailException {
		if (response != null) {
			String localName = response.getName();
			XmlHelper.expectName(XmlNames.DAV_RESPONSE.getQualifiedName(),
					localName);

			href = response.getChildText(XmlNames.DAV_HREF.getQualifiedName());
			List props = response.getChildrenByName(XmlNames.DAV_PROPSTAT
					.getQualifiedName());
			if (props != null && props.size() > 0) {

				for (Iterator i = props.iterator(); i.hasNext();) {
					XmlElement r = (XmlElement) i.next();
					StatusResponse g = new StatusResponse();
					g.parseResponse(r);
					propstats.add(g);
				}
			}
		}
	}

	/**
	 * Returns the first propstat with status 200, or null, for example when the server reported
	 * the property only as 404.
	 */
	public StatusResponse findOkPropstat() {
		StatusResponse found = null;
		for (Iterator i = propstats.iterator(); i.hasNext();) {
			StatusResponse stat = (StatusResponse) i.next();
			if (stat.getStatusCode() == 200) {
				found = stat;
				break;
			}
		}

		return found;
	}
}
