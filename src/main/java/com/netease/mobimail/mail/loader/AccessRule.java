package com.netease.mobimail.mail.loader;

/**
 * Whether mails of a folder may be loaded now; MailLoaderFactory.getMailListLoader sets it from
 * the network and the folder type.
 */
public class AccessRule {

	private boolean enabled = false;

	/**
	 * Back to the default: not allowed.
	 */
	public void reset() {
		this.enabled = false;
	}

	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}

	public boolean isAllowed() {
		return this.enabled;
	}
}
