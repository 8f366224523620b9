/*
 * Property names whose values VCardParameterUtils splits into lists and joins back from lists.
 */
package com.netease.mobimail.sync.vcard;

import java.util.ArrayList;

final class StructuredPropertyNames extends ArrayList {

	StructuredPropertyNames() {
		this.add("N");
		this.add("ADR");
		this.add("ORG");
	}
}
