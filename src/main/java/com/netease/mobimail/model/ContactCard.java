/*
 * Contact record held in memory. Emails, phones, addresses and photos are raw lists of field
 * objects, and the name, organization, title, nickname, URL and note are single fields. The string
 * helpers convert between plain strings and SingleValue wrappers: the getters build new string
 * lists and the setters clear and refill the card's own lists. The generating constructor creates
 * one random UUID and uses it for both vcardEntry and a file name ending in ".vcf". getDisplayText
 * chooses between the PersonName text and the formatted name.
 */
package com.netease.mobimail.model;

import android.text.TextUtils;

import com.netease.mobimail.json.model.field.PersonName;
import com.netease.mobimail.json.model.field.PostalAddress;
import com.netease.mobimail.json.model.field.SingleValue;
import com.netease.mobimail.json.model.field.StringListValue;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.UUID;

public class ContactCard {

	/**
	 * -1 until setContactId assigns an id.
	 */
	private Long contactId = -1L;

	private boolean selected = false;

	private String fullName;
	
	private SingleValue formattedName;

	/**
	 * Holds SingleValue elements: getEmailAddresses casts each one, so any other element type put
	 * in through setEmails throws ClassCastException there.
	 */
	private List emails = new ArrayList();

	private List phones = new ArrayList();

	private List photos = new ArrayList();

	private List addresses = new ArrayList();

	private SingleValue organizationField;

	private SingleValue titleField;

	private SingleValue nicknameField;

	private SingleValue urlField;

	private SingleValue noteField;

	private PersonName addressField;

	private List notes = new ArrayList();

	private int version = 0;

	/**
	 * false for a new card; nothing in this class sets it except setDirty.
	 */
	private boolean dirty;

	private SingleValue vcardEntry;

	private String vcfFileName;
	
	private StringListValue photoLabel;


	public List getNotes() {
		return notes;
	}

	public void setNotes(List notes) {
		this.notes = notes;
	}

	public String getFullName() {
		return fullName;
	}

	public void setFullName(String fullName) {
		this.fullName = fullName;
	}

	public boolean isSelected() {
		return selected;
	}

	public void setSelected(boolean selected) {
		this.selected = selected;
	}

	public List getEmails() {
		return emails;
	}

	/**
	 * Returns a new list of the value strings in the same order. Changing it does not change the
	 * card.
	 */
	public List getEmailAddresses() {
		List returnEmails = new ArrayList();
		Iterator iterator = emails.iterator();
		while (iterator.hasNext()) {
			SingleValue value = (SingleValue) iterator.next();
			returnEmails.add(value.getValue());
		}
		return returnEmails;
	}

	public void setEmails(List emails) {
		this.emails = emails;
	}

	/**
	 * Clears the card's current list in place before adding, so a list obtained earlier from
	 * getEmails or passed to setEmails is emptied and refilled too.
	 */
	public void setEmailAddresses(List emails) {
		this.emails.clear();
		Iterator iterator = emails.iterator();
		while (iterator.hasNext()) {
			String value = (String) iterator.next();
			this.addEmailAddress(value);
		}
	}

	public List getPhones() {
		return phones;
	}

	/**
	 * Same copy-out as getEmailAddresses: a new list of value strings, each element cast to
	 * SingleValue.
	 */
	public List getPhoneNumbers() {
		List returnPhones = new ArrayList();
		Iterator iterator = phones.iterator();
		while (iterator.hasNext()) {
			SingleValue value = (SingleValue) iterator.next();
			returnPhones.add(value.getValue());
		}
		return returnPhones;
	}

	public void setPhones(List phones) {
		this.phones = phones;
	}

	/**
	 * Clears in place like setEmailAddresses, and each input element must be a String.
	 */
	public void setPhoneNumbers(List phones) {
		this.phones.clear();
		Iterator iterator = phones.iterator();
		while (iterator.hasNext()) {
			String value = (String) iterator.next();
			this.addPhoneNumber(value);
		}
	}

	public void addPhone(SingleValue phone) {
		this.phones.add(phone);
	}

	public void addPhoneNumber(String phone) {
		// Only the value is set on the new wrapper; its other properties keep whatever SingleValue
		// gives a new instance.
		SingleValue svalue = new SingleValue();
		svalue.setValue(phone);
		this.phones.add(svalue);
	}

	public void addEmail(SingleValue email) {
		this.emails.add(email);
	}

	public void addEmailAddress(String email) {
		SingleValue svalue = new SingleValue();
		svalue.setValue(email);
		this.emails.add(svalue);
	}

	public void setVcardEntry(SingleValue vcardEntry) {
		this.vcardEntry = vcardEntry;
	}

	public PersonName getAddressField() {
		return addressField;
	}

	public void setAddressField(PersonName addressField) {
		this.addressField = addressField;
	}


	/**
	 * @return the contactID
	 */
	public Long getContactId() {
		return contactId;
	}

	/**
	 * @param contactID the contactID to set
	 */
	public void setContactId(Long contactID) {
		this.contactId = contactID;
	}
	
	/**
	 * With generateUid true, one UUID string u becomes both the vcardEntry value and the file name
	 * u + ".vcf", which keeps the two linked. With false, both stay null.
	 */
	public ContactCard(boolean generateUid) {
		super();
		if (generateUid) {
			SingleValue vcardEntry = new SingleValue();
			String uuid = UUID.randomUUID().toString();
			vcardEntry.setValue(uuid);
			this.vcardEntry = vcardEntry;
			this.vcfFileName = uuid + ".vcf"; 
		}
	}

	/**
	 * Leaves vcardEntry and vcfFileName null, so callers that need a UID must use
	 * ContactCard(true) or set one.
	 */
	public ContactCard() {
		this(false);
	}

	/**
	 * @return the version
	 */
	public int getVersion() {
		return version;
	}

	/**
	 * @param version the version to set
	 */
	public void setVersion(int version) {
		this.version = version;
	}

	/**
	 * @return the vcardEntry
	 */
	public SingleValue getVcardEntry() {
		return vcardEntry;
	}

	/**
	 * @return the noteField
	 */
	public SingleValue getNoteField() {
		return noteField;
	}

	/**
	 * @param noteField the noteField to set
	 */
	public void setNoteField(SingleValue noteField) {
		this.noteField = noteField;
	}

	/**
	 * @return the urlField
	 */
	public SingleValue getUrlField() {
		return urlField;
	}

	/**
	 * @return the dirty
	 */
	public boolean isDirty() {
		return dirty;
	}

	/**
	 * @param dirty the dirty to set
	 */
	public void setDirty(boolean dirty) {
		this.dirty = dirty;
	}

	/**
	 * @return the nicknameField
	 */
	public SingleValue getNicknameField() {
		return nicknameField;
	}

	/**
	 * @param nicknameField the nicknameField to set
	 */
	public void setNicknameField(SingleValue nicknameField) {
		this.nicknameField = nicknameField;
	}

	/**
	 * @return the photoLabel
	 */
	public StringListValue getPhotoLabel() {
		return photoLabel;
	}

	/**
	 * @param photoLabel the photoLabel to set
	 */
	public void setPhotoLabel(StringListValue photoLabel) {
		this.photoLabel = photoLabel;
	}

	/**
	 * @return the formattedName
	 */
	public SingleValue getFormattedName() {
		return formattedName;
	}
	
	/**
	 * The PersonName text wins. The formatted name is used only when addressField is null or its
	 * toString is empty. With neither available, the result is "".
	 */
	public String getDisplayText() {
		String text = "";
		if (this.addressField != null) {
			text = this.addressField.toString();
		}
		if (TextUtils.isEmpty(text) && this.formattedName != null) {
			text = this.formattedName.getValue();
		}
		return text;
	}

	/**
	 * @param formattedName the formattedName to set
	 */
	public void setFormattedName(SingleValue formattedName) {
		this.formattedName = formattedName;
	}

	/**
	 * @return the titleField
	 */
	public SingleValue getTitleField() {
		return titleField;
	}

	/**
	 * @param titleField the titleField to set
	 */
	public void setTitleField(SingleValue titleField) {
		this.titleField = titleField;
	}

	/**
	 * @return the addresses
	 */
	public List getAddresses() {
		return addresses;
	}

	/**
	 * @param addresses the addresses to set
	 */
	public void setAddresses(List addresses) {
		this.addresses = addresses;
	}
	
	public void addAddress(SingleValue address) {
		this.addresses.add(address);
	}

	/**
	 * @return the organizationField
	 */
	public SingleValue getOrganizationField() {
		return organizationField;
	}
	
	

	/**
	 * @param organizationField the organizationField to set
	 */
	public void setOrganizationField(SingleValue organizationField) {
		this.organizationField = organizationField;
	}
	
	

	/**
	 * @return the photos
	 */
	public List getPhotos() {
		return photos;
	}

	/**
	 * @param photos the photos to set
	 */
	public void setPhotos(List photos) {
		this.photos = photos;
	}

	/**
	 * @return the vcfFileName
	 */
	public String getVcfFileName() {
		return vcfFileName;
	}

	/**
	 * @param vcfFileName the vcfFileName to set
	 */
	public void setVcfFileName(String vcfFileName) {
		this.vcfFileName = vcfFileName;
	}

	public void addPhoto(PostalAddress photo) {
		this.photos.add(photo);
	}

	public void addNote(String note) {
		this.notes.add(note);
	}
	
	/**
	 * formattedName is always replaced, even for empty or null text. addressField is replaced,
	 * with a PersonName holding only the given name, only for non-empty text; otherwise the old
	 * addressField stays and still wins in getDisplayText.
	 */
	public void setFormattedNameText(String nameText) {
		SingleValue name = new SingleValue();
		name.setValue(nameText);
		this.setFormattedName(name);
		if (!TextUtils.isEmpty(nameText)) {
			PersonName pn = new PersonName();
			pn.setGivenName(nameText);
			this.setAddressField(pn);
		}
	}

	/**
	 * @param urlField the urlField to set
	 */
	public void setUrlField(SingleValue urlField) {
		this.urlField = urlField;
	}
}
