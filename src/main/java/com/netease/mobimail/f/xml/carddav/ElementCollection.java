/*
 * Keeps an ordered list of XML elements that go into, or come out of, a DAV prop element. Callers
 * either add elements one at a time or copy in the children of a parsed prop element. buildElement
 * then puts them all under a new prop root, and findElement looks one up by tag name.
 */
package com.netease.mobimail.f.xml.carddav;

import com.a.xmltree.XmlElement;
import com.netease.mobimail.exception.MailException;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class ElementCollection extends DavEntry {

	/**
	 * Elements stay in insertion order, and both buildElement and findElement walk the list from
	 * the front. So when two elements share a name, findElement returns the one added first.
	 */
	private List elements = new ArrayList();
	
	public void addElement(QName qname, String value) {
		XmlElement element = XmlHelper.buildElement(null, qname);
		if (value != null) {
			element.setText(value);
		}
		elements.add(element);
	}
	
	public void addChildren(XmlElement parent) throws MailException{
		if (parent != null) {
			String name = parent.getName();
			// The parent's tag is checked with expectName before anything is copied, and a null
			// parent adds nothing.
			XmlHelper.expectName(XmlNames.DAV_PROP.getTagName(), name);
			ArrayList list = parent.getChildren();
			elements.addAll(list);
		}
	}

	public XmlElement buildElement(List uris) {
		XmlElement root = XmlHelper.buildElement(uris, XmlNames.DAV_PROP);
		for (Iterator iter = elements.iterator(); iter.hasNext(); ) {
			XmlElement element = (XmlElement) iter.next();
			root.addChild(element);
		}
		return root;
	}
	
	public XmlElement findElement(String name) {
		for (Iterator iter = elements.iterator(); iter.hasNext(); ) {
			XmlElement element = (XmlElement) iter.next();
			if (element.getName().equals(name)) {
				return element;
			}
		}
		return null;
	}
}
