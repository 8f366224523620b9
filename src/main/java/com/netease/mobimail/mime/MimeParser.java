package com.netease.mobimail.mime;

import com.netease.mobimail.exception.MailException;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.a.a.a.a_2;
import org.a.a.a.f.l;

public class MimeParser {

    /**
     * Shared by every parser instance, so it is configured once, when the class loads.
     */
    static private final l config;
    static {
        config = new l();
        config.b(-1);
        config.c(-1);
        config.a(-1);
    }

	/**
	 * Keys are upper-cased header names, so lookups through getHeader ignore case.
	 */
	HashMap headers = new HashMap();
	List extraHeaders = new ArrayList();

    private final HeaderHandler handler = new HeaderHandler(this);

    /**
     * Both parse and I/O failures surface as MailException code 11, thrown without being declared.
     */
    public void parse(InputStream messageStream) {

        org.a.a.a.e.c parser = new org.a.a.a.e.c(config);
        parser.a(handler);
        try {
            parser.a(messageStream);
        }
        catch (a_2 e) {
            throw sneakyThrow(new MailException(11));
        }
        catch (IOException e) {
            throw sneakyThrow(new MailException(11));
        }
    }

    /**
     * The name must not be null. It is upper-cased to match how HeaderHandler stores keys.
     */
    public Object getHeader(String name) {
        return headers.get(name.toUpperCase());
    }
    
    public String getHeaderText(String name) {
    	Object value = getHeader(name);
    	return (value != null) ? value.toString() : null;
	}

    /**
     * Returns the live list, filled by HeaderHandler during parse.
     */
    public List getExtraHeaders() {
        return extraHeaders;
    }

    // Throws a checked exception without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
