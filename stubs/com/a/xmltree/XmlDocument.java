/*
 * Stand-in for com.a.xmltree.XmlDocument of the XML tree library no registry serves: a document
 * is its root element (getRoot() returns itself), so a document made with new XmlDocument("iq")
 * takes attributes and children directly and serialises as that element.
 */
package com.a.xmltree;

public class XmlDocument extends XmlElement {

	public XmlDocument(String rootName) {
		super(rootName);
	}

	public XmlElement getRoot() {
		return this;
	}

	public String getRootName() {
		return getName();
	}

	public XmlElement getChild(String name) {
		return getChildByName(name);
	}

	public void addChildText(String name, String text) {
		addChildWithText(name, text);
	}
}
