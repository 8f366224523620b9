/*
 * Orders MessageWrapper objects newest first by received date, for code that expects a raw
 * Comparator.
 */
package com.netease.mobimail.imap;

import com.netease.mobimail.model.MessageWrapper;

import java.util.Comparator;

class DateComparator implements Comparator {
	final ImapFolder folder;

	DateComparator(ImapFolder imapfolder) {
		super();
		this.folder = imapfolder;
	}

	@Override
	public int compare(Object o1, Object o2) {
		return compareByDate((MessageWrapper) o1, (MessageWrapper) o2);
	}

	/**
	 * When the second date is later the result is 1, so a 10:00 message sorts ahead of a 09:00
	 * one; equal dates give 0.
	 */
	public int compareByDate(MessageWrapper messageWrapper1,
			MessageWrapper messageWrapper2) {
		if (messageWrapper2.getReceivedDate().after(
				messageWrapper1.getReceivedDate())) {
			return 1;
		} else if (messageWrapper1.getReceivedDate().after(
				messageWrapper2.getReceivedDate())) {
			return -1;
		} else {
			return 0;
		}
	}
}
