/*
 * Stand-in for the maker's update server, which UpdateChecker asks at
 * http://updates.example/update_ent.json (updates.example is mapped to 127.0.0.2 through
 * -Djdk.net.hosts.file). It offers the version that its settings file names (update-server.properties
 * beside this class) and serves the package file that the settings file points at; the package's
 * MD5 and download address are computed from that file at each request.
 */
package com.netease.stub.update;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Properties;

public final class UpdateServer {

	public static final String DEFAULT_SETTINGS = "stubs/com/netease/stub/update/update-server.properties";

	private final Properties settings = new Properties();
	private final File packageFile;
	private HttpServer server;

	public UpdateServer(File settingsFile) throws IOException {
		FileInputStream in = new FileInputStream(settingsFile);
		try {
			settings.load(new InputStreamReader(in, StandardCharsets.UTF_8));
		} finally {
			in.close();
		}
		packageFile = new File(settingsFile.getParentFile(), setting("package"));
	}

	private String setting(String key) {
		return settings.getProperty(key).trim();
	}

	public synchronized void start() throws IOException {
		server = HttpServer.create(new InetSocketAddress(InetAddress.getByName(setting("address")),
				Integer.parseInt(setting("port"))), 0);
		server.createContext("/", this::handle);
		server.start();
	}

	public synchronized void stop() {
		if (server != null) {
			server.stop(0);
			server = null;
		}
	}

	private void handle(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath();
		byte[] body;
		String type;
		if (path.equals("/update_ent.json")) {
			body = describe().getBytes(StandardCharsets.UTF_8);
			type = "application/json; charset=utf-8";
		} else if (path.equals("/" + packageFile.getName()) && packageFile.isFile()) {
			body = Files.readAllBytes(packageFile.toPath());
			type = "application/vnd.android.package-archive";
		} else {
			exchange.sendResponseHeaders(404, -1);
			exchange.close();
			return;
		}
		exchange.getResponseHeaders().set("Content-Type", type);
		exchange.sendResponseHeaders(200, body.length);
		OutputStream out = exchange.getResponseBody();
		out.write(body);
		out.close();
	}

	/** the offered version as UpdateChecker reads it */
	String describe() throws IOException {
		StringBuilder sb = new StringBuilder("{");
		sb.append("\"versionCode\":").append(Integer.parseInt(setting("versionCode")));
		sb.append(",\"versionName\":").append(quote(setting("versionName")));
		sb.append(",\"description\":").append(quote(setting("description")));
		sb.append(",\"forceNotify\":").append(Boolean.parseBoolean(setting("forceNotify")));
		sb.append(",\"canCancel\":").append(Boolean.parseBoolean(setting("canCancel")));
		sb.append(",\"downloadUrl\":").append(quote("http://" + setting("host") + "/" + packageFile.getName()));
		sb.append(",\"md5\":").append(quote(md5(Files.readAllBytes(packageFile.toPath()))));
		return sb.append("}").toString();
	}

	private static String md5(byte[] data) {
		try {
			StringBuilder sb = new StringBuilder();
			for (byte b : MessageDigest.getInstance("MD5").digest(data)) {
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}

	private static String quote(String s) {
		StringBuilder sb = new StringBuilder("\"");
		for (char c : s.toCharArray()) {
			if (c == '"' || c == '\\') {
				sb.append('\\').append(c);
			} else if (c < 0x20) {
				sb.append(String.format("\\u%04x", (int) c));
			} else {
				sb.append(c);
			}
		}
		return sb.append('"').toString();
	}
}
