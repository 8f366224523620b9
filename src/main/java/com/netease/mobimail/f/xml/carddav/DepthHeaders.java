/*
 * Preloaded PROPFIND header list: a Depth header with the given value, plus the owner's text/xml
 * Content-Type.
 */
package com.netease.mobimail.f.xml.carddav;

import java.util.ArrayList;

import org.apache.http.message.BasicHeader;

class DepthHeaders extends ArrayList {

	final CardDavClient owner;

	final int depth;

	DepthHeaders(CardDavClient owner, int depth) {
		super();
		this.owner = owner;
		this.depth = depth;
		add(new BasicHeader("Depth", String.valueOf(depth)));
		add(owner.xmlContentType);
	}
}
