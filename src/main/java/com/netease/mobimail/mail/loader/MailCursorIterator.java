/*
 * Returns each mail of a list exactly once through next(), in list order from the current position
 * and wrapping past the end, then null once all have been returned; seekTo moves that starting
 * position to the mail with a given id.
 */
package com.netease.mobimail.mail.loader;

import com.netease.mobimail.model.MessageWrapper;

import java.util.ArrayList;
import java.util.List;

public class MailCursorIterator extends AbstractMailCursor {

	private List mails;

	private List remainingIndexes;
	private List mailIds;

	private int size = 0;
	private int position = 0;

	public MailCursorIterator(List mails) {
		this.mails = mails;
		size = this.mails.size();
		remainingIndexes = new ArrayList();
		mailIds = new ArrayList();
		for (int i = 0; i < size; i++) {
			remainingIndexes.add(Integer.valueOf(i));
			mailIds.add(((MessageWrapper) this.mails.get(i)).getId());
		}
	}

	public synchronized void seekTo(Long emlid) {
		int index = mailIds.indexOf(emlid);
		if (-1 != index) position = index;
	}

	public synchronized MessageWrapper next() {
		MessageWrapper mail = null;
		if (remainingIndexes.size() == 0) {
		} else {
			// Skips indexes already returned and wraps at size; with four mails and a seek to
			// index 2, successive calls yield 2, 3, 0, 1.
			while (!remainingIndexes.contains(position)) {
				position += 1;
				if (position >= size) {
					position = 0;
				}
			}
			mail = (MessageWrapper) mails.get(position);
			// Integer.valueOf makes this remove the index value itself rather than the element at
			// that position in remainingIndexes.
			remainingIndexes.remove(Integer.valueOf(position));
			position += 1;
			if (position >= size) {
				position = 0;
			}
		}
		return mail;
	}
}
