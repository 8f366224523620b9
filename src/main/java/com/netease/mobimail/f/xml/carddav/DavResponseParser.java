/*
 * Turns an HTTP response into a reply chosen by request method. PROPFIND and REPORT must answer
 * 207, and their XML body becomes an ElementList. OPTIONS, DELETE and PUT keep only the headers,
 * in a HeaderReply. Any other method yields null.
 */
package com.netease.mobimail.f.xml.carddav;

import com.netease.mobimail.exception.MailException;
import com.netease.mobimail.http.HttpUtil;
import com.a.xmltree.XmlDocument;
import com.xmltree.core.dom.XmlException;
import com.xmltree.core.dom.XmlParser;

import java.io.ByteArrayInputStream;
import java.io.IOException;

import org.apache.http.HttpResponse;
import org.xml.sax.SAXException;

public class DavResponseParser {

	private HttpResponse response;

	private String method;

	public DavResponseParser(HttpResponse response, String method) {
		this.response = response;
		this.method = method;
	}

	public DavReply parse() throws MailException {
		DavReply rt = null;

		try {
			if (isMultiStatusMethod(method)) {
				rt = parseMultiStatus();
			} else if (isNoBodyMethod(method)) {
				rt = parseHeaders();
			}
		} catch (IOException e) {
			throw new MailException(4, e.getMessage(), e);
		}

		return rt;
	}

	private ElementList parseMultiStatus() throws MailException, IOException {
		HttpUtil.checkResponse(response, new int[] { 207 });
		String content = HttpUtil.readBody(response);
		ElementList rt = null;
		try {
			XmlDocument doc = new XmlParser()
					.parse(new ByteArrayInputStream(
							content == null ? new byte[0] : content.getBytes()));
			rt = new ElementList();
			rt.parseFrom(doc.getRoot());
		} catch (SAXException e) {
			e.printStackTrace();
			throw new MailException(15, e.getMessage(), e);
		} catch (XmlException e2) {
			e2.printStackTrace();
			throw new MailException(16, e2
					.getMessage(), e2);
		}

		return rt;
	}

	private HeaderReply parseHeaders() throws MailException {
		// OPTIONS accepts only 200, while PUT and DELETE also accept 201 and 204, such as 201 when
		// a PUT creates a resource.
		if ("OPTIONS".equalsIgnoreCase(method)) {
			HttpUtil.checkResponse(response, new int[] { 200 });
		} else {
			HttpUtil.checkResponse(response, new int[] { 200, 201, 204 });
		}

		HeaderReply rt = new HeaderReply();
		rt.setHeaders(response.getAllHeaders());
		return rt;
	}

	private boolean isMultiStatusMethod(String method) {
		return "PROPFIND".equalsIgnoreCase(method)
				|| "REPORT".equalsIgnoreCase(method);
	}

	private boolean isNoBodyMethod(String method) {
		return "OPTIONS".equalsIgnoreCase(method)
				|| "DELETE".equalsIgnoreCase(method)
				|| "PUT".equalsIgnoreCase(method);
	}
}
