/*
 * Reply for requests whose body is ignored; it keeps all response headers for lookup by name.
 */
package com.netease.mobimail.f.xml.carddav;

import org.apache.http.Header;

public class HeaderReply extends DavReply {

	protected Header[] headers;

	public void setHeaders(Header[] headers) {
		this.headers = headers;
	}

	/**
	 * Case-insensitive and first match wins, so "ETAG" finds an "ETag" header; returns null when
	 * the header is absent.
	 */
	public Header getHeader(String name) {
		Header rt = null;
		for (Header h : this.headers) {
			if (h.getName().equalsIgnoreCase(name)) {
				rt = h;
				break;
			}
		}
		return rt;
	}
}
