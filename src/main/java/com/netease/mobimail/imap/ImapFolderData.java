/*
 * Holds the flag markers and message parts of one ImapFolder. Flags are kept in a list, so
 * duplicates are allowed and hasFlag is a linear contains check. clear empties both lists in
 * place, including a list supplied through setParts.
 */
package com.netease.mobimail.imap;

import com.netease.mobimail.model.MessagePart;

import java.util.ArrayList;
import java.util.List;

class ImapFolderData {
	final ImapFolder owner;
	private List flags;
	private List parts;

	ImapFolderData(ImapFolder self) {
		this.owner = self;
		this.flags = new ArrayList();
		this.parts = new ArrayList();
	}

	public void addFlag(ImapFlag flag) {
		this.flags.add(flag);
	}

	public boolean hasFlag(ImapFlag flag) {
		return this.flags.contains(flag);
	}

	public List getParts() {
		return this.parts;
	}

	public void setParts(List parts) {
		this.parts = parts;
	}

	public void addPart(MessagePart part) {
		this.parts.add(part);
	}

	public void clear() {
		this.parts.clear();
		this.flags.clear();
	}
}
