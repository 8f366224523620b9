/*
 * Talks to a CardDAV server over HTTP: it discovers the address book, lists etags, fetches vCards
 * in bulk, and uploads or deletes single contacts, converting between vCard properties and
 * ContactCard fields. Every request goes through sendRequest, which adds the Basic auth header,
 * runs the request through HttpUtil and passes the response to DavResponseParser. Discovery chains
 * discoverPrincipal, isCardDavServer, discoverHomeSet and findAddressBookHref. discoverHomeSet
 * also sets basePath, which the contact methods prefix to relative file names and strip from
 * returned hrefs, so it or setBasePath must run before them. Each XML-building method clears the
 * shared requestProps list first.
 */
package com.netease.mobimail.f.xml.carddav;

import android.text.TextUtils;
import android.util.Log;

import com.netease.mobimail.exception.MailException;
import com.netease.mobimail.model.Account;
import com.netease.mobimail.model.ContactCard;
import com.netease.mobimail.json.model.field.PersonName;
import com.netease.mobimail.json.model.field.PostalAddress;
import com.netease.mobimail.json.model.field.SingleValue;
import com.netease.mobimail.json.model.field.StringListValue;
import com.netease.mobimail.json.model.field.TypedValue;
import com.netease.mobimail.sync.vcard.VCard;
import com.netease.mobimail.sync.vcard.VCardParameterUtils;
import com.netease.mobimail.sync.vcard.VCardProperty;
import com.netease.mobimail.sync.vcard.VCardReader;
import com.netease.mobimail.sync.vcard.VCardSimpleProperty;
import com.netease.mobimail.http.HttpUtil;
import com.netease.mobimail.util.CryptoUtils;
import com.netease.mobimail.util.HtmlUtils;
import com.a.xmltree.XmlElement;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.message.BasicHeader;
import org.xbill.DNS.Lookup;
import org.xbill.DNS.Record;
import org.xbill.DNS.SRVRecord;

public class CardDavClient {

	/**
	 * Property names that parseContact never keeps as raw notes.
	 */
	private static final List reservedNames = new ReservedNameList();

	private String host;

	private String scheme;

	/**
	 * Basic auth header added to every request; it stays null if encoding failed, and requests
	 * then go out without it.
	 */
	private Header authHeader;

	/**
	 * Namespace prefixes collected while building an XML body; each request method clears it
	 * before building, and all calls on one client share it.
	 */
	private List requestProps = new ArrayList();

	/**
	 * Server path of the address book home set. Contact file names are kept relative to it, so
	 * basePath "/ab/" with href "/ab/x.vcf" gives "x.vcf".
	 */
	private String basePath = "";

	/**
	 * Package-visible so DepthHeaders can add it to its header list.
	 */
	Header xmlContentType = new BasicHeader("Content-Type", "text/xml");

	/**
	 * The Basic credentials are address:alias, base64-encoded. An empty host is filled from the
	 * domain's CardDAV SRV record, and the account flag picks https or http for getBaseUrl.
	 */
	public CardDavClient(Account account, String host) {

		String userName = account.getAddress();
		String password = account.getAlias();

		String authInfo = userName + ":" + password;
		try {
			authInfo = CryptoUtils.base64Encode(authInfo);
			authHeader = new BasicHeader("Authorization", "Basic " + authInfo);
		} catch (MailException e) {
			Log.w("CardDavConnection", "base64 encode failed");
		}

		this.host = host;

		if (TextUtils.isEmpty(this.host)) {
			lookupSrvHost(account);
		}

		if (account.isSignatureEnabled()) {
			scheme = "https://";
		} else {
			scheme = "http://";
		}
	}

	public DavReply sendXml(String requestUrl, String method, List headers,
			XmlElement xmlBody) throws MailException {
		String body = xmlBody.toString();

		return sendRequest(requestUrl, method, headers, body);
	}

	/**
	 * authHeader is appended to the caller's own list, so a list reused across calls gains one
	 * copy per call. DavResponseParser picks the reply type by method.
	 */
	public DavReply sendRequest(String requestUrl, String method, List headers,
			String body) throws MailException {

		if (authHeader != null) {
			if (headers == null) {
				headers = new ArrayList();
			}

			headers.add(authHeader);
		}

		Header[] headersArray = new Header[headers.size()];
		headers.toArray(headersArray);

		HttpResponse response = HttpUtil.executeRequest(requestUrl,
				headersArray, method, body);

		DavResponseParser parser = new DavResponseParser(response, method);
		DavReply reply = parser.parse();

		return reply;
	}

	/**
	 * The cast holds because DavResponseParser returns an ElementList for PROPFIND.
	 */
	public ElementList propfind(String requestUrl, int depth, XmlElement xmlBody)
			throws MailException {
		ElementList rt = (ElementList) sendXml(requestUrl, "PROPFIND",
				new DepthHeaders(this, depth), xmlBody);
		return rt;
	}

	/**
	 * Fetches getetag and address-data for the given relative hrefs with a single REPORT. Entries
	 * without an etag or vCard text are skipped, unreadable vCards are logged and skipped, and a
	 * failed request is logged, so the result may be partial or empty but never throws.
	 */
	public List multigetContacts(String requestUrl, List hrefList) {
		List cards = new ArrayList();

		PropertyQuery request = new PropertyQuery();
		for (Iterator i = hrefList.iterator(); i.hasNext();) {
			request.addHref(basePath + (String) i.next());
		}

		request.addToCollection(XmlNames.DAV_GETETAG, null);
		request.addToCollection(XmlNames.CARDDAV_ADDRESS_DATA, null);

		requestProps.clear();
		List headers = new ArrayList();
		headers.add(xmlContentType);

		try {
			ElementList response = (ElementList) sendXml(requestUrl, "REPORT",
					headers, request.buildElement(requestProps));
			List elements = response.getElements();
			for (Iterator i = elements.iterator(); i.hasNext();) {
				DavResponse davResponse = (DavResponse) i.next();

				try {
					XmlElement e = findProp(davResponse,
							XmlNames.DAV_GETETAG.getQualifiedName());
					if (e == null || TextUtils.isEmpty(e.getText())) {
						continue;
					}
					String etag = e.getText();

					e = findProp(davResponse,
							XmlNames.CARDDAV_ADDRESS_DATA.getQualifiedName());
					if (e == null) {
						continue;
					}
					String vcard = e.getText();
					if (TextUtils.isEmpty(vcard)) {
						continue;
					}
					// Makes the last vCard line end with CRLF like the others before VCardReader
					// reads it.
					if (!vcard.endsWith("\r\n")) {
						vcard = vcard + "\r\n";
					}

					byte[] data = vcard.getBytes();
					VCard vc = new VCardReader(new ByteArrayInputStream(data),
							data.length).readCard();
					ContactCard card = parseContact(vc);
					// The etag is kept in the card's full-name field; putContact sends it back as
					// If-Match.
					card.setFullName(etag);
					// Stores the href relative to basePath.
					card.setVcfFileName(davResponse.getHref().substring(
							basePath.length()));
					card.setVersion(1);

					cards.add(card);
				} catch (IOException e) {
					Log.w("CardDavConnection",
							"do report failed: " + e.getMessage());
				}
			}
		} catch (MailException e2) {
			Log.w("CardDavConnection", "do report failed: " + e2.getMessage());
		}

		return cards;
	}

	/**
	 * With a stored etag the PUT is conditional on it through If-Match; without one,
	 * If-None-Match: * only lets it create a new resource. A returned ETag header replaces the
	 * stored value. Errors are only logged.
	 */
	public void putContact(ContactCard card) {

		try {
			List headers = new ArrayList();
			headers.add(new BasicHeader("Content-Type",
					"text/vcard; charset=UTF-8"));
			if (!TextUtils.isEmpty(card.getFullName())) {
				headers.add(new BasicHeader("If-Match", card.getFullName()));
			} else {
				headers.add(new BasicHeader("If-None-Match", "*"));
			}

			VCard vc = toVCard(card);
			HeaderReply reply = (HeaderReply) sendRequest(
					resolvePath(basePath + card.getVcfFileName()), "PUT",
					headers, vc.toString());
			Header rev = reply.getHeader("ETAG");
			if (rev != null) {
				card.setFullName(rev.getValue());
			}
			card.setVersion(1);
		} catch (MailException e) {
			Log.w("CardDavConnection", "do put failed: " + e.getMessage());
		}
	}

	/**
	 * objUrl is relative to basePath; failures are only logged.
	 */
	public void deleteContact(String objUrl) {

		try {
			sendRequest(resolvePath(basePath + objUrl), "DELETE", null, null);
		} catch (MailException e2) {
			Log.w("CardDavConnection", "do delete failed: " + e2.getMessage());
		}
	}

	/**
	 * Dispatches each property by case-insensitive name to a ContactCard field, and toVCard writes
	 * each field back under the same name. Other properties, except BEGIN and END, are kept whole
	 * as note strings so they survive a round trip. A null vCard gives null.
	 */
	public ContactCard parseContact(VCard vCard) {
		ContactCard card = null;
		if (vCard != null) {
			card = new ContactCard();

			List properties = vCard.getProperties();
			for (Iterator i = properties.iterator(); i.hasNext();) {
				VCardProperty p = (VCardProperty) i.next();
				String name = p.getName();

				if ("FN".equalsIgnoreCase(name)) {
					card.setFormattedName((SingleValue) fillField(
							new SingleValue(), p));
				} else if ("CID".equalsIgnoreCase(name)) {
					card.setOrganizationField((SingleValue) fillField(
							new SingleValue(), p));
				} else if ("UID".equalsIgnoreCase(name)) {
					card.setVcardEntry((SingleValue) fillField(
							new SingleValue(), p));
				} else if ("REV".equalsIgnoreCase(name)) {
					card.setUrlField((SingleValue) fillField(new SingleValue(),
							p));
				} else if ("VERSION".equalsIgnoreCase(name)) {
					card.setNoteField((SingleValue) fillField(
							new SingleValue(), p));
				} else if ("EMAIL".equalsIgnoreCase(name)
						|| "TEL".equalsIgnoreCase(name)) {
					SingleValue mail = (SingleValue) fillField(
							new SingleValue(), p);

					if ("TEL".equalsIgnoreCase(name)) {
						card.addEmail(mail);
					} else {

						card.addPhone(mail);
					}
				} else if ("N".equalsIgnoreCase(name)) {
					PersonName field = new PersonName();
					fillField(field, p);
					card.setAddressField(field);
				} else if ("ADR".equalsIgnoreCase(name)) {
					PostalAddress field = new PostalAddress();
					fillField(field, p);
					card.addPhoto(field);
				} else if ("BDAY".equalsIgnoreCase(name)) {
					SingleValue field = new SingleValue();
					fillField(field, p);
					card.setTitleField(field);
				} else if ("TITLE".equalsIgnoreCase(name)) {
					SingleValue field = new SingleValue();
					fillField(field, p);
					card.setNicknameField(field);
				} else if ("ORG".equalsIgnoreCase(name)) {
					StringListValue field = new StringListValue();
					fillField(field, p);
					card.setPhotoLabel(field);
				} else if ("X-ADDRESSBOOKSERVER-MEMBER"
						.equalsIgnoreCase(name)) {
					TypedValue field = new SingleValue();
					field = fillField(field, p);

					Object val = field.asValue();
					if (val != null) {
						String str = (String) val;
						// Strips the 9-character "urn:uuid:" prefix case-insensitively, so
						// "urn:uuid:1234" becomes "1234"; toVCard adds it back.
						if (str.toLowerCase().startsWith("urn:uuid:")) {
							field.setValue(((String) val).substring(9));
						}
					}

					card.addAddress((SingleValue) field);
				} else if (!reservedNames.contains(name)) {
					// Besides being kept as a note, this property also marks the card dirty.
					if ("X-ADDRESSBOOKSERVER-KIND".equalsIgnoreCase(name)) {
						card.setDirty(true);
					}
					card.addNote(p.toString());
				}
			}
		}

		return card;
	}

	/**
	 * Copies the group, the split parameters and the value parsed for the property's name into
	 * field, and returns that same object.
	 */
	private TypedValue fillField(TypedValue field, VCardProperty prop) {

		field.setGroup(prop.getGroup());
		field.setParams(VCardParameterUtils.splitParameters(prop
				.getParameters()));
		field.setValue(VCardParameterUtils.parseValue(prop.getName(),
				prop.getValue()));
		return field;
	}

	/**
	 * Raw notes go first, as nameless properties that carry the whole original line; the fields
	 * filled by parseContact follow under the names they were read from.
	 */
	public VCard toVCard(ContactCard card) {
		VCard vc = new VCard();

		List notes = card.getNotes();
		for (Iterator i = notes.iterator(); i.hasNext();) {

			vc.addProperty(new VCardSimpleProperty(null, null, null,
					(String) i.next()));
		}

		vc.addProperty(toVCardLine(new VCardSimpleProperty("FN"),
				card.getFormattedName()));
		vc.addProperty(toVCardLine(new VCardSimpleProperty("UID"),
				card.getVcardEntry()));
		vc.addProperty(toVCardLine(new VCardSimpleProperty("CID"),
				card.getOrganizationField()));
		vc.addProperty(toVCardLine(new VCardSimpleProperty("TITLE"),
				card.getNicknameField()));
		vc.addProperty(toVCardLine(new VCardSimpleProperty("BDAY"),
				card.getTitleField()));
		vc.addProperty(toVCardLine(new VCardSimpleProperty("REV"),
				card.getUrlField()));
		vc.addProperty(toVCardLine(new VCardSimpleProperty("VERSION"),
				card.getNoteField()));
		vc.addProperty(toVCardLine(new VCardSimpleProperty("ORG"),
				card.getPhotoLabel()));

		List emails = card.getPhones();
		for (Iterator i = emails.iterator(); i.hasNext();) {

			SingleValue f = (SingleValue) i.next();

			vc.addProperty(toVCardLine(new VCardSimpleProperty("EMAIL"), f));
		}

		List mems = card.getAddresses();
		for (Iterator i = mems.iterator(); i.hasNext();) {

			SingleValue f = (SingleValue) i.next();

			Object val = f.getValue();
			if (val != null) {
				SingleValue m = new SingleValue();
				m.setGroup(f.getGroup());
				m.setParams(f.getParams());
				// The prefix goes on a copy, so the card's own value stays unprefixed.
				m.setValue("urn:uuid:" + val);
				f = m;
			}

			vc.addProperty(toVCardLine(new VCardSimpleProperty(
					"X-ADDRESSBOOKSERVER-MEMBER"), f));
		}

		mems = card.getEmails();
		for (Iterator i = mems.iterator(); i.hasNext();) {

			SingleValue f = (SingleValue) i.next();

			vc.addProperty(toVCardLine(new VCardSimpleProperty("TEL"), f));
		}

		PersonName n = card.getAddressField();
		if (n != null) {
			vc.addProperty(toVCardLine(new VCardSimpleProperty("N"), n));
		}

		return vc;
	}

	/**
	 * Returns p filled with the group, ';'-joined parameters and the formatted value, or null when
	 * f is null.
	 */
	private VCardProperty toVCardLine(VCardProperty p, TypedValue f) {
		VCardProperty rt = p;

		if (f != null) {
			if (f.getParams() != null) {
				p.setParameters(HtmlUtils.join(f.getParams(), ';'));
			}

			p.setGroup(f.getGroup());
			p.setValue(VCardParameterUtils.formatValue(p.getName(), f
					.asValue()));
		} else {
			rt = null;
		}

		return rt;
	}

	/**
	 * Runs the discovery chain, then lists the home set one level deep and returns the href of the
	 * first entry whose resourcetype contains C:addressbook. Returns null if discovery fails or no
	 * entry matches.
	 */
	public String findAddressBookHref() throws MailException {
		String addressbookRootUrl = discoverHomeSet();
		if (addressbookRootUrl != null) {
			ElementWrapper request = new ElementWrapper();
			request.addToCollection(XmlNames.DAV_RESOURCETYPE, null);

			requestProps.clear();
			ElementList list = propfind(addressbookRootUrl, 1,
					request.buildElement(requestProps));
			for (Iterator i = list.getElements().iterator(); i.hasNext();) {
				DavResponse res = (DavResponse) i.next();
				XmlElement p = findProp(res, XmlNames.DAV_RESOURCETYPE
						.getQualifiedName());
				if (p == null) {
					continue;
				}

				if (p.getChildByName(XmlNames.CARDDAV_ADDRESSBOOK
						.getQualifiedName()) != null) {
					return res.getHref();
				}
			}
		}

		return null;
	}

	/**
	 * Depth-0 PROPFIND for the collection's ctag; null when the first response has no OK ctag.
	 */
	public String getCtag(String url) throws MailException {
		ElementWrapper request = new ElementWrapper();
		request.addToCollection(XmlNames.CALSERVER_GETCTAG, null);

		requestProps.clear();
		ElementList list = propfind(url, 0, request.buildElement(requestProps));
		DavResponse res = (DavResponse) list.getFirst();
		XmlElement p = findProp(res, XmlNames.CALSERVER_GETCTAG
				.getQualifiedName());
		return p != null ? p.getText() : null;
	}

	/**
	 * Maps each etag to its href relative to basePath and skips the collection itself, whose href
	 * ends url. If two resources share an etag, only the last one is kept.
	 */
	public Map getEtags(String url) throws MailException {
		ElementWrapper request = new ElementWrapper();
		request.addToCollection(XmlNames.DAV_GETETAG, null);

		requestProps.clear();
		ElementList list = propfind(url, 1, request.buildElement(requestProps));
		List elements = list.getElements();

		Map rt = new HashMap();
		for (Iterator i = elements.iterator(); i.hasNext();) {
			DavResponse res = (DavResponse) i.next();
			XmlElement p = findProp(res, XmlNames.DAV_GETETAG
					.getQualifiedName());
			String href = res.getHref();
			if (p != null && !url.endsWith(href) && href != null) {
				rt.put(p.getText(), href.substring(basePath.length()));
			}
		}

		return rt;
	}

	/**
	 * Needs a principal and a passing OPTIONS check. The home-set href is stored in basePath as a
	 * side effect, and the result is the base URL plus that path.
	 */
	public String discoverHomeSet() throws MailException {
		String rt = null;
		String principalUrl = discoverPrincipal();
		if (principalUrl != null) {
			if (isCardDavServer(principalUrl)) {
				ElementWrapper request = new ElementWrapper();
				request.addToCollection(XmlNames.CARDDAV_ADDRESSBOOK_HOME_SET,
						null);

				requestProps.clear();
				ElementList list = propfind(principalUrl, 0,
						request.buildElement(requestProps));
				DavResponse res = (DavResponse) list.getFirst();
				XmlElement p = findProp(res, XmlNames.CARDDAV_ADDRESSBOOK_HOME_SET
						.getQualifiedName());
				if (p != null) {
					basePath = p.getChildText(XmlNames.DAV_HREF
							.getQualifiedName());
					rt = resolvePath(basePath);
				}
			}
		}

		return rt;
	}

	public HeaderReply options(String url) throws MailException {
		return (HeaderReply) sendRequest(url, "OPTIONS", null, null);
	}

	/**
	 * True when the DAV header value contains "addressbook", for example "1, 2, addressbook";
	 * false when there is no DAV header.
	 */
	private boolean isCardDavServer(String url) throws MailException {

		HeaderReply reply = options(url);
		Header davHeader = reply.getHeader("DAV");

		return davHeader != null ? davHeader.getValue().contains(
				XmlNames.CARDDAV_ADDRESSBOOK.getLocalName()) : false;
	}

	/**
	 * Asks the well-known CardDAV URL, at depth 0, for the current user principal and returns its
	 * href made absolute, or null.
	 */
	public String discoverPrincipal() throws MailException {
		String principalUrl = null;
		ElementWrapper request = new ElementWrapper();
		request.addToCollection(XmlNames.DAV_CURRENT_USER_PRINCIPAL, null);

		requestProps.clear();
		ElementList list = propfind(getBaseUrl() + "/.well-known/carddav", 0,
				request.buildElement(requestProps));
		DavResponse res = (DavResponse) list.getFirst();
		XmlElement p = findProp(res, XmlNames.DAV_CURRENT_USER_PRINCIPAL
				.getQualifiedName());
		if (p != null) {
			principalUrl = p.getChildText(XmlNames.DAV_HREF.getQualifiedName());
			principalUrl = resolvePath(principalUrl);
		}

		return principalUrl;
	}

	/**
	 * Searches only the first propstat with status 200. Returns null if res is null, has no such
	 * propstat or lacks the property.
	 */
	private XmlElement findProp(DavResponse res, String propName) {
		XmlElement ele = null;

		if (res != null) {
			StatusResponse s = res.findOkPropstat();
			if (s != null) {
				ElementCollection props = s.getElements();
				ele = props.findElement(propName);
			}
		}

		return ele;
	}

	private void lookupSrvHost(Account account) {

		String address = account.getAddress();
		String[] parts = address.split("@", 2);
		String name = "_carddav._tcp." + parts[1];

		try {
			// 33 is the DNS SRV record type
			Lookup records = new Lookup(name, 33);
			Record[] r = records.run();
			if (r != null && r.length > 0) {
				SRVRecord srv = (SRVRecord) r[0];
				host = srv.getTarget().toString().replaceFirst("\\.$", "");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * The path is appended to scheme and host as it is, so it needs a leading "/"; null stays
	 * null.
	 */
	private String resolvePath(String path) {
		return path == null ? null : getBaseUrl() + path;
	}

	public String getBaseUrl() {
		return scheme + host;
	}

	public String getHost() {
		return host;
	}

	public void setHost(String host) {
		this.host = host;
	}

	public void setBasePath(String basePath) {
		this.basePath = basePath;
	}

}
