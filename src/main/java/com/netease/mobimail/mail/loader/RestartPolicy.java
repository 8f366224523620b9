package com.netease.mobimail.mail.loader;

/**
 * Whether and when the push connection is restarted after it ended; MailLoaderFactory.getSyncOptions
 * sets it for the scene (error code) that ended it. The position counts the restarts granted since
 * it was last rewound (scene 0), and each one waits longer: at once, 5 s, 30 s, 2 min, then 10 min.
 */
public class RestartPolicy {

	private static final long[] DELAYS = {0L, 5000L, 30000L, 120000L, 600000L};

	private boolean enabled = false;
	private long position = 0L;
	private long delay = 0L;

	/**
	 * Disables the restart; the position is kept, so the back-off goes on across scenes.
	 */
	public void reset() {
		this.enabled = false;
	}

	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}

	public void setPosition(long position) {
		this.position = position;
	}

	/**
	 * True when enabled; the delay of this restart is then fixed and the position moves on.
	 */
	public boolean isRestartNeeded() {
		if (!this.enabled) {
			return false;
		}
		this.delay = DELAYS[(int) Math.min(this.position, DELAYS.length - 1)];
		this.position++;
		return true;
	}

	/**
	 * The wait in milliseconds before the restart that isRestartNeeded granted.
	 */
	public long getDelay() {
		return this.delay;
	}
}
