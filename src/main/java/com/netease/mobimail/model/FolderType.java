/*
 * Enumerates folder kinds with the numeric codes Folder stores in JSON; fromValue maps a code back
 * to its constant.
 */
package com.netease.mobimail.model;

public enum FolderType {
	IN_BOX(0), DRAFT_BOX(1), OUT_BOX(2), SENT_BOX(3), TRASH_BOX(4), SPAM_BOX(
			5), AD_BOX(6), SUB_BOX(7), STARRED_BOX(8), CUSTOM_BOX(1000), NE_VIRUS_BOX(
			1001);

	private int value = 0;

	private FolderType(int value) {
		this.value = value;
	}

	public int getValue() {
		return value;
	}

	public static FolderType fromValue(int value) {
		FolderType t;

		switch (value) {
		case 1000:
			t = CUSTOM_BOX;
			break;

		case 1001:
			t = NE_VIRUS_BOX;
			break;

		default:
			// Indexes by declaration order, which equals the code for 0 through 8, e.g. 3 gives
			// SENT_BOX.
			t = FolderType.values()[value];
			break;
		}

		return t;
	}
}
