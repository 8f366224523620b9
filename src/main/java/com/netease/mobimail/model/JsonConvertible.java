/*
 * Contract for objects that write themselves to a JSONObject and reload from a JSON string.
 */
package com.netease.mobimail.model;

import org.json.JSONException;
import org.json.JSONObject;

public interface JsonConvertible {
	JSONObject toJson() throws JSONException;

	void fromJson(String jsonString) throws JSONException;
}
