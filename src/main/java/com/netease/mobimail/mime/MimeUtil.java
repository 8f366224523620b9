/*
 * Parses and formats mail addresses, folds, decodes and strips header text, parses a legacy date
 * form, and builds an outgoing MIME message. buildMimeMessage drives the build: it picks a memory
 * or temp-file LineWriter by total attachment size and writes the top-level headers. It then
 * writes a multipart/alternative body with a plain and an HTML part, wrapped in multipart/mixed
 * with one base64 part per attachment or inline item when the counted size is non-zero. Every
 * header line passes through writeHeader and foldHeader, and every body part through writePart.
 * Boundary names come from a static counter that buildMimeMessage resets, and the date formats are
 * shared static instances.
 */
package com.netease.mobimail.mime;

import android.annotation.SuppressLint;
import android.text.TextUtils;
import android.text.util.Rfc822Token;
import android.text.util.Rfc822Tokenizer;
import android.util.Log;

import com.netease.mobimail.model.Account;
import com.netease.mobimail.model.MailAddress;
import com.netease.mobimail.model.MessagePart;
import com.netease.mobimail.model.MessageWrapper;
import com.netease.mobimail.exception.MailException;
import com.netease.mobimail.util.AttachmentUtils;
import com.netease.mobimail.util.LineWriter;
import com.netease.mobimail.util.MemoryBuffer;
import com.netease.mobimail.util.TempFileBuffer;

import java.io.ByteArrayInputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.james.mime4j.codec.Base64InputStream;
import org.apache.james.mime4j.codec.Base64OutputStream;
import org.apache.james.mime4j.codec.DecodeMonitor;
import org.apache.james.mime4j.codec.DecoderUtil;
import org.apache.james.mime4j.codec.EncoderUtil;
import org.apache.james.mime4j.codec.QuotedPrintableInputStream;

public final class MimeUtil {

	/**
	 * Matches CR, LF and tab; stripLineBreaks deletes these characters rather than turning them
	 * into spaces.
	 */
	private static final Pattern lineBreakPattern = Pattern.compile("\r|\n|\t");

    private static final SimpleDateFormat rfc822DateFormat = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss Z", Locale.US);
    /**
     * Numbers the boundaries within one built message. It is reset to 0 at the start of
     * buildMimeMessage, so boundaries differ within a message but repeat across messages.
     */
    private static int boundaryCounter = 0;

    /**
     * Accepts strings such as "05-Mar-2012 10:20:30 GMT" and captures the month word between the
     * first two hyphens.
     */
    private static final Pattern dateLinePattern = Pattern.compile("\\d+-(\\w+)-.+");
    private static final String[] monthNames = {"Jan", "Feb", "Mar", "Apr", "May", "Jun",
                                                "Jul", "Aug", "Sep", "Oct", "Nov", "Dec"};
    /**
     * Used only after parseDate has replaced the month word with its number, which is why the
     * month field is numeric.
     */
    private static final SimpleDateFormat legacyDateFormat = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss z");

	
	/**
	 * Tokenizes with Android's Rfc822Tokenizer and keeps only tokens whose address passes
	 * isValidAddress. An empty display name becomes null, and encoded words in the name are
	 * decoded only when decode is true. Returns null for null or empty input, but an empty list
	 * when no token survives.
	 */
	public static List parseAddresses(String addresslist, boolean decode) {
		 if (addresslist == null || addresslist.length() == 0) {
			 return null;
		 }
		 Rfc822Token[] tokens = Rfc822Tokenizer.tokenize(addresslist);
		 List addresses = new ArrayList();
		 for (int i = 0; i < tokens.length; i++) {
			 String address = tokens[i].getAddress();
			 if (TextUtils.isEmpty(address) || !isValidAddress(address)) {
				 continue;
			 }
			 String name = tokens[i].getName();
			 if (TextUtils.isEmpty(name)) {
				 name = null;
			 }
			 else if (decode) {
				 name = MimeUtil.decodeText(name);
			 }
			 addresses.add(new MailAddress(name, address));
		 }
		 return addresses;
	}
	/**
	 * Same as parseAddresses without decoding display names.
	 */
	public static List parseAddressList(String addresslist) {
		return parseAddresses(addresslist, false);
	}

	// Requires a single '@' not at the start and a dot-separated domain after it
	static boolean isValidAddress(String address) {

		int len = address.length();
		int at = address.indexOf('@');

		if (!(at > 0 
		&&    at == address.lastIndexOf('@')
		&&    at + 1 < address.indexOf('.', at + 1)
		&&    address.indexOf('.', at + 1) 
		        <= address.lastIndexOf('.')
		&&    address.lastIndexOf('.') < len - 1)) 
		{
			return false;
		}
		return true;
	}

	public static String encodeText(String text) {
		// Null is treated as empty text. mime4j's encodeIfNecessary returns text unchanged when no
		// encoded words are needed.
		if (text == null) {
			text = "";
		}
		return EncoderUtil.encodeIfNecessary(text, EncoderUtil.Usage.TEXT_TOKEN, 0);
	}
	
	// Breaks a header value at whitespace so that lines stay within 76 characters
	public static String foldHeader(String value, int initIndex) {
		if (value == null || value.length() == 0) {
			return "";
		}
		
		String result;
		final int lineWidth = 76;
		final int lastIndex = value.length();
		// initIndex is the width already used on the first line, such as the "Subject: " prefix,
		// so a value that fits together with that prefix is returned unchanged.
		if (initIndex + lastIndex <= lineWidth) {
			result = value;
		} else {
			final StringBuilder sb = new StringBuilder();
			// Starting at -initIndex makes the first line's budget include the prefix, and
			// Math.max(0, start) keeps the substring from beginning before index 0.
			int start = -initIndex;
			int end = findFoldPoint(value, 0);
			int tail = start;
			// Each pass looks ahead to the next whitespace. If the text from the line start to
			// there exceeds 76, the line is cut before the current whitespace, which then opens
			// the next line as the folding space. With initIndex 0, spaces at 40 and 80 and length
			// 100: 80 > 76 cuts after 40 characters, then 100 - 40 = 60 fits. A run longer than 76
			// with no whitespace is never split.
			while (end != lastIndex) {
				int next = findFoldPoint(value, end + 1);
				if (next - start > lineWidth) {
					sb.append(value.substring(Math.max(0, start), end));
					sb.append("\r\n");
					tail = end;
				}
				start = tail;
				end = next;
			}
			sb.append(value.substring(Math.max(0, start)));
			result = sb.toString();
		}
		return result;
	}
	
    /**
     * Returns the index of the first space or tab at or after initIndex, or the string length if
     * there is none; that length is what ends the fold loop.
     */
    private static int findFoldPoint(String addr, int initIndex) {
		for (int index = initIndex, n = addr.length(); index < n; ++index) {
			final char ch = addr.charAt(index);
			if (ch == ' ' || ch == '\t') { 
				return index;
			}
		}
		return addr.length();
	}
    
	public static String stripLineBreaks(String value) {

		if (value == null) {
			return null;
		}
        Matcher regexMatcher = lineBreakPattern.matcher(value);
        // The original instance is returned when no CR, LF or tab is present, so no new string is
        // built.
        if (regexMatcher.find()) {
            regexMatcher.reset();
            return regexMatcher.replaceAll("");
        }
        else {
            return value;
        }
	}

	public static void copyStream(InputStream is, OutputStream os)
			throws IOException {

		// Allocates a 1 MiB buffer on each call and flushes after every chunk. Neither stream is
		// closed here.
		final byte b[] = new byte[1048576];
		int n;
		while ((n = is.read(b)) != -1) {
			os.write(b, 0, n);
			os.flush();
		}
	}

	public static String decodeText(String text) {

		return (text != null) ? DecoderUtil.decodeEncodedWords(text, DecodeMonitor.SILENT) : null;
	}
	
	public static String decodeHeaderValue(String value) {
	    
	    // Removing line breaks and tabs first joins folded header lines before their encoded words
	    // are decoded.
	    return decodeText(MimeUtil.stripLineBreaks(value));
	}
	
	@SuppressLint("NewApi")
	public static InputStream wrapDecoder(InputStream is, String enc) {

		// Only quoted-printable and base64, in any letter case, get a decoder; null or any other
		// encoding returns the stream as given.
		if (enc != null) {
			if ("quoted-printable".equalsIgnoreCase(enc)) {
				is = new QuotedPrintableInputStream(is);
			}
			else if ("base64".equalsIgnoreCase(enc)) {
				is = new Base64InputStream(is);
			}
		}
		return is;
	}

	public static String formatAddress(MailAddress addresses) {
		// Produces "name <address>" when there is a name, or the bare address otherwise; null
		// input gives null.
		if (addresses == null) {
			return null;
		}
		if (addresses.getName() != null) {
			// Only the display name goes through encodeAddressDisplayName. The address is written as is inside angle
			// brackets.
			return EncoderUtil.encodeAddressDisplayName(addresses.getName()) +
					" <" + addresses.getMailAddress() + ">";
		}
		return addresses.getMailAddress();
	}

	public static String formatAddressList(List addresses) {
		// Returns null for a null or empty list so that writeHeaders can skip the header;
		// otherwise joins the formatted addresses with ", ".
		if (addresses == null || addresses.size() <= 0) {
			return null;
		}
		final StringBuilder sb = new StringBuilder();
		sb.append(formatAddress((MailAddress) addresses.get(0)));
		for (int i = 1; i < addresses.size(); i++) {
			sb.append(", ");
			sb.append(formatAddress((MailAddress)addresses.get(i)));
		}
		return sb.toString();
	}

    public static LineWriter buildMimeMessage(Account account, MessageWrapper message)
        throws MailException {

        // After the reset, the mixed wrapper gets __MESSAGE_BODY_PART__0 and the alternative body
        // gets 1 when attachments are counted; otherwise the alternative body gets 0.
        boundaryCounter = 0;

        LineWriter content;
        int attchSize = estimateAttachmentSize(message);
        try {
        // When the counted attachment bytes reach 1048576, the message is buffered in a temp file
        // instead of memory. The count uses declared part sizes, not the larger base64 size.
        if (attchSize < 1024 * 1024) {
            content = new MemoryBuffer();
        }
        else {
            content = new TempFileBuffer();
        }

        writeHeaders(account, message, content);
        // A total of zero, which includes the case where no part is an attachment or inline, makes
        // the alternative body the whole top-level content with no mixed wrapper.
        if (attchSize == 0) {
            writeAlternativeBody(message, content);
        }
        else {

            String boundary = newBoundary();

            String header = String.format("%s; %s=\"%s\"",
                "multipart/mixed", "boundary", boundary);
            // This Content-Type line ends the top-level headers. The blank line and the first
            // boundary follow, and then the alternative body as the first mixed part.
            writeHeader("Content-Type", header, content);
            content.writeLine("");
            content.writeLine("--" + boundary);
            writeAlternativeBody(message, content);

            for (MessagePart localPart : (List<MessagePart>) message.getLabels()) {
                boolean isAttachment = localPart.isAttachment();
                boolean isInline = localPart.isInline();
                if (isAttachment || isInline) {
                    content.writeLine("");
                    content.writeLine("--" + boundary);

                    // The MIME type is taken from the local file's name, while the name and
                    // filename parameters use the part's own names, encoded when needed.
                    String mimeType = AttachmentUtils.getMimeType(localPart.getLocalFileName());
                    header = String.format("%s; name=\"%s\"",
                        mimeType, encodeText(localPart.getName()));
                    String disposition = isAttachment ? "attachment" : "inline";
                    String disposition2 = String.format("%s; filename=\"%s\"",
                        disposition, encodeText(localPart.getFileName()));
                    String contentId = null;
                    if (isInline) {
                        // Only inline parts get a Content-ID, which is their content id in angle
                        // brackets.
                        contentId = String.format("<%s>", localPart.getContentId());
                    }

                    InputStream inputStream;
                    try {
                     	inputStream = new FileInputStream(localPart.getLocalFileName());
                    }
                    catch (FileNotFoundException e) {
						// A missing local file stops the build with code 30. This MailException is
						// not an IOException, so the outer catch does not turn it into code 20.
						throw new MailException(30, e.getMessage(), e);
                    }
                    try {
                        writePart(inputStream, content, header, disposition2, contentId);
                    }
                    finally {
                        // The file stream is closed even when writing the part fails.
                        inputStream.close();
                    }
                }
            }
            content.writeLine("--" + boundary
            	+ "--");
        }

        }
        catch (IOException e) {
            // Any other I/O failure during writing becomes code 20, with the original exception
            // kept as the cause.
            throw new MailException(20, e.getMessage(), e);
        }

        return content;
    }

    private static String newBoundary() {

        return "__MESSAGE_BODY_PART__"
            + boundaryCounter++;
    }

    private static void writeHeaders(Account account, MessageWrapper message, LineWriter content)
    	throws IOException {
        
        String subject = encodeText(message.getUid());
        writeHeader("Subject", subject, content);

        MailAddress sender = message.getSender();
        writeHeader("From", formatAddress(message.getSender()), content);

        // Sender is added only when the account's from address differs, ignoring case, from the
        // sender's mailbox. When account is non-null, message.getSender() must be non-null.
        if (account != null) {
            String senderFormatted = account.getFromAddress();
            if (!senderFormatted.equalsIgnoreCase(sender.getMailAddress())) {
                writeHeader("Sender", senderFormatted, content);
            }
        }
        
        String bcc = formatAddressList(message.getBccAddresses());
        if (bcc != null) {
			writeHeader("Cc", bcc, content);
		}

        String to = formatAddressList(message.getToAddresses());
        if (to != null) {
			writeHeader("To", to, content);
		}

        String cc = formatAddressList(message.getCcAddresses());
        if (cc != null) {
            writeHeader("Bcc", cc, content);
        }
        String replyTo = formatAddress(message.getReplyTo());
        if (replyTo != null) {
			writeHeader("Reply-To", replyTo, content);
		}

        // The date is taken at build time and formatted in the US-locale RFC 822 pattern with a
        // numeric zone offset.
        String date = rfc822DateFormat.format(new Date());
        writeHeader("Date", date, content);
        writeHeader("MIME-Version", "1.0", content);

        int p = message.getPriority();
        String priority = String.valueOf(p);
        writeHeader("X-Priority", priority, content);
        
        String tos = message.getTo();
        if (tos != null)
        	writeHeader("References", tos, content);
        
        String ids = message.getCc();
        if (ids != null) {
	        writeHeader("In-Reply-To", ids, content);
		}
        
        List list = message.getHeaders();
        // Each entry is written as a complete header line and folded with initIndex 0, because
        // nothing precedes it on the line.
        for (int i = 0, n = list.size(); i < n; ++i) {
        	String unit = (String) list.get(i);
        	content.writeLine(foldHeader(unit, 0));
        }
	}

    private static void writeHeader(String key, String value, LineWriter content)
        throws IOException {

        // The offset of the key length plus 2 covers the "Key: " prefix, so folding measures the
        // whole line.
        content.writeLine(key + ": "
            + foldHeader(value, key.length() + 2));
    }

    private static void writeAlternativeBody(MessageWrapper message, LineWriter content)
        throws IOException {
        
        // Draws its own boundary, which differs from the enclosing mixed boundary within the same
        // message.
        String boundary = newBoundary();

        String header = "multipart/alternative; boundary=\"" + boundary + "\"";
        writeHeader("Content-Type", header, content);
        content.writeLine("");

        InputStream plainStream = new ByteArrayInputStream(message.getAccountEmail().getBytes());
        content.writeLine("--" + boundary);
        String header2 = "text/plain; charset=UTF-8";
        // Both alternative parts are base64 encoded and have no disposition or content id.
        writePart(plainStream, content, header2, null, null);

        InputStream htmlStream = new ByteArrayInputStream(message.getAccountId().getBytes());
        content.writeLine("--" + boundary);
        String header3 = "text/html; charset=UTF-8";
        writePart(htmlStream, content, header3, null, null);

        // Closing delimiter of the alternative multipart; it must come after both parts.
        content.writeLine("--" + boundary
            + "--");
    }
    
    private static void writePart(InputStream inputStream, LineWriter content,
        String contentType, String disposition, String contentId)
        	throws IOException {
    	
        writeHeader("Content-Type", contentType, content);
        writeHeader("Content-Transfer-Encoding",
            "base64", content);
        if (disposition != null) {
            writeHeader("Content-Disposition", disposition, content);
        }
        if (contentId != null) {
            writeHeader("Content-ID", contentId, content);
        }
        content.writeLine("");
        // Closing the encoder writes out the final partial group and its padding, so the close
        // must come before the trailing blank line that separates this part from the next
        // boundary.
        Base64OutputStream encoder = new Base64OutputStream(content.getOutputStream());
        copyStream(inputStream, encoder);
        encoder.close();
        content.writeLine("");
    }

    private static int estimateAttachmentSize(MessageWrapper message) {
        
        // Counts the declared sizes of attachment and inline parts only. The sum decides both the
        // buffer type and whether a mixed wrapper is written.
        int sum = 0;
        for (MessagePart localPart : (List<MessagePart>) message.getLabels()) {
            if (localPart.isAttachment() || localPart.isInline()) {
                int nn = localPart.getSize().intValue();
                sum += nn;
            }
        }
        return sum;
    }
    
    public static Date parseDate(String dateString) {
        // dateString must be non-null because it is trimmed first.
        dateString = dateString.trim();

        Matcher matcher = dateLinePattern.matcher(dateString);
        if (matcher.matches()) {
            // For "05-Mar-2012 10:20:30 GMT", Mar is index 2, so it is replaced with "3", giving
            // "05-3-2012 10:20:30 GMT" for legacyDateFormat.
            int month = indexOfMonth(matcher.group(1));
            if (month != -1) {
                dateString = dateString.replace(monthNames[month], String.valueOf(month + 1));
                try {
                    return legacyDateFormat.parse(dateString);
                }
                catch (ParseException e) {
                    Log.w("MimeUtil", "parse date error, the date string is " + dateString);
                }
            }
        }
        // A string that does not match, has an unknown month word or fails to parse yields the
        // current time rather than an error; a parse failure is only logged.
        return new Date();
    }

    private static int indexOfMonth(String monthString) {

        int month = -1;
        for (int i = 0, n = monthNames.length; i < n; ++i) {
            // Month words must match exactly, including case; -1 means there was no match.
            if (monthNames[i].equals(monthString)) {
                month = i;
                break;
            }
        }
        return month;
    }
}
