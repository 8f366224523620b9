/*
 * Fixed list of seven vCard property names, held by VCardReader as standardNames.
 */
package com.netease.mobimail.sync.vcard;

import java.util.ArrayList;

final class StandardPropertyNames extends ArrayList {
	
	StandardPropertyNames() {
		this.add("BEGIN");
		this.add("END");
		this.add("REV");
		this.add("FN");
		this.add("UID");
		this.add("CID");
		this.add("EMAIL");
	}

}
