package com.netease.mobimail.receiver;

/**
 * Told by NetChangeReceiver when the network type changes; 0 means no network.
 */
public interface NetChangeListener
{
	void onNetChanged(int netType);
}
