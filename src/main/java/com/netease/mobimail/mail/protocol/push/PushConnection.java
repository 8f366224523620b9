/*
 * Manages the socket to the push server and its message framing. connect opens the socket lazily
 * and attaches a PushResponseReader to it. send writes one message as a four-byte big-endian
 * length followed by the UTF-8 text, and sendAndRead or readResponse take the next framed reply
 * from that reader. Any I/O failure closes the connection through wrapException and surfaces as
 * MailException(4).
 */
package com.netease.mobimail.mail.protocol.push;

import android.content.Context;

import com.netease.mobimail.R;
import com.netease.mobimail.exception.MailException;
import com.netease.mobimail.net.Connection;
import com.netease.mobimail.net.SocketConnection;
import com.netease.mobimail.util.MailUtils;

import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;

public class PushConnection {
	/**
	 * Set to null by disconnect and never recreated, so after disconnect every connect or send
	 * throws MailException(4).
	 */
	private Connection session;
	/**
	 * Recreated on each successful open; readResponse needs connect to have run first, directly or
	 * through send.
	 */
	private PushResponseReader responseReader;
	
	/**
	 * A plain socket to the push server named by the settings push_host and push_port
	 * (res/values/xml.xml).
	 */
	public PushConnection() {
		Context context = MailUtils.getContext();
		session = new SocketConnection();
		session.setHost(context.getString(R.string.push_host));
		session.setPort(context.getResources().getInteger(R.integer.push_port));
	}
	
	public synchronized void connect() throws MailException {
		if (null != session) {
			if (!session.isConnected()) {
				try {
					session.open();
					// The timeout is 3 * 60 * 1000 = 180,000 ms, which is three minutes.
					session.setTimeout(3 * 60 * 1000);
					responseReader = new PushResponseReader(session.getInputStream());
				} catch (IOException e) {
					e.printStackTrace();
					throw wrapException(e);
				} 
			}
		} else {
			throw new MailException(4);
		}
	}
	
	public synchronized void disconnect() {
		if (null != session) {
			session.close();
			session = null;
		}
	}
	
	public void send(String xmlText) throws MailException {
		connect();
		
		byte[] utf8 = null;
		try {
			utf8 = xmlText.getBytes("UTF-8");
		} catch (UnsupportedEncodingException e) {
			// Falls back to the platform default charset if UTF-8 is reported unsupported.
			utf8 = xmlText.getBytes();
		}
		
		int length = utf8.length;
		byte[] data = new byte[4];
		// The length prefix is big-endian, matching PushResponseReader.readLength: a 300-byte
		// message is prefixed with 00 00 01 2C.
		data[0] = (byte)((length & 0xff000000) >> 24);
		data[1] = (byte)((length & 0x00ff0000) >> 16);
		data[2] = (byte)((length & 0x0000ff00) >> 8);
		data[3] = (byte)(length & 0x000000ff);
		
		OutputStream out = session.getOutputStream();
		try {
			out.write(data);
			out.write(utf8);
			out.flush();
		} catch (IOException e) {
			e.printStackTrace();
			throw wrapException(e);
		}
	}
	
	private MailException wrapException(IOException e) {
		// Disconnecting first means any later connect fails fast with MailException(4).
		disconnect();
		return new MailException(4, e.getMessage(), e);
	}
	
	public PushResponse sendAndRead(String xmlText) throws MailException {
		send(xmlText);
		
		try {
			return responseReader.readResponse();
		} catch (IOException e) {
			throw wrapException(e);
		}
	}
	
	public PushResponse readResponse() throws MailException {
		try {
			return responseReader.readResponse();
		} catch (IOException e) {
			e.printStackTrace();
			throw wrapException(e);
		}
	}
}
