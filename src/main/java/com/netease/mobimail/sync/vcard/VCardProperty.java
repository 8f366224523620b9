/*
 * Base for one vCard content line, holding an optional group, a name and the parameter text.
 * toString renders the part before the value as group.NAME;params, and subclasses supply and print
 * the value.
 */
package com.netease.mobimail.sync.vcard;

import android.text.TextUtils;

public abstract class VCardProperty {
	protected String name;
	protected String parameters;
	private String group;
	
	public String getGroup() {
		return group;
	}

	public void setGroup(String group) {
		this.group = group;
	}

	public VCardProperty(String group, String name, String parameters) {
		this.group = group;
		this.name = name;
		this.parameters = parameters;
	}
	
	public String getName() {
		return name;
	}

	@Override
	public String toString() {
		// Group item1, name EMAIL and parameters TYPE=HOME give item1.EMAIL;TYPE=HOME. A null name
		// gives an empty string, dropping the group and parameters as well.
		String value;
		if (this.name == null) {
			value = "";
		} else {
			value = this.name;
			if (!TextUtils.isEmpty(group)) {
				value = group + "." + value;
			}
			if (!TextUtils.isEmpty(parameters)) {
				value += ";" + parameters;
			}
		}
		return value;
	}

	public String getParameters() {
		return parameters;
	}

	public void setParameters(String parameters) {
		this.parameters = parameters;
	}
	
	/**
	 * The check ignores case, so a property named end also ends VCardReader.readCard.
	 */
	public boolean isEnd() {
		return "END".equalsIgnoreCase(this.name);
	}
	
	public abstract void setValue(String value);
	
	public abstract String getValue();
}
