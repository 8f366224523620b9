/*
 * Builds a C:addressbook-multiget REPORT body: the inherited property request, when set, followed
 * by one D:href per added href in insertion order. namespaces collects the prefixes declared
 * through XmlHelper.
 */
package com.netease.mobimail.f.xml.carddav;

import com.a.xmltree.XmlElement;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class PropertyQuery extends ElementHolder {

	protected List hrefs;

	public PropertyQuery() {
		this.hrefs = new ArrayList();
	}

	public void addHref(String href) {
		this.hrefs.add(href);
	}

	public XmlElement buildElement(List namespaces) {
		XmlElement rt = XmlHelper.buildElement(namespaces, XmlNames.CARDDAV_ADDRESSBOOK_MULTIGET);
		XmlElement e;
		if (this.collection != null) {
			e = this.collection.buildElement(namespaces);
			rt.addChild(e);
		}

		// Hrefs are written as given; CardDavClient has already prefixed them with basePath.
		for (Iterator i = this.hrefs.iterator(); i.hasNext();) {
			e = XmlHelper.buildElement(namespaces, XmlNames.DAV_HREF);
			e.setText((String) i.next());
			rt.addChild(e);
		}

		return rt;
	}
}
