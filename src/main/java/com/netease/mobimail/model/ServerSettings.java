/*
 * Groups four optional ServerConfig2 entries and writes them as nested JSON objects under "imap",
 * "smtp", "carddav" and "qiyecarddav". toJson leaves out any entry that is null. fromJson creates
 * a new ServerConfig2 with this as its constructor argument for each key whose value is an object,
 * and hands it that object's text.
 */
package com.netease.mobimail.model;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class ServerSettings implements JsonConvertible {
	
	
	private ServerConfig2 imap;
	private ServerConfig2 smtp;
	private ServerConfig2 carddav;
	private ServerConfig2 qiyeCardDav;
	
	
	
	public ServerConfig2 getImap() {
		return imap;
	}

	public ServerConfig2 getSmtp() {
		return smtp;
	}

	public ServerConfig2 getCardDav() {
		return carddav;
	}
	
	public ServerConfig2 getQiyeCardDav() {
	    return qiyeCardDav;
	}

	/**
	 * @see com.netease.mobimail.model.JsonConvertible#toJson()
	 */
	@Override
	public JSONObject toJson() throws JSONException {
		JSONObject jobj = new JSONObject();
		// A null entry writes no key, so a round trip keeps it null.
		if (this.imap != null){
			jobj.put("imap", this.imap.toJson());
		}
		if (this.smtp != null){
			jobj.put("smtp", this.smtp.toJson());
		}
		if (this.carddav != null){
			jobj.put("carddav", this.carddav.toJson());
		}
		if (this.qiyeCardDav != null) {
		    jobj.put("qiyecarddav", this.qiyeCardDav.toJson());
		}
		return jobj;
	}

	/**
	 * @see com.netease.mobimail.model.JsonConvertible#fromJson(String)
	 */
	@Override
	public void fromJson(String json) throws JSONException{
		JSONTokener token = new JSONTokener(json);
		Object obj = token.nextValue();
		if(!(obj instanceof JSONObject)){
			return;
		}
		
		JSONObject jobj = (JSONObject) obj;
		// optJSONObject gives null when the key is missing or not an object. Such fields keep
		// whatever they held before this call.
		JSONObject jobj1 = jobj.optJSONObject("imap");
		if(jobj1 != null){
			// A fresh instance replaces any earlier one, so nothing carries over from the previous
			// config.
			this.imap = new ServerConfig2(this);
			this.imap.fromJson(jobj1.toString());
		}
		jobj1 = jobj.optJSONObject("smtp");
		if(jobj1 != null){
			this.smtp = new ServerConfig2(this);
			this.smtp.fromJson(jobj1.toString());
		}
		jobj1 = jobj.optJSONObject("carddav");
		if(jobj1 != null){
			this.carddav = new ServerConfig2(this);
			this.carddav.fromJson(jobj1.toString());
		}
		jobj1 = jobj.optJSONObject("qiyecarddav");
		if (jobj1 != null) {
		    this.qiyeCardDav = new ServerConfig2(this);
		    this.qiyeCardDav.fromJson(jobj1.toString());
		}
	}

}
