/*
 * Wraps another X509TrustManager and forwards each check and the issuer query to it. When the
 * client-chain check fails, the chain goes to SslHelper.logCertificates with a label before the
 * same exception is rethrown. Server checks are forwarded without logging.
 */
package com.netease.mobimail.net;

import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.net.ssl.X509TrustManager;

class LoggingTrustManager implements X509TrustManager {
	private X509TrustManager delegate;
	private String host;

	LoggingTrustManager(X509TrustManager delegate, String host) {
		this.delegate = delegate;
		this.host = host;
	}

	public void checkClientTrusted(X509Certificate[] x509Certificates,
			String s) throws CertificateException {
		try {
			this.delegate.checkClientTrusted(x509Certificates, s);
		} catch (CertificateException e) {
			SslHelper.logCertificates(x509Certificates, "Failed client",
					true);
			throw e;
		}
	}

	public void checkServerTrusted(X509Certificate[] x509Certificates,
			String s) throws CertificateException {
		this.delegate.checkServerTrusted(x509Certificates, s);
	}

	public X509Certificate[] getAcceptedIssuers() {
		return this.delegate.getAcceptedIssuers();
	}
}
