/*
 * Apache HttpClient SSLSocketFactory subclass whose sockets come from its own TLS SSLContext. The
 * constructor builds trust managers from the given key store using the platform's default
 * TrustManagerFactory algorithm. It initialises the context with those trust managers and no key
 * managers. Both createSocket overrides delegate to that context's socket factory.
 */
package com.netease.mobimail.net;

import java.io.IOException;
import java.net.Socket;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableKeyException;

import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

import org.apache.http.conn.ssl.SSLSocketFactory;

public class SslSocketFactory extends SSLSocketFactory {
	/**
	 * This initialiser runs after super(truststore) returns and before the constructor body, so
	 * the context exists when init is called.
	 */
	SSLContext sslContext = javax.net.ssl.SSLContext.getInstance("TLS");

	public SslSocketFactory(KeyStore truststore)
			throws NoSuchAlgorithmException, KeyManagementException,
			KeyStoreException, UnrecoverableKeyException {
		super(truststore);

		TrustManagerFactory tmf = TrustManagerFactory
				.getInstance(TrustManagerFactory.getDefaultAlgorithm());
		tmf.init(truststore);

		sslContext.init(null, tmf.getTrustManagers(), null);
	}

	public Socket createSocket(Socket socket, String host, int port,
			boolean autoClose) throws IOException {
		return sslContext.getSocketFactory().createSocket(socket, host, port,
				autoClose);
	}

	public Socket createSocket() throws IOException {
		return sslContext.getSocketFactory().createSocket();
	}
}
