/*
 * Placeholder element, neither atom nor list, that ImapList returns for an out-of-range index.
 */
package com.netease.mobimail.imap;

final class EmptyElement extends ImapElement {

	@Override
	public boolean isAtom() {
		return false;
	}

	@Override
	public boolean isList() {
		return false;
	}
}
