/*
 * Stand-in for the XML tree library's parser (com.xmltree.core.dom.XmlParser; the code also named
 * it com.xml.tree.dom, both callers now use this one). Parses with the platform's namespace-aware
 * DOM parser (javax.xml.parsers) and builds a com.a.xmltree tree. Elements of the namespaces the
 * CardDAV client looks for are named with its prefixes, whatever prefix the server used:
 * "D:" = DAV:, "C:" = urn:ietf:params:xml:ns:carddav, "B:" = http://calendarserver.org/ns/.
 * Other elements keep the name the document gave them. Text of an element is its direct text.
 */
package com.xmltree.core.dom;

import com.a.xmltree.XmlDocument;
import com.a.xmltree.XmlElement;

import java.io.IOException;
import java.io.InputStream;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Attr;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

public class XmlParser {

	public XmlDocument parse(InputStream in) throws SAXException, IOException, XmlException {
		Document dom;
		try {
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			factory.setNamespaceAware(true);
			factory.setExpandEntityReferences(false);
			DocumentBuilder builder = factory.newDocumentBuilder();
			dom = builder.parse(in);
		} catch (ParserConfigurationException e) {
			throw new XmlException(e.getMessage(), e);
		}
		Element root = dom.getDocumentElement();
		if (root == null) {
			throw new XmlException("no root element", null);
		}
		XmlDocument doc = new XmlDocument(nameOf(root));
		fill(doc, root);
		return doc;
	}

	private static void fill(XmlElement target, Element source) {
		NamedNodeMap attrs = source.getAttributes();
		for (int i = 0; i < attrs.getLength(); i++) {
			Attr a = (Attr) attrs.item(i);
			if (!"http://www.w3.org/2000/xmlns/".equals(a.getNamespaceURI())) {
				target.putAttribute(a.getName(), a.getValue());
			}
		}
		StringBuilder text = null;
		NodeList nodes = source.getChildNodes();
		for (int i = 0; i < nodes.getLength(); i++) {
			Node n = nodes.item(i);
			short type = n.getNodeType();
			if (type == Node.ELEMENT_NODE) {
				XmlElement child = new XmlElement(nameOf((Element) n));
				fill(child, (Element) n);
				target.addChild(child);
			} else if (type == Node.TEXT_NODE || type == Node.CDATA_SECTION_NODE) {
				if (text == null) {
					text = new StringBuilder();
				}
				text.append(n.getNodeValue());
			}
		}
		if (text != null) {
			String s = text.toString();
			target.setText(target.getChildren().isEmpty() ? s : s.trim());
		}
	}

	private static String nameOf(Element e) {
		String ns = e.getNamespaceURI();
		String local = e.getLocalName() != null ? e.getLocalName() : e.getNodeName();
		if ("DAV:".equals(ns)) {
			return "D:" + local;
		} else if ("urn:ietf:params:xml:ns:carddav".equals(ns)) {
			return "C:" + local;
		} else if ("http://calendarserver.org/ns/".equals(ns)) {
			return "B:" + local;
		}
		return e.getNodeName();
	}
}
