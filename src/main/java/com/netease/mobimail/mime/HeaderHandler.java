/*
 * Receives each header field that mime4j reports while parsing and records it in the owning
 * MimeParser's collections. Fields whose name starts with "X-" (a case-sensitive check), other
 * than X-Priority, go to extraHeaders as "Name:value" text. All other fields go into the headers
 * map under the upper-cased name: Subject is decoded, Date is turned into a Date, and X-Priority
 * is trimmed.
 */
package com.netease.mobimail.mime;

import org.apache.james.mime4j.codec.DecodeMonitor;
import org.apache.james.mime4j.dom.field.DateTimeField;
import org.apache.james.mime4j.field.DateTimeFieldImpl;
import org.apache.james.mime4j.parser.AbstractContentHandler;
import org.apache.james.mime4j.stream.Field;

class HeaderHandler extends AbstractContentHandler {

    final MimeParser parser;

    HeaderHandler(MimeParser parser) {
        this.parser = parser;
    }

    @Override
    public void field(Field field) {
        String name = field.getName();
        String valueText = field.getBody();
        if (name == null || valueText == null) {
            return;
        }
        name = name.trim();
        valueText = valueText.trim();
        if (name.startsWith("X-") && !name.equalsIgnoreCase("X-Priority")) {
            this.parser.extraHeaders.add(name + ":" + valueText);
        }
        else {
            Object value = valueText;
            if (name.equalsIgnoreCase("Subject")) {
                value = MimeUtil.decodeHeaderValue(valueText);
            }
            else if (name.equalsIgnoreCase("Date")) {
                value = ((DateTimeField) DateTimeFieldImpl.PARSER.parse(field, DecodeMonitor.SILENT)).getDate();
            }
            else if (name.equalsIgnoreCase("X-Priority")) {
                // Keeps only the text before the first space, so "3 (Normal)" becomes "3".
                int i = value.toString().indexOf(' ');
                if (i != -1) {
                    value = value.toString().substring(0, i);
                }
            }
            // Keys are upper-cased, so a later field with the same name in any letter case
            // overwrites the earlier value.
            this.parser.headers.put(name.toUpperCase(), value);
        }
        
    }
}
