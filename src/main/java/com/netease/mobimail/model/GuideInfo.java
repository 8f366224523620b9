package com.netease.mobimail.model;

/**
 * The user guide record kept in the preferences: the guide notices already shown (one bit each),
 * the launches since the last version change and the version code last seen.
 */
public class GuideInfo {
	private int noticeFlags;
	private int launchCount;
	private int versionCode;

	public int getNoticeFlags() {
		return noticeFlags;
	}

	public void setNoticeFlags(int noticeFlags) {
		this.noticeFlags = noticeFlags;
	}

	public int getLaunchCount() {
		return launchCount;
	}

	public void setLaunchCount(int launchCount) {
		this.launchCount = launchCount;
	}

	public int getVersionCode() {
		return versionCode;
	}

	public void setVersionCode(int versionCode) {
		this.versionCode = versionCode;
	}
}
