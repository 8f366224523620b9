package com.netease.mobimail.f.xml.carddav;

/**
 * A qualified XML name of the CardDAV requests and replies: namespace, prefix with its colon
 * ("D:") and local name. The tag name is the prefixed name, e.g. "D:prop".
 */
public class QName {

	private String namespace;

	private String prefix;

	private String localName;

	public QName(String namespace, String prefix, String localName) {
		this.namespace = namespace;
		this.prefix = prefix;
		this.localName = localName;
	}

	public String getNamespace() {
		return namespace;
	}

	public String getPrefix() {
		return prefix;
	}

	public String getLocalName() {
		return localName;
	}

	public String getTagName() {
		return prefix + localName;
	}

	public String getQualifiedName() {
		return getTagName();
	}
}
