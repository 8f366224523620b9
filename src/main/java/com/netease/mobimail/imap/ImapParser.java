/*
 * Turns bytes from an IMAP server into ImapResponse trees, one response line per readResponse
 * call. parseResponse splits off the tag or the '+'/'*' prefix and the first atom. It then either
 * reads a status response's optional bracketed code and trailing text, or recurses through
 * parseList and parseValue. Those dispatch on the next character to quoted strings, parenthesised
 * or bracketed lists, {n} literals and atoms. Both scratch buffers are shared by every call, so
 * one parser serves one stream at a time.
 */
package com.netease.mobimail.imap;

import android.util.Log;

import com.netease.mobimail.exception.MailException;
import com.netease.mobimail.io.PeekInputStream;
import com.netease.mobimail.io.ProgressInputStream;
import com.netease.mobimail.io.ProgressListener;
import com.netease.mobimail.f.xml.BaseTokenReader;
import com.netease.mobimail.util.CharsetUtils;

import java.io.IOException;
import java.io.InputStream;

import org.apache.http.util.ByteArrayBuffer;

public class ImapParser extends BaseTokenReader {
	/**
	 * Reusable scratch buffers, cleared with setLength(0) at the start of readUntil and parseAtom.
	 */
	private ByteArrayBuffer stringBuffer = new ByteArrayBuffer(32);
	private ByteArrayBuffer atomBuffer = new ByteArrayBuffer(32);
	/**
	 * Handed to every literal's ProgressInputStream; it is null until setListener is called.
	 */
	private ProgressListener listener;

	public ImapParser(InputStream in) {
		super(new PeekInputStream(in));
	}
	
	public ImapResponse readResponse() throws MailException, IOException {
		ImapResponse response;
		try {
			response = parseResponse();
		} catch (RuntimeException e) {
			logException(e);
			
			// Any parse failure closes the stream before rethrowing, so no half-read response
			// stays on it.
			input.close();
			throw e;
		} catch (IOException e) {
			logException(e);
			
			input.close();
			throw e;
		}
		// A response whose first element matches BYE ends the session: the stream is closed and
		// MailException(6) is thrown instead of returning the response.
		if (response.matchesAt(0, "BYE")) {
			input.close();
			throw new MailException(6);
		}
		return response;
	}
	
	public ImapResponse parseResponse() throws MailException, IOException {
		int ch = peek();
		String tag;
		ImapResponse response;
		
		// Continuation request: "+ Ready" becomes an untagged continuation response holding the
		// single string "Ready".
		if (ch == '+') {
			read();
			expect(' ');
			response = new ImapResponse(null, true);
			String str = readLine();
			response.add(new ImapString(str));
		} else {
			if (ch == '*') {
				read();
				expect(' ');
				tag = null;
			} else {
				// Tagged reply: "a1 OK done" gives tag "a1"; readUntil consumes the space that
				// ends the tag.
				tag = readUntil(' ');
			}
			response = new ImapResponse(tag, false);
			ImapElement elm = parseAtom();
			response.add(elm);
			
			ch = peek();
			if (ch == ' ') {
				read();
				
				// For OK, NO, BAD, PREAUTH and BYE the rest of the line is plain text, so "* OK
				// [UIDNEXT 5] ready" adds the list [UIDNEXT, 5] and then the string "ready". Other
				// responses, such as "* 3 FETCH (...)", are parsed as a value list.
				if (response.isStatusResponse()) {
					ch = peek();
					if (ch == '[') {
						ImapList list = parseDelimited('[', ']');
						response.add(list);
						
						ch = peek();
						if (ch == ' ') {
							read();
						}
					}
					String str = readLine();
					if (str != null && str.length() > 0) {
						elm = new ImapString(str);
						response.add(elm);
					}
				} else {
					// End char 0 is not expected in a response line, so the list normally runs
					// until parseValue returns null at CR or LF.
					parseList(response, (char)0);
				}
			} else {
				// A bare keyword line such as "* SEARCH" must end with CRLF right after the atom.
				expect('\r');
				expect('\n');
			}
		}
		return response;
	}

	private ImapElement parseValue() throws MailException, IOException {
		ImapElement value = null;
		int ch = peek();
		switch (ch) {
		// The opening quote is consumed here and readUntil drops the closing one and the backslash
		// escapes, so a quoted "NIL" stays a string rather than becoming NIL.
		case '"':
			read();
			String str = readUntil('"');
			value = new ImapString(str);
			break;
		
		case '(':
			value = parseDelimited('(', ')');
			break;
		
		case '[':
			value = parseDelimited('[', ']');
			break;
			
		case '{':
			value = parseLiteral();
			break;
			
		// A line end yields null, which parseList treats as the end of the list.
		case '\n':
			read();
			break;
			
		case '\r':
			read();
			expect('\n');
			break;
			
		default:
			value = parseAtom();
			break;
		}
		return value;
	}
	
	private void parseList(ImapList list, char end) throws MailException, IOException {
		while (true) {
			skipSpaces();
			int ch = peek();
			if (ch == end) {
				break;
			}
			ImapElement value = parseValue();
			if (null != value) {
				list.add(value);
			} else {
				break;
			}
		}
	}
	
	private void skipSpaces() throws IOException {
		skipChar(' ');
	}
	
	private ImapList parseDelimited(char start, char end) throws MailException, IOException {
		ImapList list = new ImapList();
		expect(start);
		parseList(list, end);
		expect(end);
		return list;
	}
	
	private ImapLiteral parseLiteral() throws MailException, IOException {
		ImapLiteral value;
		
		expect('{');

		try {
			String str = readUntil('}');
			int size = Integer.parseInt(str);
			// Negative and non-numeric counts, such as {-1} or {x}, both become MailException(5).
			if (size < 0) {
				throw new MailException(5);
			}
			expect('\r');
			expect('\n');
			
			// The literal's bytes start right after the CRLF; the wrapper receives the announced
			// size and the progress listener.
			ProgressInputStream in = new ProgressInputStream(input, size, listener);
			// Literals under 2 << 20 = 2,097,152 bytes are kept in memory; larger ones go to a
			// temporary file.
			if (size < (2 << 20)) { // parse in memory
				value = new ImapMemoryLiteral(in);
			} else { // parse in temporary file
				value = new ImapFileLiteral(in);
			}
			return value;
		} catch (NumberFormatException e) {
			throw new MailException(5);
		}
	}
	
	private ImapLiteral parseAtom() throws IOException {
		atomBuffer.setLength(0);
		
		while (true) {
			int ch = peek();
			if (isAtomDelimiter(ch)) {
				break;
			}
			
			// A '[' is read through to ']' as part of the atom, so BODY[HEADER.FIELDS (FROM)]
			// stays one atom even though '(' and space would otherwise end it. readUntil keeps the
			// '[' but drops the ']', which is then added back.
			if (ch != '[') {
				ch = read();
				atomBuffer.append((char)ch);
			} else {
				String str = readUntil(']');
				byte[] bytes = CharsetUtils.latin1ToBytes(str);
				atomBuffer.append(bytes, 0, bytes.length);
				atomBuffer.append(']');
			}
		}

		String str = CharsetUtils.bytesToLatin1(atomBuffer.toByteArray());
		// NIL in any letter case maps to the shared ImapLiteral.NIL instance.
		return (str.equalsIgnoreCase("NIL") ? ImapLiteral.NIL : new ImapString(str));
	}
	
	private boolean isAtomDelimiter(int ch) {
		// Control characters 0x00-0x1f include CR and LF, so an atom always stops at the end of a
		// line.
		return (ch == ' ' || ch == '{' || (ch >= 0 && ch <= 0x1f) ||
				ch == '(' || ch == ')' || ch == '%' || ch == ']' ||
				ch == '\"' || ch == 0x7f);
	}
	
	private void logException(Exception e) {
		Log.w("ImapParser" ,"exception detected: " + e.getMessage());
	}
	
	public String readUntil(char end) throws IOException {
		stringBuffer.setLength(0);
		int ch = read();
		boolean lastSlash = false;

		// Backslash escapes apply only when reading up to a double quote: a backslash is dropped
		// and the character after it kept, so the input a\"b" yields a"b and \\ yields one
		// backslash. The end character is consumed but not returned.
		while (ch != end || (lastSlash && end == '"')) {
			if (ch == '\\' && end == '"') {
				lastSlash = !lastSlash;
			} else {
				lastSlash = false;
			}
			
			if (!lastSlash) {
				stringBuffer.append((char)ch);
			}
			ch = read();
		}
		
		String str = CharsetUtils.bytesToLatin1(stringBuffer.toByteArray());
		return str;
	}

	private String readLine() throws IOException {
		// Reads up to CR, then requires LF, and returns the line without its CRLF.
		String str = readUntil('\r');
		expect('\n');
		return str;
	}
	
	public void setListener(ProgressListener listener) {
		this.listener = listener;
	}
}
