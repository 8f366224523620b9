/*
 * The two characters that mark a folded vCard continuation line: a space and a tab.
 */
package com.netease.mobimail.sync.vcard;

import java.util.ArrayList;

final class FoldingCharacters extends ArrayList {
	FoldingCharacters() {
		this.add(Character.valueOf(' '));
		this.add(Character.valueOf('\t'));
	}
}
