/*
 * Base for DAV entries that gather prop elements. addToCollection recreates the collection if a
 * subclass has set it to null.
 */
package com.netease.mobimail.f.xml.carddav;

public abstract class ElementHolder extends DavEntry {
	
	protected ElementCollection collection = new ElementCollection();

	public void addToCollection(QName qname, String value) {
		if (collection == null) {
			collection = new ElementCollection();
		}
		collection.addElement(qname, value);
	}
}
