/*
 * Wraps one decoded push-server XML message. It is flagged as failed when its root is named error
 * in any letter case, or when getChild finds an error element; the document text is then kept in
 * error and logged.
 */
package com.netease.mobimail.mail.protocol.push;

import android.util.Log;

import com.a.xmltree.XmlDocument;
import com.a.xmltree.XmlElement;

public class PushResponse {
	/**
	 * Byte length of the frame, as read by PushResponseReader.
	 */
	private int length;
	private String error = "";
	private XmlDocument xml;
	private boolean failed;
	
	public PushResponse(int length, XmlDocument xml) {
		this.length = length;
		this.xml = xml;
		
		String rootName = xml.getRoot().getName();
		XmlElement err = xml.getChild("error");
		if (null == xml || null != err || rootName.equalsIgnoreCase("error")) {
			failed = true;
			error = xml.toString();
			Log.w("PushResponse", "push response error : " + error);
		}
	}
	
	public XmlDocument getXml() {
		return xml;
	}
	
	public boolean isError() {
		return failed;
	}
}
