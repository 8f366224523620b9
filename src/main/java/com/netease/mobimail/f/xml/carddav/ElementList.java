/*
 * Turns a DAV multistatus element into one DavResponse per child element, kept in document order.
 * getFirst returns the first response, or null when there were no children.
 */
package com.netease.mobimail.f.xml.carddav;

import com.a.xmltree.XmlElement;
import com.netease.mobimail.exception.MailException;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class ElementList extends HeaderReply {
	
	protected List elements = new ArrayList();

	public List getElements() {
		return elements;
	}

	/**
	 * Parsed responses are appended to the list, not swapped in, so calling this twice collects
	 * the responses from both roots. The loop itself does not check the children's tag names.
	 */
	public void parseFrom(XmlElement root) throws MailException {
		String rootName = root.getName();
		XmlHelper.expectName(XmlNames.DAV_MULTISTATUS.getTagName(), rootName);
		
		List list = root.getChildren();
		if (list != null && list.size() > 0) {
			for (Iterator iter = list.iterator(); iter.hasNext(); ) {
				XmlElement responseEle = (XmlElement) iter.next();
				DavResponse element = new DavResponse();
				element.parse(responseEle);
				elements.add(element);
			}
		}
	}
	
	public DavResponse getFirst(){
		return elements.size()>0 ? (DavResponse)elements.get(0) : null;
	}
}
