package com.netease.mobimail.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * The device's network state, read from the ConnectivityManager.
 */
public final class NetworkMonitor {
	private static NetworkMonitor instance = new NetworkMonitor();

	public static NetworkMonitor getInstance() {
		return instance;
	}

	private NetworkInfo getActiveNetwork() {
		ConnectivityManager cm = (ConnectivityManager) MailUtils.getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
		return cm != null ? cm.getActiveNetworkInfo() : null;
	}

	public boolean isConnected() {
		NetworkInfo info = getActiveNetwork();
		return info != null && info.isConnected();
	}

	public boolean isNetworkAvailable() {
		NetworkInfo info = getActiveNetwork();
		return info != null && info.isAvailable();
	}

	/**
	 * The ConnectivityManager type of the active network (TYPE_WIFI, TYPE_MOBILE...), -1 with none.
	 */
	public int getNetworkType() {
		NetworkInfo info = getActiveNetwork();
		return info != null ? info.getType() : -1;
	}

	/**
	 * 0 no network, 1 WiFi, 2 mobile, 3 any other connected network.
	 */
	public int getNetType() {
		if (!isConnected()) {
			return 0;
		}
		int type = getNetworkType();
		if (type == ConnectivityManager.TYPE_WIFI) {
			return 1;
		}
		if (type == ConnectivityManager.TYPE_MOBILE) {
			return 2;
		}
		return 3;
	}
}
