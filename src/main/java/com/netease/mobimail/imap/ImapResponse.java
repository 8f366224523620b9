/*
 * One parsed IMAP response line: the elements inherited from ImapList, plus a tag that is null
 * when the line is untagged or a continuation, and a continuation flag, with helpers that classify
 * the first element.
 */
package com.netease.mobimail.imap;

public class ImapResponse extends ImapList {
	private boolean continuation = false;
	private String tag;

	public ImapResponse(String tag, boolean continuation) {
		this.tag = tag;
		this.continuation = continuation;
	}
	
	private boolean isStatusKeyword(String value) {
		// Matched case-insensitively, so "ok" counts as a status keyword.
		return ("OK".equalsIgnoreCase(value) ||
				"BAD".equalsIgnoreCase(value) ||
				"NO".equalsIgnoreCase(value) ||
				"PREAUTH".equalsIgnoreCase(value) ||
				"BYE".equalsIgnoreCase(value));
	}
	
	public boolean hasTag() {
		return (tag != null);
	}

	public boolean isStatusResponse() {
		String keyword = getAtom(0).text();
		return isStatusKeyword(keyword);
	}
	
	public boolean isOk() {
		return getAtom(0).equalsText("OK");
	}
	
	public boolean isUntaggedMatch(int index, String name) {
		// "* 5 EXISTS" matches isUntaggedMatch(1, "EXISTS"), while a tagged line never matches.
		return (!hasTag() && matchesAt(index, name));
	}
}
