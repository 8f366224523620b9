package com.netease.mobimail;

import com.icegreen.greenmail.user.GreenMailUser;
import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.GreenMailUtil;
import com.icegreen.greenmail.util.ServerSetup;
import com.netease.stub.config.ConfigServer;

import java.io.File;
import java.io.IOException;
import java.nio.channels.FileChannel;
import java.nio.file.Paths;
import java.nio.file.StandardOpenOption;

/**
 * The servers the tests talk to, started once per JVM: GreenMail 2.1.2 (IMAP 127.0.0.1:3143,
 * SMTP 127.0.0.1:3025, passwords checked) and the config-server stand-in of stubs/ on
 * 127.0.0.1:80 (domains 163.com and test.example point at GreenMail; their CardDAV host is the
 * stand-in, which passes CardDAV on to radicale on 127.0.0.1:5232, see RadicaleServer).
 * Mail addresses of the tests should use one of those domains, e.g. "user@test.example".
 */
public final class TestServers {

	public static final String HOST = "127.0.0.1";
	public static final int IMAP_PORT = 3143;
	public static final int SMTP_PORT = 3025;
	/** a domain the config stand-in knows */
	public static final String DOMAIN = "test.example";

	/** System property holding the running GreenMail, shared by every class loader of the JVM */
	private static final String KEY = "mobimail.test.greenmail";

	private TestServers() {
	}

	/** starts GreenMail and the config stand-in unless they already run in this JVM */
	public static synchronized void start() {
		if (System.getProperties().get(KEY) != null) {
			return;
		}
		long end = waitForPorts();
		GreenMail greenMail;
		while (true) {
			greenMail = new GreenMail(new ServerSetup[] {
					new ServerSetup(IMAP_PORT, HOST, ServerSetup.PROTOCOL_IMAP),
					new ServerSetup(SMTP_PORT, HOST, ServerSetup.PROTOCOL_SMTP) });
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
	 * lock file held until this JVM ends.
	 */
	private static long waitForPorts() {
		long end = System.currentTimeMillis() + 15 * 60 * 1000L;
		try {
			FileChannel channel = FileChannel.open(Paths.get(System.getProperty("java.io.tmpdir"), "mobimail-test-servers.lock"),
					StandardOpenOption.CREATE, StandardOpenOption.WRITE);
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

	private static void sleep(long ms) {
		try {
			Thread.sleep(ms);
		} catch (InterruptedException e) {
			throw new IllegalStateException(e);
		}
	}

	/** the running GreenMail (started if needed) */
	public static GreenMail greenMail() {
		start();
		return (GreenMail) System.getProperties().get(KEY);
	}

	/** creates (or resets the password of) a mail user whose IMAP/SMTP login is the address */
	public static GreenMailUser addUser(String email, String password) {
		return greenMail().setUser(email, email, password);
	}

	/** puts a plain-text mail "Body of <subject>" from sender@test.example into the user's INBOX */
	public static void deliver(String to, String subject) {
		GreenMailUtil.sendTextEmail(to, "sender@" + DOMAIN, subject, "Body of " + subject,
				greenMail().getSmtp().getServerSetup());
	}
}
