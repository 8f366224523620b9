/*
 * Sends HTTP requests through Apache HttpClient and checks and reads what comes back. executeGet
 * and executeRequest each build a new client through createClient. createClient sets a 10 s
 * connect timeout and a 20 s read timeout and registers plain and TLS schemes. executeRequest also
 * handles redirects itself. Callers hand the response to checkResponse, which rejects a null
 * response or a status not in the accepted list, and then to readBody for the text. I/O and URI
 * syntax errors surface as MailException code 4, and status errors as code 26.
 */
package com.netease.mobimail.http;

import android.util.Log;

import com.netease.mobimail.exception.MailException;
import com.netease.mobimail.net.SslSocketFactory;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.net.URISyntaxException;
import java.security.KeyStore;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpEntityEnclosingRequestBase;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;

public final class HttpUtil {
	/**
	 * The string is parsed first, so a malformed URI fails as MailException code 4 before any
	 * client is built.
	 */
	public static HttpResponse executeGet(String uriString, Header[] headers)
			throws MailException {
		URI uri = null;
		try {
			uri = new URI(uriString);
			HttpGet get = new HttpGet(uri);
			get.setHeaders(headers);
			DefaultHttpClient client = createClient(uri.getHost());
			return client.execute(get);
		} catch (IOException e) {
			throw new MailException(4, e == null ? ""
					: e.getMessage(), e);
		} catch (URISyntaxException e) {
			throw new MailException(4, e == null ? ""
					: e.getMessage(), e);
		}
	}

	private static DefaultHttpClient createClient(String host) {
		BasicHttpParams params = new BasicHttpParams();
		HttpConnectionParams.setConnectionTimeout(params, 10000);
		HttpConnectionParams.setSoTimeout(params, 20000);

		try {
			// load(null, null) initializes an empty key store, and that store is handed to
			// SslSocketFactory.
			KeyStore keyStore = KeyStore.getInstance(KeyStore.getDefaultType());
			keyStore.load(null, null);

			SSLSocketFactory sslSocketFactory = new SslSocketFactory(keyStore);
			sslSocketFactory.setHostnameVerifier(SSLSocketFactory.BROWSER_COMPATIBLE_HOSTNAME_VERIFIER);

			SchemeRegistry schemeRegistry = new SchemeRegistry();
			schemeRegistry.register(new Scheme("http", PlainSocketFactory
					.getSocketFactory(), 80));
			schemeRegistry.register(new Scheme("https", sslSocketFactory, 443));

			ThreadSafeClientConnManager cm = new ThreadSafeClientConnManager(
					params, schemeRegistry);

			return new DefaultHttpClient(cm, params);
		} catch (Exception e) {
			// Any failure while building the TLS setup falls back to a client with HttpClient's
			// default scheme registry, keeping the same timeouts.
			return new DefaultHttpClient(params);
		}
	}

	public static void checkResponse(HttpResponse response, int[] okCode)
			throws MailException {
		if (response == null) {
			String errorMsg = String.format("the http response is null");
			Log.w("HttpUtil", errorMsg);
			throw new MailException(26, errorMsg, null);
		}
		int responseCode = response.getStatusLine().getStatusCode();
		checkStatusCode(okCode, responseCode);
	}

	/**
	 * Linear search of okCode. For okCode {200, 204} and responseCode 404 nothing matches, so it
	 * logs and throws code 26 with the message "error http code 404". An empty array rejects every
	 * code.
	 */
	public static void checkStatusCode(int[] okCode, int responseCode)
			throws MailException {
		boolean found = false;
		for (int code : okCode) {
			if (code == responseCode) {
				found = true;
				break;
			}
		}
		if (!found) {
			String errorMsg = String.format("error http code %d", responseCode);
			Log.w("HttpUtil", errorMsg);
			throw new MailException(26, errorMsg, null);
		}
	}

	/**
	 * Copies the entity stream into memory in 1024-byte chunks and closes the stream in finally,
	 * ignoring close errors. It then decodes the bytes with the platform default charset.
	 */
	public static String readBody(HttpResponse response) throws MailException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[1024];
		InputStream in = null;
		try {
			in = response.getEntity().getContent();
			int read = 0;
			while ((read = in.read(buffer)) != -1) {
				out.write(buffer, 0, read);
			}
		} catch (IOException e) {
			throw new MailException(4, e == null ? ""
					: e.getMessage(), e);
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
					// ignore close failure
				}
			}
		}
		byte[] content = out.toByteArray();
		return new String(content);
	}

	public static HttpResponse executeRequest(String uriString,
			Header[] headers, String requestMethod, String body)
			throws MailException {
		URI uri = null;
		try {
			// MethodRequest carries any method name, so this one path serves every verb that may
			// take a body.
			HttpEntityEnclosingRequestBase request = new MethodRequest(
					requestMethod);
			uri = new URI(uriString);
			request.setURI(uri);
			if (headers != null) {
				request.setHeaders(headers);
			}
			if (body != null) {
				// The body is always encoded as UTF-8, whatever headers the caller supplied.
				request.setEntity(new StringEntity(body, "UTF-8"));
			}
			DefaultHttpClient client = createClient(uri.getHost());
			client.setRedirectHandler(new RedirectHandler());
			HttpResponse response = client.execute(request);
			// Follow 301/302 by re-issuing the request against the Location resolved on the first URI.
			if (response.getStatusLine().getStatusCode() == 301
					|| response.getStatusLine().getStatusCode() == 302) {
				// For a request to .../a/b, a Location of c resolves to .../a/c, and a Location of
				// /c resolves to /c at the host root.
				Header location = response.getFirstHeader("Location");
				if (location != null) {
					// Location is resolved against the first URI, so it may be absolute or a
					// path. Each hop recurses with the same headers, method and body.
					String target = uri.resolve(new URI(location.getValue())).toString();
					// Shuts down this call's connection manager before recursing, because the next
					// hop builds its own client.
					client.getConnectionManager().shutdown();
					return executeRequest(target, headers, requestMethod, body);
				}
			}
			return response;
		} catch (IOException e) {
			throw new MailException(4, e == null ? ""
					: e.getMessage(), e);
		} catch (URISyntaxException e) {
			throw new MailException(4, e == null ? ""
					: e.getMessage(), e);
		}
	}
}
