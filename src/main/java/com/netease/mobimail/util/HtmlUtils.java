/*
 * Converts between plain text and HTML and manages an editor region at the top of message HTML.
 * composeEditorHtml wraps new HTML in the editor tags ahead of the old message. For plain text, it
 * converts the text with textToHtml and places it through insertIntoHtml. splitEditorHtml
 * separates a tagged region back out. Old HTML larger than MAX_CONTENT_SIZE bytes is spliced by
 * string search instead of being parsed by Jsoup.
 */
package com.netease.mobimail.util;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.parser.Tag;

public final class HtmlUtils {
	public static String join(final List parts, final char delimiter) {
		final StringBuilder builder = new StringBuilder();
		boolean first = true;
		// The cast is unchecked: any element that is not a String throws ClassCastException during
		// iteration.
		for (final String each : (List<String>) parts) {
			if (first) {
				first = false;
			} else {
				builder.append(delimiter);
			}
			builder.append(each);
		}
		return builder.toString();
	}
	
	public static String htmlToText(final String str) {
		Document doc = Jsoup.parse(str);
		return doc.text();
	}
	
	public static String textToHtml(final String text) {
		boolean spacesOK = false;
		StringBuilder buffer = new StringBuilder();
		for (char c : text.toCharArray()) {
			// Runs of spaces alternate between a literal space and &nbsp;, so "a   b" with three
			// spaces becomes "a &nbsp; b"; any other character, tab included, restarts the
			// alternation.
			if (c == ' ') {
				if (spacesOK) {
					buffer.append("&nbsp;");
					spacesOK = false;
					continue;
				}
				spacesOK = true;
			} else {
				spacesOK = false;
			}
			switch (c) {
			case '\t':
				buffer.append("&nbsp; &nbsp; &nbsp;");
				break;
			case '&':
				buffer.append("&amp;");
				break;
			case '<':
				buffer.append("&lt;");
				break;
			case '>':
				buffer.append("&gt;");
				break;
			case '"':
				buffer.append("&quot;");
				break;
			case '\n':
				buffer.append("<br>");
				break;
			default:
				buffer.append(c);
				break;
			}
		}
		String res = buffer.toString();
		// Links are wrapped after escaping, and the pattern excludes '<' and '>', so a URL match
		// stops before an inserted <br>.
		res = URL_PATTERN.matcher(res).replaceAll("<a href=\"$1\">$1</a>");
		return res;
	}
	
	private static final Pattern URL_PATTERN = Pattern
			.compile("(?i)\\b((?:https?://|www\\d{0,3}[.]|[a-z0-9.\\-]+[.][a-z]{2,4}/)"
					+ "(?:[^\\s()<>]+|\\(([^\\s()<>]+|(\\([^\\s()<>]+\\)))*\\))+(?:\\(([^\\s()<>]+|(\\([^\\s()<>]+\\)))*\\)|[^\\s"
					+ "`!()\\[\\]{};:'\".,<>?«»“”‘’]))");
	
	private static final String NETEASE_EDITOR_TAG = "<netease-editor>";
	private static final String NETEASE_EDITOR_ENDTAG = "</netease-editor>";
	private static final int MAX_CONTENT_SIZE = 50 * 1024;
	
	public static String composeEditorHtml(final String oldHtml, 
			final String newContent, final boolean isHtml) {
		if (isHtml) {
			if (null != oldHtml) {
				return NETEASE_EDITOR_TAG + newContent + NETEASE_EDITOR_ENDTAG + oldHtml;
			} else {
				return NETEASE_EDITOR_TAG + newContent + NETEASE_EDITOR_ENDTAG;
			}
		} else {
			return insertIntoHtml(oldHtml, textToHtml(newContent));
		}
	}
	
	public static String[] splitEditorHtml(final String editorHtml) {
		String[] result = new String[2];
		// With no end tag, result[0] stays null and the whole input becomes result[1].
		if (-1 == editorHtml.indexOf(NETEASE_EDITOR_ENDTAG)) {
			result[1] = editorHtml;
		} else {
			// split takes a regex, but the tag strings hold no special characters; a limit of 2
			// splits only at the first end tag.
			String[] parts = editorHtml.split(NETEASE_EDITOR_ENDTAG, 2);
			result[1] = parts[1];
			if (null != parts[0]) {
				if (parts[0].contains(NETEASE_EDITOR_TAG)) {
					parts = parts[0].split(NETEASE_EDITOR_TAG, 2);
					result[0] = parts[1];
				} else {
					result[0] = parts[0];
				}
			}
		}
		return result;
	}
	
	public static String insertIntoHtml(final String oldHtml, final String content) {
		String result;
		final Tag div = Tag.valueOf("DIV");
		final Element editorDiv = new Element(div, "");
		// Size is measured in default-charset bytes. Above 50 KB the content goes right after the
		// '>' of the first body or html start tag, or in front of everything when neither is
		// found.
		if (null != oldHtml && oldHtml.getBytes().length > MAX_CONTENT_SIZE) {
			editorDiv.html(content);
			final int insertPos = findBodyEnd(oldHtml);
			if (insertPos != -1) {
				// editorDiv.html() returns the div's inner HTML, so this path splices the
				// Jsoup-normalized content without the div itself.
				result = oldHtml.substring(0, insertPos + 1) + editorDiv.html()
						+ oldHtml.substring(insertPos + 1);
			} else {
				result = editorDiv.html() + oldHtml;
			}
		} else {
			final Document doc = (null != oldHtml ? Jsoup.parse(oldHtml) 
					: Jsoup.parse("<html><body></body></html>"));
    		if (doc != null) {
    			final List<Element> children = new ArrayList<Element>();
    			editorDiv.html(content);
    			children.add(editorDiv);
    			Element startElement = null;
    			if (doc.body() != null) {
    				startElement = doc.body();
    			} else {
    				startElement = doc.child(0);
    			}
    			if (startElement != null) {
    				// Index 0 puts the editor div first in body, ahead of the existing message.
    				startElement.insertChildren(0, children);
    			}
    			return doc.html();
    		}
    		result = content;
		}
		return result;
	}
	
	private static int findBodyEnd(final String html) {
		// Only these exact spellings are searched, body before html. The method skips the five
		// characters after '<' and returns the index of the next '>', or -1; for "<html><body>" it
		// returns 11.
		int pos = html.indexOf("<BODY");
		if (-1 == pos) {
			pos = html.indexOf("<body");
		}
		if (-1 == pos) {
			pos = html.indexOf("<HTML");
		}
		if (-1 == pos) {
			pos = html.indexOf("<html");
		}
		if (-1 != pos) {
			pos += 5;
			pos = html.indexOf(">", pos);
		}
		return pos;
	}

	public static String mailtoLink(final String email, final String rawText) {
		// Neither argument is escaped: rawText becomes the mailto target and email the visible
		// link text.
		return "<a href=\"mailto:" + rawText + "\">" + email + "</a>";
	}
	
}
