/*
 * Plain mutable holder for an attachment's URI, name, MIME type and size; uri has no accessor and
 * is reachable only within the package.
 */
package com.netease.mobimail.util;

import android.net.Uri;

public class AttachmentInfo {
	Uri uri;
	String name;
	String mimeType;
	long size;
	
	public String getName() {
		return name;
	}
	
	public void setName(String name) {
		this.name = name;
	}
	
	public String getMimeType() {
		return mimeType;
	}
	
	public void setMimeType(String mimeType) {
		this.mimeType = mimeType;
	}
	
	public long getSize() {
		return size;
	}
	
	public void setSize(long size) {
		this.size = size;
	}
}
