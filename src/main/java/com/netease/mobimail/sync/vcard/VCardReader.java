/*
 * Reads one vCard from a byte stream, one property line at a time. readCard calls readName, then
 * readValue for the parameter part, then readFolded for the value; it splits off any group prefix
 * and stops after the END property. read counts each byte it consumes in position. hasMoreInput
 * compares position with the length given to the constructor, which limits how far readFolded
 * looks for continuation lines. Reading past the end of the stream throws the exception from
 * endOfStreamException, rethrown unchecked.
 */
package com.netease.mobimail.sync.vcard;

import com.netease.mobimail.f.xml.BaseTokenReader;
import com.netease.mobimail.io.PeekInputStream;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;

import org.apache.http.util.ByteArrayBuffer;

public class VCardReader extends BaseTokenReader {

	private static final List standardNames = new StandardPropertyNames();
	private static List foldingChars = new FoldingCharacters();
	
	/**
	 * Scratch buffer shared by readName, readValue and readUntil. Each resets it and copies it
	 * into a new String before returning, so their results do not share storage.
	 */
	private ByteArrayBuffer buffer = new ByteArrayBuffer(32);
	
	/**
	 * limit is the byte length passed to the constructor, and position goes up by one for each
	 * byte returned by this class's read.
	 */
	private int limit = 0;
	private int position = 0;
	
	public VCardReader(InputStream inStream, int length) {
		super(new PeekInputStream(inStream));
		limit = length;
	}

	public VCard readCard() throws IOException {
		VCard card = new VCard();
		for (;;) {
			String name = readName();
			String value = null;
			
			// "group.NAME" carries an optional group prefix
			if (name.contains(".")) {
				// Only the first '.' splits, so a.b.NAME gives group a and name b.NAME.
				String[] names = name.split("\\.", 2);
				value = names[0];
				name = names[1];
			}
			
			// readValue runs before createProperty, which reads the rest of the line as the value;
			// both read from the same stream position.
			VCardProperty property = createProperty(value, name, readValue());
			
			card.addProperty(property);
			if (property.isEnd()) {
				break;
			}
		}
		return card;
	}

	private String readName() throws IOException {
		buffer.setLength(0);
		// Stops before ';' or ':' and leaves the delimiter in the stream for readValue, which
		// tells the two cases apart.
		for (int nextChar = peek(); nextChar != ';' 
				&& nextChar != ':'; nextChar = peek()) {
			buffer.append(read());
		}
		return new String(buffer.toByteArray());
	}
	
	// reads the parameter part up to the ':' that is not inside double quotes
	private String readValue() throws IOException {
		buffer.setLength(0);
		// A ':' right after the name means there are no parameters, and null is returned.
		// Otherwise the ';' is consumed and the parameters run to the first ':' outside double
		// quotes, so TYPE="a:b":x gives TYPE="a:b". CRLF or LF, plus any spaces or tabs after it,
		// are dropped as folding.
		int flag = read();
		if (flag != ':') {
			boolean flag1 = false;
			for (flag = read(); flag != ':' || flag1; flag = read()) {
				if (flag == '\r') {
					expect('\n');
					skipListedChars(foldingChars);
				} else if (flag == '\n') {
					skipListedChars(foldingChars);
				} else {
					if (flag == '"') {
						if (!flag1) {
							flag1 = true;
						} else {
							flag1 = false;
						}
					}
					buffer.append((char) flag);
				}
			}
			return new String(buffer.toByteArray());
		} else {
			return null;
		}
	}

	private VCardProperty createProperty(String group, String name, String value) throws IOException {
		String folded = readFolded();
		return new VCardSimpleProperty(group, name, value, folded);
	}

	@Override
	protected int read() {
		// Turns end of input into the endOfStreamException result instead of returning -1, and
		// counts each byte in position. The catch lets the checked IOException from input.read
		// escape this method, which declares none.
		int flag = 0;
		try {
			
			flag =  input.read();
			if (flag == -1) {
				throw endOfStreamException();
			}
			position = position + 1;
			return flag;
		} catch (Throwable t) {
			throw VCardReader.<RuntimeException>rethrowUnchecked(t);
		}
	}
	
	/**
	 * Collects bytes up to the first paramChar that is not preceded by an unpaired backslash. The
	 * delimiter is consumed but not included, and backslashes stay in the result for
	 * VCardParameterUtils to handle. With paramChar '\n', a lone CR is dropped without expecting
	 * an LF after it, so a CRLF line ending returns the text before the CR.
	 */
	public String readUntil(char paramChar) throws IOException {
		this.buffer.setLength(0);
		int i = read();
		boolean quoted = false;
		while (true) {
			if ((i == paramChar) && (quoted == false)) {
				String str = new String(this.buffer.toByteArray());
				return str;
			}
			if (i == '\r') {
				if (paramChar != '\n')
					expect('\n');
				skipListedChars(foldingChars);
			} else if (i == '\n') {
				skipListedChars(foldingChars);
			} else {
				if (i == '\\') {
					if (quoted == false)
						quoted = true;
					else
						quoted = false;
				} else {
					quoted = false;
				}
				this.buffer.append((char) i);
			}
			i = read();
		}
		
	}

	// a line starting with a space or tab continues the previous one
	public String readFolded() throws IOException {
		// Recurses once for each continuation line and joins the pieces with the leading space or
		// tab removed, so "Ann\r\n Lee" gives "AnnLee". Once position reaches limit, no peek is
		// attempted.
		String folded = readUntil('\n');
		if (hasMoreInput()) {
			int nextCh = peek();
			if (foldingChars.contains((char) nextCh)) {
				skipListedChars(foldingChars);
				folded += readFolded();
			}
		}
		return folded;
	}
	
	protected boolean hasMoreInput() {
		// True while fewer than limit bytes have been read. A limit of 0 makes it false from the
		// start, so no continuation lines are joined.
		return position < limit;
	}

	// propagates any throwable without declaring it
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException rethrowUnchecked(Throwable thrown) throws T {
		// The cast to T is erased at run time, so the original Throwable is thrown unchanged. The
		// RuntimeException return type only lets callers write throw in front of the call.
		throw (T) thrown;
	}

}
