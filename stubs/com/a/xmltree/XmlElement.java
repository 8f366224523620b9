/*
 * Stand-in for the XML tree library the code was written against (com.a.xmltree), which no
 * package registry serves. A small element tree with only the members the program calls:
 * names carry their prefix ("D:prop"), toString() writes escaped XML and an element without
 * children or text closes itself with "/>".
 */
package com.a.xmltree;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class XmlElement {

	private String name;

	private String text;

	private Map attributes = new LinkedHashMap();

	private ArrayList children = new ArrayList();

	public XmlElement(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}

	public Map getAttributes() {
		return attributes;
	}

	public void putAttribute(String name, String value) {
		attributes.put(name, value);
	}

	public ArrayList getChildren() {
		return children;
	}

	public void addChild(XmlElement child) {
		children.add(child);
	}

	public void addChildWithText(String name, String text) {
		XmlElement child = new XmlElement(name);
		child.setText(text);
		addChild(child);
	}

	public XmlElement getChildByName(String name) {
		for (Iterator i = children.iterator(); i.hasNext();) {
			XmlElement child = (XmlElement) i.next();
			if (child.getName().equals(name)) {
				return child;
			}
		}
		return null;
	}

	public List getChildrenByName(String name) {
		List rt = new ArrayList();
		for (Iterator i = children.iterator(); i.hasNext();) {
			XmlElement child = (XmlElement) i.next();
			if (child.getName().equals(name)) {
				rt.add(child);
			}
		}
		return rt;
	}

	public String getChildText(String name) {
		XmlElement child = getChildByName(name);
		return child != null ? child.getText() : null;
	}

	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		write(sb);
		return sb.toString();
	}

	protected void write(StringBuilder sb) {
		sb.append('<').append(name);
		for (Iterator i = attributes.entrySet().iterator(); i.hasNext();) {
			Map.Entry e = (Map.Entry) i.next();
			sb.append(' ').append(e.getKey()).append("=\"")
					.append(escape(String.valueOf(e.getValue()))).append('"');
		}
		if (children.isEmpty() && (text == null || text.length() == 0)) {
			sb.append("/>");
			return;
		}
		sb.append('>');
		if (text != null) {
			sb.append(escape(text));
		}
		for (Iterator i = children.iterator(); i.hasNext();) {
			((XmlElement) i.next()).write(sb);
		}
		sb.append("</").append(name).append('>');
	}

	static String escape(String s) {
		StringBuilder sb = new StringBuilder(s.length());
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			switch (c) {
			case '<':
				sb.append("&lt;");
				break;
			case '>':
				sb.append("&gt;");
				break;
			case '&':
				sb.append("&amp;");
				break;
			case '"':
				sb.append("&quot;");
				break;
			case '\'':
				sb.append("&apos;");
				break;
			default:
				sb.append(c);
			}
		}
		return sb.toString();
	}
}
