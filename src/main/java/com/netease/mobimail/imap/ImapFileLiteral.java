/*
 * Stores an IMAP literal's bytes in a temporary file in the cache directory at construction, then
 * serves them back either as one Latin-1 string through text() or as a fresh file stream through
 * openStream(). The file is deleted when the object is finalized.
 */
package com.netease.mobimail.imap;

import android.util.Log;

import com.netease.mobimail.data.FileManager;
import com.netease.mobimail.io.ProgressInputStream;
import com.netease.mobimail.mime.MimeUtil;
import com.netease.mobimail.util.CharsetUtils;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class ImapFileLiteral extends ImapLiteral {
	private File tempFile;
	/**
	 * Byte count taken from the stream's getTotal(); text() sizes its buffer from it.
	 */
	private int size;

	public ImapFileLiteral(ProgressInputStream in) throws IOException {
		size = in.getTotal();
		tempFile = File.createTempFile("imap", ".tmp", FileManager.getCacheDir2());
		OutputStream out = new FileOutputStream(tempFile);
		try {
			MimeUtil.copyStream(in, out);
		} finally {
			out.close();
		}
	}
	
	@Override
	protected void finalize() throws Throwable {
		try {
			if (tempFile != null && tempFile.exists()) {
				tempFile.delete();
			}
		} finally {
			super.finalize();
		}
	}
	
	@Override
	public String text() {
		String text;
		try {
			// Unlike openStream, text() allocates the whole size in memory at once.
			byte[] bytes = new byte[size];
			InputStream in = openStream();
			try {
				in.read(bytes, 0, size);
			} finally {
				in.close();
			}
			text = CharsetUtils.bytesToLatin1(bytes);
		} catch (IOException e) {
			e.printStackTrace();
			// Read failures yield null rather than an exception, so callers of text() can receive
			// null here.
			text = null;
		}
		
		return text;
	}

	@Override
	public InputStream openStream() {
		InputStream in;
		try {
			in = new FileInputStream(tempFile);
		} catch  (FileNotFoundException e){
			// A missing file degrades to an empty stream instead of failing; each call opens a new
			// stream, which the caller must close.
			Log.w("ImapTempFileLiteral", "miss the temp file");
			in = new ByteArrayInputStream(new byte[0]);
		}
		return in;
	}
}
