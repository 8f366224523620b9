/*
 * Parses a message's header fields with mime4j and lets HeaderHandler fill the headers map and
 * extraHeaders list that the getters read. parse runs the stream through a MimeStreamParser whose
 * content handler is the single HeaderHandler bound to this instance. Neither collection is
 * cleared, so a second parse adds to or overwrites the earlier results. Parse failures come out as
 * an undeclared MailException with code 11.
 */
package com.netease.mobimail.mime;

import com.netease.mobimail.exception.MailException;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.james.mime4j.MimeException;
import org.apache.james.mime4j.parser.MimeStreamParser;
import org.apache.james.mime4j.stream.MimeConfig;

public class MimeParser {

    static private final MimeConfig config;
    static {
        // Each limit is set to -1 so that long lines, many headers or long headers do not make
        // mime4j reject the message.
        config = MimeConfig.custom()
                .setMaxLineLen(-1)
                .setMaxHeaderCount(-1)
                .setMaxHeaderLen(-1).build();
    }

	HashMap headers = new HashMap();
	List extraHeaders = new ArrayList();

    private final HeaderHandler handler = new HeaderHandler(this);

    public void parse(InputStream messageStream) {

        MimeStreamParser parser = new MimeStreamParser(config);
        parser.setContentHandler(handler);
        try {
            parser.parse(messageStream);
        }
        catch (MimeException e) {
            // sneakyThrow lets the checked MailException escape even though parse declares none.
            // Callers can only see it by catching Exception or Throwable.
            throw sneakyThrow(new MailException(11));
        }
        catch (IOException e) {
            throw sneakyThrow(new MailException(11));
        }
    }

    public Object getHeader(String name) {
        // HeaderHandler stores keys upper-cased, so this lookup ignores case.
        return headers.get(name.toUpperCase());
    }
    
    public String getHeaderText(String name) {
    	Object value = getHeader(name);
    	return (value != null) ? value.toString() : null;
	}

    public List getExtraHeaders() {
        // Returns the live list, not a copy.
        return extraHeaders;
    }

    // Throws a checked exception without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
