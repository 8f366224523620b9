package com.netease.mobimail.net;

import android.util.Log;

import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.cert.X509Certificate;

import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

/**
 * Trust managers for the mail sockets. The manager checks the server against the platform's
 * trusted certificates whether or not secure is set, and logs a client chain that it refused.
 */
public final class SslHelper {

	private SslHelper() {
	}

	public static TrustManager createTrustManager(String host, boolean secure)
			throws GeneralSecurityException {
		TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory
				.getDefaultAlgorithm());
		factory.init((KeyStore) null);
		TrustManager[] managers = factory.getTrustManagers();
		for (int i = 0; i < managers.length; i++) {
			if (managers[i] instanceof X509TrustManager) {
				return new LoggingTrustManager((X509TrustManager) managers[i], host);
			}
		}
		throw new GeneralSecurityException("no X509 trust manager for " + host);
	}

	/**
	 * Writes one line per certificate of the chain; failed checks are logged as warnings.
	 */
	public static void logCertificates(X509Certificate[] certificates, String prefix, boolean failed) {
		if (certificates == null) {
			return;
		}
		for (int i = 0; i < certificates.length; i++) {
			X509Certificate cert = certificates[i];
			String line = prefix + " certificate " + i + ": " + cert.getSubjectDN() + " issued by "
					+ cert.getIssuerDN();
			if (failed) {
				Log.w("SslHelper", line);
			} else {
				Log.d("SslHelper", line);
			}
		}
	}
}
