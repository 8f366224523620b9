/*
 * Holds a folder's item list and a loaded flag that starts false and changes only through
 * setLoaded. getItems returns the live list.
 */
package com.netease.mobimail.imap;

import java.util.ArrayList;
import java.util.List;

class ImapFolderItems {
	final ImapFolder owner;
	private boolean loaded;
	private List items;

	ImapFolderItems(ImapFolder self) {
		this.owner = self;
		this.loaded = false;
		this.items = new ArrayList();
	}

	public List getItems() {
		return this.items;
	}

	public boolean isLoaded() {
		return this.loaded;
	}

	public void setLoaded(boolean loaded) {
		this.loaded = loaded;
	}
}
