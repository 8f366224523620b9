/*
 * LineWriter backed by a temp file in FileManager.getCacheDir2(). An output stream and an input
 * stream are opened on the file at construction. openStream returns that same input stream on
 * every call, so reading resumes where the last read stopped.
 */
package com.netease.mobimail.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import com.netease.mobimail.exception.MailException;
import com.netease.mobimail.data.FileManager;

public class TempFileBuffer extends LineWriter {
	private File file;
	private OutputStream output;
	private InputStream input;

	public TempFileBuffer() throws MailException {
		try {
			file = File.createTempFile("buffer", ".tmp", FileManager.getCacheDir2());
			output = new FileOutputStream(file);
			input = new FileInputStream(file);
		} catch (IOException e) {
			throw new MailException(17);
		}
	}

	@Override
	public InputStream openStream() {
		return input;
	}

	@Override
	public void write(String line) throws IOException {
		output.write(line.getBytes());
		// Flushing after each write makes the bytes visible to the input stream and to length().
		output.flush();
	}

	@Override
	public void writeLine(String line) throws IOException {
		write(line + "\r\n");
	}

	@Override
	protected void finalize() throws Throwable {
		try {
			// Closes both streams and deletes the file once the buffer is garbage-collected.
			output.close();
			input.close();
			if (file.exists()) {
				file.delete();
			}
		} finally {
			super.finalize();
		}
	}

	@Override
	public long length() {
		return null != file ? file.length() : 0;
	}
}
