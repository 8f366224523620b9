/*
 * Describes one MIME part of a message: identity, file names, content metadata, a download flag
 * and a PartType marking it as HTML body, text body, inline or attachment. The typed setters and
 * checks such as setInline and isInline all go through the single type field. toJson and fromJson
 * round-trip every field, storing the type as its PartType code and the download flag under the
 * key isDownload.
 */
package com.netease.mobimail.model;

import com.netease.mobimail.data.FileManager;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class MessagePart implements JsonConvertible {
	private String partId;
	private String name;
	private String fileName;
	private String localFileName;
	private String contentType;
	private String charset;
	private String encoding;
	/**
	 * Defaults to 0, and fromJson resets it to 0 when size is absent, so getSize stays non-null
	 * unless setSize(null) is called.
	 */
	private Long size = 0L;
	private String contentId;
	private boolean download = false;
	private String preview;
	/**
	 * A new part starts as UNKNOWN, while fromJson chooses INLINE when the type key is missing.
	 */
	private PartType type = PartType.UNKNOWN;

	public MessagePart() {
	}

	public String getPartId() {
		return partId;
	}

	public void setPartId(String partId) {
		this.partId = partId;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getFileName() {
		return fileName;
	}

	public void setFileName(String fileName) {
		this.fileName = fileName;
	}

	public String getLocalFileName() {
		return localFileName;
	}

	public void setLocalFileName(String name) {
		this.localFileName = name;
	}

	public String getContentType() {
		return contentType;
	}

	public void setContentType(String contentType) {
		this.contentType = contentType;
	}

	public String getEncoding() {
		return encoding;
	}

	public void setEncoding(String encoding) {
		this.encoding = encoding;
	}

	public Long getSize() {
		return size;
	}

	public void setSize(Long size) {
		this.size = size;
	}

	public String getContentId() {
		return contentId;
	}

	public void setContentId(String contentId) {
		this.contentId = contentId;
	}

	public void setDownload(boolean download) {
		this.download = download;
	}

	public String getCharset() {
		return charset;
	}

	public void setCharset(String charset) {
		this.charset = charset;
	}

	/**
	 * Inline and attachment parts count as displayable only when downloaded, given a local file
	 * name, and when FileManager.fileExists reports that file; other types need only the download
	 * flag. Example: an ATTACHMENT with download true but a null localFileName returns false.
	 */
	public boolean isDisplayable() {
		boolean displayable = false;

		if (type.equals(PartType.INLINE) || type.equals(PartType.ATTACHMENT)) {
			displayable = (download && null != this.localFileName && FileManager
					.fileExists(this.localFileName));
		} else {
			displayable = download;
		}

		return displayable;
	}

	public String getPreview() {
		return preview;
	}

	public void setPreview(String preview) {
		this.preview = preview;
	}

	public boolean isHtmlContent() {
		return PartType.HTML_CONTENT.equals(this.type);
	}

	public void setHtmlContent() {
		this.setType(PartType.HTML_CONTENT);
	}

	public boolean isTextContent() {
		return PartType.TEXT_CONTENT.equals(this.type);
	}

	public void setTextContent() {
		this.setType(PartType.TEXT_CONTENT);
	}

	public boolean isAttachment() {
		return PartType.ATTACHMENT.equals(this.type);
	}

	public void setAttachment() {
		this.setType(PartType.ATTACHMENT);
	}

	public boolean isInline() {
		return PartType.INLINE.equals(this.type);
	}

	public void setInline() {
		this.setType(PartType.INLINE);
	}

	public void setType(PartType type) {
		this.type = type;
	}

	@Override
	public JSONObject toJson() throws JSONException {
		JSONObject json = new JSONObject();

		json.put("partId", this.partId);
		json.put("name", this.name);
		json.put("fileName", this.fileName);
		json.put("localFileName", this.localFileName);
		json.put("contentType", this.contentType);
		json.put("encoding", this.encoding);
		json.put("size", this.size);
		json.put("contentId", this.contentId);
		// Written as isDownload, the same key fromJson reads back through parseBoolean.
		json.put("isDownload", this.download);
		json.put("type", this.type.getValue());
		json.put("preview", this.preview);
		json.put("charset", this.charset);

		return json;
	}

	@Override
	public void fromJson(String jsonString) throws JSONException {
		JSONTokener jsonParser = new JSONTokener(jsonString);

		Object obj = jsonParser.nextValue();

		// A top-level value that is not a JSON object leaves the part unchanged.
		if (obj instanceof JSONObject) {
			JSONObject json = (JSONObject) obj;

			// String fields missing from the JSON are set to null, overwriting any earlier value.
			this.setPartId((String) JsonUtils.getValue(json, "partId",
					ValueType.STRING));
			this.setName((String) JsonUtils
					.getValue(json, "name", ValueType.STRING));
			this.setFileName((String) JsonUtils.getValue(json, "fileName",
					ValueType.STRING));
			this.setLocalFileName((String) JsonUtils.getValue(json,
					"localFileName", ValueType.STRING));
			this.setContentType((String) JsonUtils.getValue(json,
					"contentType", ValueType.STRING));
			this.setEncoding((String) JsonUtils.getValue(json, "encoding",
					ValueType.STRING));

			Object val = JsonUtils.getValue(json, "size", ValueType.LONG);

			if (null != val) {
				this.setSize((Long) val);
			} else {
				this.setSize(0L);
			}

			this.setContentId((String) JsonUtils.getValue(json, "contentId",
					ValueType.STRING));
			this.setDownload(parseBoolean(json, "isDownload"));

			val = JsonUtils.getValue(json, "type", ValueType.INT);

			if (null == val) {
				this.setType(PartType.INLINE);
			} else {
				// PartType.fromValue maps codes outside 0 to 4 to UNKNOWN, so an unexpected number
				// does not throw here.
				this.setType(PartType.fromValue((Integer) val));
			}

			this.setCharset((String) JsonUtils.getValue(json, "charset",
					ValueType.STRING));
			this.setPreview((String) JsonUtils.getValue(json, "preview",
					ValueType.STRING));
		}
	}

	/**
	 * Reads a boolean field, treating a missing or non-boolean value as false.
	 */
	private boolean parseBoolean(JSONObject json, String name) {
		Object val = JsonUtils.getValue(json, name, ValueType.BOOLEAN);

		if (null == val) {
			return false;
		} else {
			return (Boolean) val;
		}
	}
}
