/*
 * Holds one server host with a plain port and an SSL port, serialized under the JSON keys server,
 * port and ssl_port. The owning ServerSettings is fixed at construction in a final field that
 * these methods do not read.
 */
package com.netease.mobimail.model;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class ServerConfig2 implements JsonConvertible {
	private String server;
	private int port;
	private int sslPort;

	final ServerSettings owner;
	
	public ServerConfig2(ServerSettings owner) {
		this.owner = owner;
	}

	public String getServer() {
		return server;
	}

	public void setServer(String server) {
		this.server = server;
	}

	public int getPort() {
		return port;
	}

	public void setPort(int port) {
		this.port = port;
	}

	public int getSslPort() {
		return sslPort;
	}

	public void setSslPort(int sslPort) {
		this.sslPort = sslPort;
	}

	@Override
	public JSONObject toJson() throws JSONException {
		JSONObject json = new JSONObject();
		
		json.put("server", this.server);
        json.put("port", this.port);
        json.put("ssl_port", this.sslPort);
		
		return json;
	}

	@Override
	public void fromJson(String jsonString) throws JSONException {
		JSONTokener jsonParser = new JSONTokener(jsonString);
		
		Object obj = jsonParser.nextValue();
		
		if (obj instanceof JSONObject) {
			JSONObject json = (JSONObject) obj;
			
			this.setServer((String)JsonUtils.getValue(json, "server", ValueType.STRING));
			// Both ports are unboxed from getValue's result without a null check, so the JSON must
			// hold port and ssl_port as integers; server may be absent and become null.
			this.setPort((Integer)JsonUtils.getValue(json, "port", ValueType.INT));
			this.setSslPort((Integer)JsonUtils.getValue(json, "ssl_port", ValueType.INT));
		}
	}

}
