/*
 * Plain or TLS TCP connection implementing Connection. Host, port and SSL mode are set first. open
 * then builds the socket, which is TLS when sslMode is 1 and uses a trust manager from SslHelper
 * for the host. It checks NetworkMonitor, connects with a 15 second timeout and wraps the socket
 * streams in buffers. isConnected, the stream getters and writeLine rely on the fields open fills.
 * close releases those fields and sets them to null.
 */
package com.netease.mobimail.net;

import com.netease.mobimail.exception.MailException;
import com.netease.mobimail.util.NetworkMonitor;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketAddress;
import java.net.SocketException;
import java.security.GeneralSecurityException;
import java.security.SecureRandom;

import javax.net.SocketFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLException;
import javax.net.ssl.TrustManager;

public class SocketConnection implements Connection {
	private Socket socket;
	private String host;
	private int port;
	private int sslMode;
	private InputStream input;
	private OutputStream output;

	@Override
	public Object clone() {
		return copy();
	}

	/**
	 * Copies only host, port and SSL mode; the new instance has no socket or streams and needs its
	 * own open.
	 */
	public Connection copy() {
		SocketConnection clone = new SocketConnection();
		clone.host = this.host;
		clone.port = this.port;
		clone.sslMode = this.sslMode;
		return clone;
	}

	public void setHost(String remote) {
		this.host = remote;
	}

	public String getHost() {
		return this.host;
	}

	public void setPort(int port) {
		this.port = port;
	}

	public void setSslMode(int enable) {
		this.sslMode = enable;
	}

	/**
	 * Only mode 1 selects TLS; any other value, including the default 0, gives a plain socket.
	 */
	public boolean isSsl() {
		return this.sslMode == 1;
	}

	public void setTimeout(int ms) throws SocketException {
		// Needs open to have run first, because socket is null before open and after close.
		this.socket.setSoTimeout(ms);
	}

	public void open() throws MailException, IOException {
		SSLContext sslContext = null;
		try {
			if (isSsl()) {
				sslContext = SSLContext.getInstance("TLS");
				TrustManager[] trustManagers = { SslHelper.createTrustManager(getHost(),
						true) };
				sslContext.init(null, trustManagers, new SecureRandom());
				SocketFactory socketFactory = sslContext.getSocketFactory();
				this.socket = socketFactory.createSocket();
			} else {
				this.socket = new Socket();
			}

			// This check runs after the socket is created but before any connect attempt. Code 4
			// is the same code SmtpClient uses for I/O failures.
			if (!NetworkMonitor.getInstance().isNetworkAvailable()) {
				throw new MailException(4);
			}

			SocketAddress sockaddr = new InetSocketAddress(this.host, this.port);

			// A 15 * 1000 = 15000 ms limit applies to connecting only; read timeouts are set
			// separately through setTimeout.
			this.socket.connect(sockaddr, 15 * 1000);
			this.input = new BufferedInputStream(this.socket.getInputStream(),
					1024);
			this.output = new BufferedOutputStream(
					this.socket.getOutputStream(), 512);
		} catch (SSLException e) {
			e.printStackTrace();
			throw new MailException(24, e.getMessage(), e);
		} catch (GeneralSecurityException e) {
			e.printStackTrace();
			throw new MailException(25, e.getMessage(), e);
		}
	}

	public boolean isConnected() {
		return (this.input != null) && (this.output != null)
				&& (this.socket != null) && (this.socket.isConnected())
				&& (!this.socket.isClosed());
	}

	public void close() {
		try {
			if (this.input != null)
				this.input.close();
		} catch (IOException ignored) {
		}
		try {
			if (this.output != null)
				this.output.close();
		} catch (IOException ignored) {
		}
		try {
			if (this.socket != null)
				this.socket.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		// With these fields null, isConnected returns false and a later open starts from scratch.
		this.input = null;
		this.output = null;
		this.socket = null;
	}

	public InputStream getInputStream() {
		return this.input;
	}

	public OutputStream getOutputStream() {
		return this.output;
	}

	public void writeLine(String line) throws IOException {
		// getBytes uses the platform default charset. Bytes 13 and 10 are CR and LF, and the flush
		// is needed because output is buffered.
		this.output.write(line.getBytes());
		this.output.write(13);
		this.output.write(10);
		this.output.flush();
	}
}
