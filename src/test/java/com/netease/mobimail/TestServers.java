package com.netease.mobimail;

import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.ServerSetup;
import com.netease.stub.config.ConfigServer;

import jakarta.mail.Flags;
import jakarta.mail.Folder;
import jakarta.mail.Message;
import jakarta.mail.Session;
import jakarta.mail.Store;
import jakarta.mail.internet.MimeMessage;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardOpenOption;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.stream.Stream;

/**
 * The servers the tests talk to, started once per JVM: Debian's Dovecot as IMAP server on
 * 127.0.0.1:3143 (run in the foreground from DIR, whose LIST types Drafts, Sent, Trash and
 * Junk), GreenMail 2.1.2 as SMTP server on 127.0.0.1:3025 (sent mail is read there) and
 * the config-server stand-in of stubs/ on 127.0.0.1:80 (domains 163.com and test.example point at
 * these servers; their CardDAV host is the stand-in, which passes CardDAV on to radicale on
 * 127.0.0.1:5232, see RadicaleServer). Mail addresses of the tests should use one of those
 * domains, e.g. "user@test.example"; users log in with their address.
 */
public final class TestServers {

	public static final String HOST = "127.0.0.1";
	public static final int IMAP_PORT = 3143;
	public static final int SMTP_PORT = 3025;
	/** a domain the config stand-in knows */
	public static final String DOMAIN = "test.example";
	/** the sender of deliver */
	public static final String SENDER = "sender@" + DOMAIN;

	/** System property holding the running GreenMail, shared by every class loader of the JVM */
	private static final String KEY = "mobimail.test.greenmail";
	/**
	 * Dovecot's config, users file, maildirs and run folder: in the system's temp folder, which Dovecot's own
	 * user (dovecot) can enter wherever the checkout lies; JVMs take their turns on it through the lock file.
	 */
	private static final File DIR = new File(System.getProperty("java.io.tmpdir"), "mobimail-dovecot");
	private static final File USERS = new File(DIR, "users");

	private TestServers() {
	}

	/** starts Dovecot, GreenMail and the config stand-in unless they already run in this JVM */
	public static synchronized void start() {
		if (System.getProperties().get(KEY) != null) {
			return;
		}
		long end = waitForPorts();
		startDovecot();
		GreenMail greenMail;
		while (true) {
			greenMail = new GreenMail(new ServerSetup(SMTP_PORT, HOST, ServerSetup.PROTOCOL_SMTP));
			try {
				greenMail.start();
				new ConfigServer(new File(ConfigServer.DEFAULT_SETTINGS)).start();
				break;
			} catch (Exception e) {
				// a JVM that does not take the lock may still hold the ports
				greenMail.stop();
				if (System.currentTimeMillis() > end) {
					throw new IllegalStateException("test servers did not start", e);
				}
				sleep(1000);
			}
		}
		System.getProperties().put(KEY, greenMail);
	}

	/**
	 * The ports are fixed, so test JVMs running at the same time on this machine take turns: a
	 * lock file held until this JVM ends. It names the pid of the Dovecot of the JVM that held it.
	 */
	private static long waitForPorts() {
		long end = System.currentTimeMillis() + 15 * 60 * 1000L;
		try {
			FileChannel channel = FileChannel.open(Paths.get(System.getProperty("java.io.tmpdir"), "mobimail-test-servers.lock"),
					StandardOpenOption.CREATE, StandardOpenOption.READ, StandardOpenOption.WRITE);
			while (channel.tryLock() == null) {
				if (System.currentTimeMillis() > end) {
					throw new IllegalStateException("the test servers' ports stay taken by another JVM");
				}
				sleep(500);
			}
			System.getProperties().put(KEY + ".lock", channel);
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
		return end;
	}

	/**
	 * Runs `dovecot -F` with the config src/test/resources/dovecot.conf in a fresh
	 * DIR; a Dovecot left by a killed JVM is ended first. The shutdown hook ends it
	 * before the JVM lets go of the lock.
	 */
	private static void startDovecot() {
		try {
			FileChannel lock = (FileChannel) System.getProperties().get(KEY + ".lock");
			ByteBuffer old = ByteBuffer.allocate(32);
			lock.read(old, 0);
			String stale = new String(old.array(), 0, old.position(), StandardCharsets.US_ASCII).trim();
			if (!stale.isEmpty()) {
				ProcessHandle.of(Long.parseLong(stale)).filter(h -> h.info().command().orElse("").contains("dovecot"))
						.ifPresent(h -> {
							h.destroy();
							h.onExit().join();
						});
			}
			if (DIR.exists()) {
				delete(DIR);
			}
			File mail = new File(DIR, "mail");
			mail.mkdirs();
			run("chown", "dovecot:dovecot", mail.getPath());
			USERS.createNewFile();
			String conf = new String(Files.readAllBytes(Paths.get("src/test/resources/dovecot.conf")), StandardCharsets.UTF_8);
			File confFile = new File(DIR, "dovecot.conf");
			Files.write(confFile.toPath(), conf.replace("@DIR@", DIR.getPath()).getBytes(StandardCharsets.UTF_8));
			Process p = new ProcessBuilder(new File("/usr/sbin/dovecot").exists() ? "/usr/sbin/dovecot" : "dovecot", "-F", "-c", confFile.getPath()).redirectErrorStream(true)
					.redirectOutput(new File(DIR, "out.log")).start();
			lock.truncate(0);
			lock.write(ByteBuffer.wrap(String.valueOf(p.pid()).getBytes(StandardCharsets.US_ASCII)), 0);
			lock.force(false);
			Runtime.getRuntime().addShutdownHook(new Thread(() -> {
				p.destroy();
				try {
					p.waitFor();
				} catch (InterruptedException ignore) {
				}
			}));
			if (listens(p, IMAP_PORT)) {
				return;
			}
			throw new IllegalStateException("dovecot did not start, see " + DIR + "/out.log and dovecot.log");
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}

	/** true once the process takes connections on the port (ten seconds at most) */
	static boolean listens(Process p, int port) {
		for (int i = 0; i < 100 && p.isAlive(); i++) {
			try (Socket s = new Socket()) {
				s.connect(new InetSocketAddress(HOST, port), 200);
				return true;
			} catch (IOException e) {
				sleep(100);
			}
		}
		return false;
	}

	/** deletes the folder with all it holds */
	static void delete(File dir) throws IOException {
		try (Stream<java.nio.file.Path> all = Files.walk(dir.toPath())) {
			all.sorted(Comparator.reverseOrder()).forEach(f -> f.toFile().delete());
		}
	}

	private static void run(String... command) throws IOException {
		try {
			if (new ProcessBuilder(command).inheritIO().start().waitFor() != 0) {
				throw new IOException(String.join(" ", command) + " failed");
			}
		} catch (InterruptedException e) {
			throw new IOException(e);
		}
	}

	private static void sleep(long ms) {
		try {
			Thread.sleep(ms);
		} catch (InterruptedException e) {
			throw new IllegalStateException(e);
		}
	}

	/** the running GreenMail, the SMTP server whose received messages the tests read (started if needed) */
	public static GreenMail greenMail() {
		start();
		return (GreenMail) System.getProperties().get(KEY);
	}

	/**
	 * Creates (or resets the password of) a mail user whose IMAP/SMTP login is the address: a
	 * line of Dovecot's users file, which Dovecot reads again when it changes, and a GreenMail user.
	 */
	public static synchronized void addUser(String email, String password) {
		greenMail().setUser(email, email, password);
		try {
			Map<String, String> users = users();
			users.put(email, password);
			StringBuilder lines = new StringBuilder();
			for (Map.Entry<String, String> u : users.entrySet()) {
				lines.append(u.getKey()).append(":{PLAIN}").append(u.getValue()).append('\n');
			}
			long before = USERS.lastModified();
			Files.write(USERS.toPath(), lines.toString().getBytes(StandardCharsets.UTF_8));
			// Dovecot looks at the file's time: a change within the same second must show
			USERS.setLastModified(Math.max(System.currentTimeMillis(), before + 1000));
			// and it looks at most once a second: the next look is in the next second
			sleep(1010 - System.currentTimeMillis() % 1000);
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}

	private static Map<String, String> users() throws IOException {
		Map<String, String> users = new LinkedHashMap<String, String>();
		for (String line : Files.readAllLines(USERS.toPath(), StandardCharsets.UTF_8)) {
			int at = line.indexOf(":{PLAIN}");
			users.put(line.substring(0, at), line.substring(at + ":{PLAIN}".length()));
		}
		return users;
	}

	/** an IMAP session with Dovecot as the user */
	private static Store store(String email) throws Exception {
		start();
		Store store = Session.getInstance(new Properties()).getStore("imap");
		store.connect(HOST, IMAP_PORT, email, users().get(email));
		return store;
	}

	/**
	 * IMAP APPEND of an RFC 822 text (read as ISO-8859-1) into the user's folder, made if missing;
	 * a text without a Date header is given the time of the APPEND, as a sending client would.
	 */
	public static void append(String email, String folder, String rawMessage) {
		try (Store store = store(email)) {
			Folder f = store.getFolder(folder);
			if (!f.exists()) {
				f.create(Folder.HOLDS_MESSAGES);
			}
			MimeMessage m = new MimeMessage(null, new ByteArrayInputStream(rawMessage.getBytes(StandardCharsets.ISO_8859_1)));
			if (m.getSentDate() == null) {
				m.setSentDate(new Date());
			}
			f.appendMessages(new Message[] { m });
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	/** deletes the user's folder with its mails, as another client does */
	public static void deleteFolder(String email, String folder) {
		try (Store store = store(email)) {
			store.getFolder(folder).delete(true);
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	/** a plain-text mail "Body of SUBJECT" from SENDER into the user's INBOX */
	public static void deliver(String to, String subject) {
		append(to, "INBOX", "From: " + SENDER + "\r\nTo: " + to + "\r\nSubject: " + subject
				+ "\r\nContent-Type: text/plain; charset=us-ascii\r\n\r\nBody of " + subject + "\r\n");
	}

	/** the subjects of the mails the server holds in the user's folder */
	public static List<String> subjects(String email, String folder) {
		List<String> subjects = new ArrayList<String>();
		try (Store store = store(email)) {
			Folder f = store.getFolder(folder);
			f.open(Folder.READ_ONLY);
			for (Message m : f.getMessages()) {
				subjects.add(m.getSubject());
			}
			f.close(false);
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
		return subjects;
	}

	/** the flags the server holds on the mail of that subject in the user's folder (none if missing) */
	public static Flags flags(String email, String folder, String subject) {
		try (Store store = store(email)) {
			Folder f = store.getFolder(folder);
			f.open(Folder.READ_ONLY);
			for (Message m : f.getMessages()) {
				if (subject.equals(m.getSubject())) {
					return m.getFlags();
				}
			}
			return new Flags();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	/** deletes and expunges every mail in every folder of the user */
	public static void clear(String email) {
		try (Store store = store(email)) {
			for (Folder f : store.getDefaultFolder().list("*")) {
				if ((f.getType() & Folder.HOLDS_MESSAGES) != 0) {
					f.open(Folder.READ_WRITE);
					f.setFlags(f.getMessages(), new Flags(Flags.Flag.DELETED), true);
					f.close(true);
				}
			}
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}
}
