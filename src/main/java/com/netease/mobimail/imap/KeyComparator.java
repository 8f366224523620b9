package com.netease.mobimail.imap;

import java.util.Comparator;

class KeyComparator implements Comparator {
	final ImapFolder folder;

	KeyComparator(ImapFolder imapfolder) {
		super();
		this.folder = imapfolder;
	}

	@Override
	public int compare(Object o1, Object o2) {
		return compareKeys((Long) o1, (Long) o2);
	}

	public int compareKeys(Long key1, Long key2) {
		// Descending keys; for example key1 3 and key2 7 give a positive value, so 7 sorts first.
		return key2.longValue() > key1.longValue() ? 1 : (key2.longValue() < key1.longValue() ? -1 : 0);
	}
}
