/*
 * Feeds canned IMAP server text to ImapParser and reads it back one response per readResponse
 * call. The responses cover a FETCH with a byte literal and nested lists, a tagged OK with a
 * bracketed code, LIST lines with quoted escapes and NIL, and a BYE that must raise MailException.
 */
package com.netease.mobimail.imap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.netease.mobimail.exception.MailException;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ImapParserTest {

	private static ImapParser parser(String text) {
		// ISO-8859-1 maps each char to one byte, so a string's length equals the byte count that
		// an IMAP literal announces.
		return new ImapParser(new ByteArrayInputStream(text.getBytes(StandardCharsets.ISO_8859_1)));
	}

	@Test
	public void readsFetchWithLiteralAndNestedLists() throws Exception {
		String header = "Subject: hi\r\nFrom: a@b.example\r\n\r\n";
		// The header is 34 chars (13 + 19 + 2), so the wire text carries {34}, then CRLF, then
		// exactly those 34 bytes.
		ImapParser p = parser("* 12 FETCH (UID 7 FLAGS (\\Seen \\Flagged) BODY[HEADER] {" + header.length()
				+ "}\r\n" + header + " INTERNALDATE \"05-Mar-2012 10:00:00 +0000\")\r\n"
				+ "3 OK [READ-WRITE] FETCH done\r\n");
		final List<Integer> progress = new ArrayList<Integer>();
		// The listener records each reported done count while the literal is read.
		p.setListener((done, total) -> progress.add(done));

		ImapResponse fetch = p.readResponse();
		assertTrue(fetch.isUntaggedMatch(1, "FETCH"));
		// Atom 0 is the message number, atom 1 the word FETCH, and element 2 the data list.
		assertEquals(12L, fetch.getAtom(0).getNumber().longValue());
		ImapList data = fetch.getList(2);
		assertEquals(7L, data.findAtom("UID").getNumber().longValue());
		ImapList flags = data.findList("FLAGS");
		assertEquals(2, flags.size());
		// The lookup uses upper case while the server sent \Flagged, so atom matching ignores
		// case.
		assertTrue(flags.containsAtom("\\FLAGGED"));
		assertEquals(header, data.findAtom("BODY[HEADER]").text());
		assertEquals("05-Mar-2012 10:00:00 +0000", data.findAtom("INTERNALDATE").text());
		// The last progress value must be the full literal length, 34.
		assertEquals(Integer.valueOf(header.length()), progress.get(progress.size() - 1));

		ImapResponse done = p.readResponse();
		assertTrue(done.hasTag());
		assertTrue(done.isOk());
		// The bracketed code comes back as a list at index 1 and the remaining text as atom 2.
		assertTrue(done.getList(1).containsAtom("READ-WRITE"));
		assertEquals("FETCH done", done.getAtom(2).text());
	}

	@Test
	public void readsListWithQuotedEscapesAndNil() throws Exception {
		ImapParser p = parser("* LIST (\\HasNoChildren \\Trash) \"/\" \"a \\\"q\\\" &Ti1lhw-\"\r\n"
				+ "* LIST (\\Noselect) NIL \"\"\r\n");
		ImapResponse r = p.readResponse();
		assertTrue(r.isUntaggedMatch(0, "LIST"));
		assertTrue(r.getList(1).containsAtom("\\TRASH"));
		assertEquals("/", r.getAtom(2).text());
		// Escaped quotes are unescaped, but the modified UTF-7 name is returned as is, undecoded.
		assertEquals("a \"q\" &Ti1lhw-", r.getAtom(3).text());

		r = p.readResponse();
		// A NIL delimiter reads as an empty atom, and untagged lines report no tag.
		assertTrue(r.getAtom(2).isEmpty());
		assertFalse(r.hasTag());
	}

	@Test
	public void byeClosesWithError6() throws Exception {
		// A BYE is raised as MailException with code 6 instead of being returned as a response.
		try {
			parser("* BYE server shutting down\r\n").readResponse();
			fail();
		} catch (MailException e) {
			assertEquals(6, e.getErrorCode());
		}
	}
}
