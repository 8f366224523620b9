/*
 * Contract for a line-oriented network link: callers set host, port and SSL mode, call open, then
 * exchange bytes through the two streams or writeLine, and finally close.
 */
package com.netease.mobimail.net;

import com.netease.mobimail.exception.MailException;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.SocketException;

public interface Connection {
	public void setHost(String host);

	public void setPort(int port);

	public void setSslMode(int mode);

	public void open() throws MailException, IOException;

	public void writeLine(String line) throws IOException;

	public void setTimeout(int timeout) throws SocketException;

	public boolean isConnected();

	public void close();

	public InputStream getInputStream();

	public OutputStream getOutputStream();
}
