/*
 * X509TrustManager whose checks only pass the chain to SslHelper.logCertificates, with a client or
 * server label and false, and then return. getAcceptedIssuers returns null.
 */
package com.netease.mobimail.net;

import java.security.cert.X509Certificate;

import javax.net.ssl.X509TrustManager;

class TrustingManager implements X509TrustManager {
	public void checkClientTrusted(X509Certificate[] x509Certificates,
			String s) {
		SslHelper.logCertificates(x509Certificates, "Trusting client",
				false);
	}

	public void checkServerTrusted(X509Certificate[] x509Certificates,
			String s) {
		SslHelper.logCertificates(x509Certificates, "Trusting server",
				false);
	}

	public X509Certificate[] getAcceptedIssuers() {
		return null;
	}
}
