/*
 * Holds a named mail template with content, an id and default and HTML flags, and converts it to
 * and from a JSON object with keys content, id, default, name and html.
 */
package com.netease.mobimail.model;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class MailTemplate implements JsonConvertible{
	private String content;
	private boolean isDefault;
	private String name;
	private int id;
	private boolean isHtml;

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public void setDefault(boolean isDefault) {
		this.isDefault = isDefault;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setId(int id) {
		this.id = id;
	}

	public void setHtml(boolean isHtml) {
		this.isHtml = isHtml;
	}

	@Override
	public JSONObject toJson() throws JSONException {
		JSONObject json = new JSONObject();
		
		json.put("content", this.content);
		json.put("id", this.id);
		json.put("default", this.isDefault);
		json.put("name", this.name);
		json.put("html", this.isHtml);
		
		return json;
	}

	@Override
	public void fromJson(String jsonString) throws JSONException {
		JSONTokener jsonParser = new JSONTokener(jsonString);
		
		Object obj = jsonParser.nextValue();
		
		// A top-level value that is not a JSON object leaves every field unchanged.
		if (obj instanceof JSONObject) {
			JSONObject json = (JSONObject) obj;
			
			this.setName((String)JsonUtils.getValue(json, "name", ValueType.STRING));
			this.setContent((String)JsonUtils.getValue(json, "content", ValueType.STRING));
			// These three values are cast and unboxed with no null check, so the JSON must hold
			// default, id and html with matching types; name and content may be absent and become
			// null.
			this.setDefault((Boolean)JsonUtils.getValue(json, "default", ValueType.BOOLEAN));
			this.setId((Integer)JsonUtils.getValue(json, "id", ValueType.INT));
			this.setHtml((Boolean)JsonUtils.getValue(json, "html", ValueType.BOOLEAN));
		}
	}
}
