/*
 * Stand-in for the XML tree library's XmlException (com.xmltree.core.dom): a checked error for
 * a document the parser cannot turn into a tree (no usable parser, no root element).
 */
package com.xmltree.core.dom;

public class XmlException extends Exception {

	public XmlException(String message, Throwable cause) {
		super(message, cause);
	}
}
