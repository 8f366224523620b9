/*
 * Stand-in for the maker's push server that mail/protocol/push (PushTask, PushConnection,
 * PushResponseReader) talks to. Protocol: TCP frames of a 4-byte big-endian length and UTF-8 XML
 * ("coremail" dialect). The client opens with an unclosed &lt;stream&gt; header and gets
 * &lt;stream id=.../&gt; plus &lt;features/&gt;; then &lt;auth method="PLAIN"/&gt;,
 * &lt;verify&gt;&lt;user/&gt;&lt;password&gt;md5&lt;/password&gt;&lt;/verify&gt; (checked
 * against the settings, else &lt;error/&gt;) and, with several accounts,
 * &lt;iq type="set"&gt;&lt;relate&gt;&lt;user/&gt;...&lt;/relate&gt;&lt;/iq&gt;. Afterwards it
 * sends &lt;iq type="set" id=n&gt;&lt;push&gt;&lt;user&gt;address&lt;/user&gt;&lt;/push&gt;&lt;/iq&gt;
 * whenever the watched mailbox (asked over IMAP STATUS) holds more mails than before, and
 * &lt;noop/&gt; every noopinterval seconds; the client answers a push with &lt;iq type="ok"/&gt;.
 * Everything it answers is computed from its settings file (push-server.properties beside this
 * class) and the mailbox; nothing is canned.
 */
package com.netease.stub.push;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Writer;
import java.io.OutputStreamWriter;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Properties;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public final class PushServer {

	public static final String DEFAULT_SETTINGS = "stubs/com/netease/stub/push/push-server.properties";

	private final Properties settings = new Properties();
	private final List<Session> sessions = new ArrayList<Session>();
	private ServerSocket serverSocket;
	private volatile boolean running;
	private int sessionCount;

	public PushServer(File settingsFile) throws IOException {
		InputStream in = new FileInputStream(settingsFile);
		try {
			settings.load(new InputStreamReader(in, StandardCharsets.UTF_8));
		} finally {
			in.close();
		}
	}

	public String setting(String key) {
		String v = settings.getProperty(key);
		return v == null ? null : v.trim();
	}

	public int getPort() {
		return Integer.parseInt(setting("port"));
	}

	public synchronized void start() throws IOException {
		serverSocket = new ServerSocket();
		serverSocket.setReuseAddress(true);
		serverSocket.bind(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), getPort()));
		running = true;
		daemon("PushServer-accept", this::acceptLoop);
		daemon("PushServer-mailbox", this::pollLoop);
	}

	public synchronized void stop() {
		running = false;
		try {
			serverSocket.close();
		} catch (IOException ignore) {
		}
		synchronized (sessions) {
			for (Session s : sessions) {
				s.close();
			}
			sessions.clear();
		}
	}

	private static void daemon(String name, Runnable r) {
		Thread t = new Thread(r, name);
		t.setDaemon(true);
		t.start();
	}

	private void acceptLoop() {
		while (running) {
			try {
				Socket socket = serverSocket.accept();
				Session s;
				synchronized (this) {
					s = new Session(socket, "s" + (++sessionCount));
				}
				synchronized (sessions) {
					sessions.add(s);
				}
				daemon("PushServer-" + s.id, s::serve);
			} catch (IOException e) {
				// closed by stop()
			}
		}
	}

	/** asks the mailbox for its count while someone is verified; a grown count is pushed */
	private void pollLoop() {
		long interval = Long.parseLong(setting("poll.interval"));
		while (running) {
			try {
				Thread.sleep(interval);
			} catch (InterruptedException e) {
				return;
			}
			List<Session> watching = new ArrayList<Session>();
			synchronized (sessions) {
				for (Session s : sessions) {
					if (s.watches(setting("mailbox.address"))) {
						watching.add(s);
					}
				}
			}
			if (watching.isEmpty()) {
				continue;
			}
			int count = PushServer.this.mailboxCount();
			if (count < 0) {
				continue;
			}
			for (Session s : watching) {
				s.counted(count);
			}
		}
	}

	/** the message count of the watched folder over IMAP (LOGIN, STATUS), -1 when unreachable */
	int mailboxCount() {
		Socket socket = new Socket();
		try {
			socket.connect(new InetSocketAddress(setting("imap.host"), Integer.parseInt(setting("imap.port"))), 5000);
			socket.setSoTimeout(10000);
			BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8));
			Writer out = new OutputStreamWriter(socket.getOutputStream(), StandardCharsets.UTF_8);
			in.readLine();
			if (!imap(in, out, "a1 LOGIN " + quote(setting("mailbox.user")) + " " + quote(setting("mailbox.password")), null)) {
				return -1;
			}
			List<String> untagged = new ArrayList<String>();
			if (!imap(in, out, "a2 STATUS " + quote(setting("mailbox.folder")) + " (MESSAGES)", untagged)) {
				return -1;
			}
			imap(in, out, "a3 LOGOUT", null);
			Pattern p = Pattern.compile("MESSAGES (\\d+)");
			for (String line : untagged) {
				Matcher m = p.matcher(line);
				if (line.startsWith("* STATUS") && m.find()) {
					return Integer.parseInt(m.group(1));
				}
			}
			return -1;
		} catch (IOException e) {
			return -1;
		} finally {
			try {
				socket.close();
			} catch (IOException ignore) {
			}
		}
	}

	private static boolean imap(BufferedReader in, Writer out, String command, List<String> untagged) throws IOException {
		String tag = command.substring(0, command.indexOf(' '));
		out.write(command + "\r\n");
		out.flush();
		for (String line = in.readLine(); line != null; line = in.readLine()) {
			if (line.startsWith(tag + " ")) {
				return line.startsWith(tag + " OK");
			}
			if (untagged != null) {
				untagged.add(line);
			}
		}
		return false;
	}

	private static String quote(String s) {
		return "\"" + s.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
	}

	static String md5(String s) {
		try {
			StringBuilder sb = new StringBuilder();
			for (byte b : MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8))) {
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	static String escape(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}

	/** one client connection */
	private final class Session {
		final Socket socket;
		final String id;
		final Set<String> watched = new HashSet<String>();
		/** the mailbox count this client has been told about, -1 before the first look */
		int seen = -1;
		int sequence;
		boolean verified;

		Session(Socket socket, String id) {
			this.socket = socket;
			this.id = id;
		}

		synchronized boolean watches(String address) {
			return verified && watched.contains(address.toLowerCase());
		}

		synchronized void counted(int count) {
			if (seen >= 0 && count > seen) {
				send("<iq type=\"set\" id=\"" + (++sequence) + "\"><push><user>"
						+ escape(setting("mailbox.address")) + "</user></push></iq>");
			}
			seen = count;
		}

		void serve() {
			try {
				DataInputStream in = new DataInputStream(socket.getInputStream());
				long noopEvery = 0;
				while (running) {
					int length;
					try {
						length = in.readInt();
					} catch (java.net.SocketTimeoutException e) {
						send("<iq type=\"set\" id=\"" + nextSequence() + "\"><noop/></iq>");
						continue;
					}
					byte[] data = new byte[length];
					in.readFully(data);
					String xml = new String(data, StandardCharsets.UTF_8).trim();
					if (xml.startsWith("<stream") && !xml.endsWith("/>")) {
						// the header stays open for the whole session: close it to read it
						xml = xml.substring(0, xml.length() - 1) + "/>";
					}
					Element request = DocumentBuilderFactory.newInstance().newDocumentBuilder()
							.parse(new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8))).getDocumentElement();
					String name = request.getTagName();
					if ("stream".equals(name)) {
						send("<stream id=\"" + id + "\" protocol=\"coremail\" ver=\"" + escape(request.getAttribute("ver")) + "\"/>");
						send("<features><auth method=\"PLAIN\"/></features>");
						String noop = request.getAttribute("noopinterval");
						noopEvery = noop.length() > 0 ? Long.parseLong(noop) * 1000 : 0;
					} else if ("auth".equals(name)) {
						send("PLAIN".equalsIgnoreCase(request.getAttribute("method")) ? "<auth result=\"ok\"/>"
								: "<error code=\"400\">unsupported auth method</error>");
					} else if ("verify".equals(name)) {
						verify(child(request, "user"), child(request, "password"));
						if (verified && noopEvery > 0) {
							socket.setSoTimeout((int) noopEvery);
						}
					} else if ("iq".equals(name) && "set".equals(request.getAttribute("type"))
							&& request.getElementsByTagName("relate").getLength() > 0) {
						relate(request);
					} else if ("iq".equals(name) && "ok".equals(request.getAttribute("type"))) {
						// the client's answer to a push or noop
					} else {
						send("<error code=\"400\">unexpected " + escape(name) + "</error>");
					}
				}
			} catch (Exception e) {
				// connection ended
			} finally {
				close();
				synchronized (sessions) {
					sessions.remove(this);
				}
			}
		}

		private synchronized int nextSequence() {
			return ++sequence;
		}

		private void verify(String user, String password) {
			boolean ok = user != null && password != null
					&& user.equalsIgnoreCase(setting("mailbox.user"))
					&& password.equalsIgnoreCase(md5(setting("mailbox.password")));
			if (!ok) {
				send("<error code=\"401\">user or password wrong</error>");
				return;
			}
			int count = PushServer.this.mailboxCount();
			synchronized (this) {
				verified = true;
				watched.add(setting("mailbox.address").toLowerCase());
				seen = count;
			}
			send("<verify result=\"ok\" user=\"" + escape(user) + "\"/>");
		}

		private void relate(Element request) {
			NodeList users = request.getElementsByTagName("user");
			synchronized (this) {
				for (int i = 0; i < users.getLength(); i++) {
					watched.add(users.item(i).getTextContent().trim().toLowerCase());
				}
			}
			send("<iq type=\"ok\" id=\"" + escape(request.getAttribute("id")) + "\"/>");
		}

		private String child(Element e, String name) {
			NodeList l = e.getElementsByTagName(name);
			return l.getLength() > 0 ? l.item(0).getTextContent().trim() : null;
		}

		void send(String xml) {
			byte[] data = xml.getBytes(StandardCharsets.UTF_8);
			try {
				synchronized (socket) {
					OutputStream out = socket.getOutputStream();
					out.write(new byte[] {(byte) (data.length >>> 24), (byte) (data.length >>> 16),
							(byte) (data.length >>> 8), (byte) data.length});
					out.write(data);
					out.flush();
				}
			} catch (IOException e) {
				close();
			}
		}

		void close() {
			try {
				socket.close();
			} catch (IOException ignore) {
			}
		}
	}
}
