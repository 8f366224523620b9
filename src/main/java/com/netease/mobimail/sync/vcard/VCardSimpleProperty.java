/*
 * A vCard property that holds its value as one string. toString adds ':' and the value after the
 * base rendering.
 */
package com.netease.mobimail.sync.vcard;

import android.text.TextUtils;

public class VCardSimpleProperty extends VCardProperty {

	private String value;

	public VCardSimpleProperty(String name) {
		this(null, name, null, null);
	}
	
	public VCardSimpleProperty(String group, String name, String parameters,
			String value) {
		super(group, name, parameters);
		this.value = value;
	}

	@Override
	public String getValue() {
		return value;
	}

	@Override
	public void setValue(String value) {
		this.value = value;
	}

	@Override
	public String toString() {
		String value = super.toString();
		// When the base text is empty, as with a null name, only the value is returned, with no
		// colon. A null value is printed as "null" after the colon.
		if (!TextUtils.isEmpty(value)) {
			value += ":" + this.value;
		} else {
			value = this.value;
		}
		return value;
	}
	
	
}
