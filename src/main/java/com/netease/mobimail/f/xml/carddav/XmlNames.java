/*
 * QName constants for the WebDAV "DAV:" namespace, the CardDAV namespace and the calendarserver
 * namespace. Each holds the prefix used when building request elements and the local name.
 * CardDavClient finds reply elements by their qualified names.
 */
package com.netease.mobimail.f.xml.carddav;

public final class XmlNames {

	
	/**
	 * isCardDavServer looks for its local name in the OPTIONS DAV header, and findAddressBookHref
	 * looks for it as a resourcetype child.
	 */
	public static final QName CARDDAV_ADDRESSBOOK = new QName("urn:ietf:params:xml:ns:carddav",
			"C:", "addressbook");
	public static final QName DAV_MULTISTATUS = new QName("DAV:", "D:",
			"multistatus");
	public static final QName DAV_RESPONSE = new QName("DAV:", "D:", "response");
	
	public static final QName DAV_CURRENT_USER_PRINCIPAL = new QName("DAV:", "D:",
			"current-user-principal");

	public static final QName CARDDAV_ADDRESSBOOK_HOME_SET = new QName("urn:ietf:params:xml:ns:carddav",
			"C:", "addressbook-home-set");

	public static final QName DAV_RESOURCETYPE = new QName("DAV:", "D:",
			"resourcetype");
	
	public static final QName DAV_PROP = new QName("DAV:", "D:", "prop");

	public static final QName DAV_PROPFIND = new QName("DAV:", "D:", "propfind");

	public static final QName CARDDAV_ADDRESSBOOK_MULTIGET = new QName("urn:ietf:params:xml:ns:carddav",
			"C:", "addressbook-multiget");

	public static final QName CARDDAV_ADDRESS_DATA = new QName("urn:ietf:params:xml:ns:carddav",
			"C:", "address-data");

	public static final QName DAV_HREF = new QName("DAV:", "D:", "href");
	
	public static final QName DAV_PROPSTAT = new QName("DAV:", "D:", "propstat");
	
	public static final QName DAV_STATUS = new QName("DAV:", "D:", "status");

	/**
	 * getCtag reads this property from a collection with a depth-0 PROPFIND.
	 */
	public static final QName CALSERVER_GETCTAG = new QName(
			"http://calendarserver.org/ns/", "B:", "getctag");

	public static final QName DAV_GETETAG = new QName("DAV:", "D:", "getetag");

}
