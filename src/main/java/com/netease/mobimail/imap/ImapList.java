/*
 * Ordered list of parsed IMAP elements whose index lookups never return null. An out-of-range
 * index yields EMPTY. getList and getAtom substitute EMPTY_LIST or NIL when the element is the
 * other kind, so callers can chain calls without null checks.
 */
package com.netease.mobimail.imap;

import java.util.ArrayList;
import java.util.List;

public class ImapList extends ImapElement {
	public static final ImapList EMPTY_LIST = new ImapList();
	private List elements;

	public ImapList() {
		this.elements = new ArrayList();
	}

	public void add(ImapElement e) {
		// A null element is rejected with a RuntimeException, so every stored element is non-null.
		if (e == null) {
			throw new RuntimeException("add null element to imap list");
		}
		this.elements.add(e);
	}

	@Override
	public boolean isAtom() {
		return false;
	}

	@Override
	public boolean isList() {
		return true;
	}

	public int size() {
		return this.elements.size();
	}

	public boolean isEmpty() {
		return this.elements.size() == 0;
	}

	public ImapElement getElement(int index) {
		if (index >= 0 && index < size()) {
			return (ImapElement) this.elements.get(index);
		} else {
			return ImapElement.EMPTY;
		}
	}

	public ImapList getList(int index) {
		ImapElement result = getElement(index);
		return ((ImapList) ((result.isList()) ? result : EMPTY_LIST));
	}

	public ImapLiteral getAtom(int index) {
		ImapElement result = getElement(index);
		return ((ImapLiteral) ((result.isAtom()) ? result : ImapLiteral.NIL));
	}

	// Looks up the element that follows a key atom in a key/value list
	public ImapElement findElement(String prefix) {
		// Keys sit at even indexes. For (UID 7 FLAGS (\Seen)), FLAGS at index 2 returns the list
		// at index 3. A missing key gives null.
		for (int i = 1; i < size(); i += 2) {
			if (matchesAt(i - 1, prefix)) {
				return (ImapElement) this.elements.get(i);
			}
		}
		return null;
	}

	public ImapList findList(String prefix) {
		ImapElement result = findElement(prefix);
		return ((result == null) ? EMPTY_LIST : (ImapList) result);
	}

	public ImapLiteral findAtom(String prefix) {
		ImapElement result = findElement(prefix);
		return ((ImapLiteral) ((result != null) ? result : ImapLiteral.NIL));
	}

	public boolean matchesAt(int index, String prefix) {
		return matchesAtCase(index, prefix, false);
	}

	public boolean matchesAtCase(int index, String prefix, boolean startsWith) {
		// startsWith selects a prefix match; matchesAt always asks for an exact text match.
		return ((startsWith) ? getAtom(index).startsWithText(prefix) : getAtom(
				index).equalsText(prefix));
	}

	public boolean containsAtom(String text) {
		boolean found = false;
		for (int i = 0; i < size(); i++) {
			if (getAtom(i).equalsText(text)) {
				found = true;
				break;
			}
		}
		return found;
	}
}
