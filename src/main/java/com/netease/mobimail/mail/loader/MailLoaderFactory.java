/*
 * Hands out two statically held option objects, resetting and reconfiguring the same instance on
 * every call, and wraps a mail list in a MailCursorIterator.
 */
package com.netease.mobimail.mail.loader;

import android.net.ConnectivityManager;

import com.netease.mobimail.model.FolderType;
import com.netease.mobimail.util.NetworkMonitor;

import java.util.List;

/**
 * 用于创建{@link AccessRule}
 */
public final class MailLoaderFactory {

	private static AccessRule mailListLoader = new AccessRule();
	private static RestartPolicy syncOptions = new RestartPolicy();

	public static AccessRule getMailListLoader(FolderType checkingFolderType) {
		// Reset comes first so an enabled flag from an earlier call does not carry over when this
		// folder fails the check below.
		mailListLoader.reset();
		boolean isWifiConnected = false;
		NetworkMonitor networkMonitor = NetworkMonitor.getInstance();
		if (networkMonitor.isConnected()) {
			if (networkMonitor.getNetworkType() == ConnectivityManager.TYPE_WIFI) {
				isWifiConnected = true;
			}
		}

		/* WiFi 下的非垃圾箱文件夹，以及草稿箱，启用 */
		if (isWifiConnected && checkingFolderType != FolderType.SPAM_BOX
				|| checkingFolderType == FolderType.DRAFT_BOX) {
			mailListLoader.setEnabled(true);
		}
		return mailListLoader;
	}

	public static RestartPolicy getSyncOptions(final int syncScene) {
		syncOptions.reset();
		syncOptions.setEnabled(true);
		// Scene 0 also sets position 0, scene 23 ends disabled, and every other scene stays
		// enabled with the reset defaults.
		if (syncScene == 0) {
			syncOptions.setEnabled(true);
			syncOptions.setPosition(0l);
		} else if (syncScene == 23) {
			syncOptions.setEnabled(false);
		}
		return syncOptions;
	}

	public static MailCursorIterator createIterator(List localMailList) {
		return new MailCursorIterator(localMailList);
	}
}
