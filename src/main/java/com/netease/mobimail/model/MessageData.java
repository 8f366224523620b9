package com.netease.mobimail.model;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Plain holder for one message's fields. Equality is by id alone.
 */
public class MessageData {
	/**
	 * Defaults to -1 until set, and threadId does the same.
	 */
	private Long id = -1L;
	private String subject;
	private String messageFrom;
	private String messageTo;
	private String messageCc;
	private Date sentDate;
	private Date receivedDate;
	private Long size;
	/**
	 * The lists start empty, but setters accept any list and getters return the list itself rather
	 * than a copy.
	 */
	private List headers = new ArrayList();
	private MailAddress sender;
	private List toAddresses = new ArrayList();
	private List ccAddresses = new ArrayList();
	private List bccAddresses = new ArrayList();
	private MailAddress replyTo;
	private String uid;
	private int priority;
	private boolean read = false;
	private boolean starred = false;
	private boolean replied = false;
	private boolean forwarded = false;
	private boolean deleted = false;
	private boolean flagged = false;
	private boolean draft = false;
	private int retryCount = 0;
	private Long threadId = -1L;
	private List attachments = new ArrayList();
	private boolean encrypted = false;
	private boolean signed = false;
	private String mimeType;

	/**
	 * @return the id
	 */
	public Long getId() {
		return this.id;
	}

	/**
	 * @param id
	 *            the id to set
	 */
	public void setId(Long id) {
		this.id = id;
	}

	/**
	 * @return the threadId
	 */
	public Long getThreadId() {
		return threadId;
	}

	/**
	 * @param threadId
	 *            the threadId to set
	 */
	public void setThreadId(Long threadId) {
		this.threadId = threadId;
	}

	public String getSubject() {
		return this.subject;
	}

	public void setSubject(String subject) {
		this.subject = subject;
	}

	public String getFrom() {
		return messageFrom;
	}

	public void setFrom(String from) {
		this.messageFrom = from;
	}

	public String getTo() {
		return messageTo;
	}

	public void setTo(String to) {
		this.messageTo = to;
	}

	public String getCc() {
		return messageCc;
	}

	public void setCc(String cc) {
		this.messageCc = cc;
	}

	public void setSentDate(Date sendTime) {
		this.sentDate = sendTime;
	}

	public Date getSentDate() {
		return this.sentDate;
	}

	public Date getReceivedDate() {
		return this.receivedDate;
	}

	public void setReceivedDate(Date revTime) {
		this.receivedDate = revTime;
	}

	public Long getSize() {
		return this.size;
	}

	public void setSize(Long size) {
		this.size = size;
	}

	public List getHeaders() {
		return this.headers;
	}

	public void setHeaders(List headers) {
		this.headers = headers;
	}

	/**
	 * Headers are kept as single strings: addHeader("X-A", "1") adds "X-A: 1".
	 */
	public void addHeader(String key, String value) {
		this.headers.add(key + ": " + value);
	}

	/**
	 * @return the sender
	 */
	public MailAddress getSender() {
		return this.sender;
	}

	/**
	 * @param sender
	 *            the sender to set
	 */
	public void setSender(MailAddress sender) {
		this.sender = sender;
	}

	/**
	 * @return the toAddresses
	 */
	public List getToAddresses() {
		return this.toAddresses;
	}

	/**
	 * @param toAddresses
	 *            the toAddresses to set
	 */
	public void setToAddresses(List toAddresses) {
		this.toAddresses = toAddresses;
	}

	/**
	 * @return the ccAddresses
	 */
	public List getCcAddresses() {
		return this.ccAddresses;
	}

	/**
	 * @param ccAddresses
	 *            the ccAddresses to set
	 */
	public void setCcAddresses(List ccAddresses) {
		this.ccAddresses = ccAddresses;
	}

	/**
	 * @return the bccAddresses
	 */
	public List getBccAddresses() {
		return this.bccAddresses;
	}

	/**
	 * @param bccAddresses
	 *            the bccAddresses to set
	 */
	public void setBccAddresses(List bccAddresses) {
		this.bccAddresses = bccAddresses;
	}

	/**
	 * @return the replyTo
	 */
	public MailAddress getReplyTo() {
		return this.replyTo;
	}

	/**
	 * @param replyTo
	 *            the replyTo to set
	 */
	public void setReplyTo(MailAddress replyTo) {
		this.replyTo = replyTo;
	}

	/**
	 * @return the uid
	 */
	public String getUid() {
		return this.uid;
	}

	/**
	 * @param uid
	 *            the uid to set
	 */
	public void setUid(String uid) {
		this.uid = uid;
	}

	/**
	 * @return the priority
	 */
	public int getPriority() {
		return priority;
	}

	/**
	 * @param p
	 *            the priority to set
	 */
	public void setPriority(int p) {
		this.priority = p;
	}

	/**
	 * @return the read
	 */
	public boolean isRead() {
		return this.read;
	}

	/**
	 * @param read
	 *            the read to set
	 */
	public void setRead(boolean read) {
		this.read = read;
	}

	/**
	 * @return the starred
	 */
	public boolean isStarred() {
		return this.starred;
	}

	/**
	 * @param starred
	 *            the starred to set
	 */
	public void setStarred(boolean starred) {
		this.starred = starred;
	}

	/**
	 * @return the replied
	 */
	public boolean isReplied() {
		return this.replied;
	}

	/**
	 * @param replied
	 *            the replied to set
	 */
	public void setReplied(boolean replied) {
		this.replied = replied;
	}

	/**
	 * @param forwarded
	 *            the forwarded to set
	 */
	public void setForwarded(boolean forwarded) {
		this.forwarded = forwarded;
	}

	/**
	 * @return the forwarded
	 */
	public boolean isForwarded() {
		return this.forwarded;
	}

	/**
	 * @param deleted
	 *            the deleted to set
	 */
	public void setDeleted(boolean deleted) {
		this.deleted = deleted;
	}

	/**
	 * @return the deleted
	 */
	public boolean isDeleted() {
		return this.deleted;
	}

	/**
	 * @param flagged
	 *            the flagged to set
	 */
	public void setFlagged(boolean flagged) {
		this.flagged = flagged;
	}

	/**
	 * @return the flagged
	 */
	public boolean isFlagged() {
		return this.flagged;
	}

	/**
	 * @param draft
	 *            the draft to set
	 */
	public void setDraft(boolean draft) {
		this.draft = draft;
	}

	/**
	 * @return the draft
	 */
	public boolean isDraft() {
		return this.draft;
	}

	/**
	 * @return the attachments
	 */
	public List getAttachments() {
		return this.attachments;
	}

	/**
	 * @param attachments
	 *            the attachments to set
	 */
	public void setAttachments(List attachments) {
		this.attachments = attachments;
	}

	/**
	 * @return the encrypted
	 */
	public boolean isEncrypted() {
		return this.encrypted;
	}

	/**
	 * @param encrypted
	 *            the encrypted to set
	 */
	public void setEncrypted(boolean encrypted) {
		this.encrypted = encrypted;
	}

	/**
	 * @return the signed
	 */
	public boolean isSigned() {
		return this.signed;
	}

	/**
	 * @param signed
	 *            the signed to set
	 */
	public void setSigned(boolean signed) {
		this.signed = signed;
	}

	public String getMimeType() {
		return this.mimeType;
	}

	public void setMimeType(String mt) {
		this.mimeType = mt;
	}

	public int getRetryCount() {
		return this.retryCount;
	}

	public void setRetryCount(int count) {
		this.retryCount = count;
	}
	
    /**
     * Every instance hashes the same, so the hash stays consistent with equals even after setId
     * changes the id. Hashed collections then compare with equals on every lookup.
     */
    @Override
    public int hashCode() {
        return -1;
    }

    /**
     * Compares ids only, so two instances still at the default -1 are equal whatever their other
     * fields.
     */
    @Override
    public boolean equals(Object oth) {
        return oth instanceof MessageData ? ((MessageData) oth).getId().equals(this.id) : false;
    }
}
