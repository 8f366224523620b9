package com.netease.mobimail.http;

import java.net.URI;
import java.net.URISyntaxException;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.ProtocolException;
import org.apache.http.protocol.HttpContext;

/**
 * Tells HttpClient not to follow redirects itself: HttpUtil.executeRequest sees the 301/302 and
 * re-issues the request with the same method, headers and body.
 */
@SuppressWarnings("deprecation")
final class RedirectHandler implements org.apache.http.client.RedirectHandler {

	public boolean isRedirectRequested(HttpResponse response, HttpContext context) {
		return false;
	}

	public URI getLocationURI(HttpResponse response, HttpContext context) throws ProtocolException {
		Header location = response.getFirstHeader("Location");
		if (location == null) {
			throw new ProtocolException("redirect without Location");
		}
		try {
			return new URI(location.getValue());
		} catch (URISyntaxException e) {
			throw new ProtocolException("bad redirect location " + location.getValue(), e);
		}
	}
}
