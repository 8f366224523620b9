/*
 * Builds a propfind request element whose child is the prop element from the inherited collection.
 * The same uris list is passed to both builders.
 */
package com.netease.mobimail.f.xml.carddav;

import com.a.xmltree.XmlElement;

import java.util.List;

public class ElementWrapper extends ElementHolder  {

	public XmlElement buildElement(List uris) {
		XmlElement root = XmlHelper.buildElement(uris, XmlNames.DAV_PROPFIND);
		if (collection != null) {
			root.addChild(collection.buildElement(uris));
		}
		return root;
	}

}
