/*
 * Models a mail folder identified by a string key, deriving its display name from its FolderType
 * or, for other types, from the key split on a delimiter, and round-tripping to JSON with the type
 * stored as its FolderType numeric code. fromJson reads each field through JsonUtils.getValue and
 * falls back to defaults for an absent type or flag. Two folders are equal when their keys match
 * ignoring case.
 */
package com.netease.mobimail.model;

import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class Folder implements JsonConvertible {
	private String key = "";
	private String displayName = "";
	private FolderType type = FolderType.CUSTOM_BOX;
	private String uidValidity = "";
	/**
	 * Defaults to true for a new Folder, but fromJson sets it to false when the canSelect key is
	 * absent.
	 */
	private boolean canSelect = true;
	private boolean hasMailsInLocal = false;

	public Folder() {
	}

	public Folder(String key, FolderType type) {
		this.key = key;
		this.type = type;
	}

	public String getKey() {
		return key;
	}

	public void setKey(String key) {
		this.key = key;
	}

	public String getDisplayName() {
		return displayName;
	}

	public void setDisplayName(String displayName) {
		this.displayName = displayName;
	}

	public FolderType getType() {
		return type;
	}

	public void setType(FolderType type) {
		this.type = type;
	}

	public void setUidValidity(String uidValidity) {
		this.uidValidity = uidValidity;
	}

	public void setCanSelect(boolean canSelect) {
		this.canSelect = canSelect;
	}

	public void setHasMailsInLocal(boolean hasMailsInLocal) {
		this.hasMailsInLocal = hasMailsInLocal;
	}

	/**
	 * The built-in types get fixed labels; STARRED_BOX, NE_VIRUS_BOX and CUSTOM_BOX fall to the
	 * default branch. There, with delimiter "/" and key "Work/Projects", the name becomes
	 * "Projects"; with a null delimiter the whole key is used.
	 */
	public void resolveDisplayName(String delimiter) {
		String name = this.key;

		switch (this.type) {
		case IN_BOX:
			name = "收件箱";
			break;

		case DRAFT_BOX:
			name = "草稿箱";
			break;

		case OUT_BOX:
			name = "发件箱";
			break;

		case SENT_BOX:
			name = "已发送";
			break;

		case AD_BOX:
			name = "广告邮件";
			break;

		case SPAM_BOX:
			name = "垃圾邮件";
			break;

		case TRASH_BOX:
			name = "已删除";
			break;

		case SUB_BOX:
			name = "订阅邮件";
			break;

		default:
			// custom folders show the last segment of their hierarchical key
			if (null != delimiter) {
				// Pattern.quote makes the delimiter literal, so "." or "|" split on that character
				// rather than acting as regex syntax.
				String[] parts = this.key.split(Pattern.quote(delimiter));
				name = parts[parts.length - 1];
			}
			break;
		}

		this.setDisplayName(name);
	}

	@Override
	public JSONObject toJson() throws JSONException {
		JSONObject json = new JSONObject();

		json.put("key", this.key);
		json.put("displayName", this.displayName);
		json.put("type", this.type.getValue());
		json.put("uidValidity", this.uidValidity);
		json.put("canSelect", this.canSelect);
		json.put("hasMailsInLocal", this.hasMailsInLocal);

		return json;
	}

	@Override
	public void fromJson(String jsonString) throws JSONException {
		JSONTokener jsonParser = new JSONTokener(jsonString);

		Object obj = jsonParser.nextValue();

		if (obj instanceof JSONObject) {
			JSONObject json = (JSONObject) obj;

			this.setKey((String) JsonUtils.getValue(json, "key", ValueType.STRING));
			this.setDisplayName((String) JsonUtils.getValue(json, "displayName", ValueType.STRING));

			// An absent or non-integer type yields null and becomes CUSTOM_BOX.
			Object val = JsonUtils.getValue(json, "type", ValueType.INT);

			if (null == val) {
				this.setType(FolderType.CUSTOM_BOX);
			} else {
				FolderType value = FolderType.fromValue((Integer) val);
				this.setType(value);
			}

			this.setUidValidity((String) JsonUtils.getValue(json, "uidValidity",
					ValueType.STRING));

			val = JsonUtils.getValue(json, "canSelect", ValueType.BOOLEAN);

			if (null == val) {
				this.setCanSelect(false);
			} else {
				boolean value = (Boolean) val;
				this.setCanSelect(value);
			}

			val = JsonUtils.getValue(json, "hasMailsInLocal", ValueType.BOOLEAN);

			if (null == val) {
				this.setHasMailsInLocal(false);
			} else {
				boolean value = (Boolean) val;
				this.setHasMailsInLocal(value);
			}
		}

	}

	@Override
	public int hashCode() {
		// A constant hash keeps hashCode consistent with the case-insensitive equals below.
		return -1;
	}

	@Override
	public boolean equals(Object obj) {
		boolean ret = false;

		if ((null != obj) && (obj instanceof Folder)) {
			ret = this.key.equalsIgnoreCase(((Folder) obj).key);
		}

		return ret;
	}
}
