package com.netease.mobimail;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/**
 * Debian's radicale (CardDAV) for the tests, two of them each started once per JVM: the personal
 * address book on 127.0.0.1:5232 (the config stand-in's CardDAV host passes it on here) and the
 * enterprise address book on 127.0.0.1:5233 (named by the stand-in's qiyecarddav lines); plain
 * http, any password accepted (auth none), each user owning its collections, each its storage in
 * a temporary folder of its own.
 */
public final class RadicaleServer {

	public static final int PORT = 5232;
	public static final int ENT_PORT = 5233;
	private static final String KEY = "mobimail.test.radicale";

	private RadicaleServer() {
	}

	/** the storage folder of the radicale running on the port (started if needed) */
	public static synchronized File folder(int port) {
		String dir = System.getProperty(KEY + port);
		if (dir != null) {
			return new File(dir);
		}
		// the fixed port is free only while this JVM holds the test servers' turn
		TestServers.start();
		try {
			File folder = Files.createTempDirectory("radicale").toFile();
			Process p = new ProcessBuilder("radicale", "--config", "", "--server-hosts", "127.0.0.1:" + port,
					"--auth-type", "none", "--rights-type", "owner_only", "--storage-filesystem-folder",
					folder.getPath()).redirectErrorStream(true).redirectOutput(new File(folder, "log")).start();
			Runtime.getRuntime().addShutdownHook(new Thread(() -> {
				p.destroy();
				try {
					p.waitFor();
					TestServers.delete(folder);
				} catch (IOException | InterruptedException ignore) {
				}
			}));
			if (TestServers.listens(p, port)) {
				System.setProperty(KEY + port, folder.getPath());
				return folder;
			}
			throw new IllegalStateException("radicale did not start, see " + new File(folder, "log"));
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}

	/** makes the address book "contacts" of a user beforehand on the port's radicale (the client never creates one) */
	public static File addressBook(int port, String user) throws IOException {
		File book = new File(folder(port), "collection-root/" + user + "/contacts");
		book.mkdirs();
		Files.write(new File(book, ".Radicale.props").toPath(),
				"{\"tag\": \"VADDRESSBOOK\"}".getBytes(StandardCharsets.UTF_8));
		return book;
	}

	/** the vCards the personal book's server holds for a user */
	public static List<String> cards(String user) throws IOException {
		List<String> cards = new ArrayList<String>();
		File[] files = new File(folder(PORT), "collection-root/" + user + "/contacts").listFiles();
		for (File f : files == null ? new File[0] : files) {
			if (f.isFile() && !f.getName().startsWith(".")) {
				cards.add(new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8));
			}
		}
		return cards;
	}

	/** puts a vCard on the port's server over HTTP, as another client would */
	public static void put(int port, String user, String name, String vcard) throws IOException {
		HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + port + "/"
				+ user.replace("@", "%40") + "/contacts/" + name).openConnection();
		c.setRequestMethod("PUT");
		c.setDoOutput(true);
		c.setRequestProperty("Content-Type", "text/vcard; charset=utf-8");
		c.setRequestProperty("Authorization", "Basic " + java.util.Base64.getEncoder()
				.encodeToString((user + ":x").getBytes(StandardCharsets.UTF_8)));
		try (OutputStream out = c.getOutputStream()) {
			out.write(vcard.getBytes(StandardCharsets.UTF_8));
		}
		if (c.getResponseCode() / 100 != 2) {
			throw new IOException("PUT " + name + ": " + c.getResponseCode());
		}
	}
}
