/*
 * Adds account information (email, id, name) and a label list around a MessageData, forwarding
 * every message field to that object. Reads and writes through the wrapper therefore change the
 * wrapped MessageData itself, and getData or setData expose or replace it. Replacing it makes all
 * later delegated calls act on the new object.
 */
package com.netease.mobimail.model;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class MessageWrapper {
	private String accountEmail;
	private String accountId;
	/**
	 * Starts empty; setLabels swaps in the given list reference, and getLabels returns the stored
	 * list itself, so changes made to it are seen by the wrapper.
	 */
	private List labels = new ArrayList();
	private String accountName;
	private MessageData data;

	/**
	 * Creates a fresh MessageData so every delegated call has a target; its id starts at -1 and
	 * its list fields start empty.
	 */
	public MessageWrapper() {
		this.data = new MessageData();
	}
	
	/**
	 * Stores the given reference, so the caller and the wrapper share one MessageData; passing
	 * null makes every delegated method throw NullPointerException.
	 */
	public MessageWrapper(MessageData data) {
		this.data = data;
	}

	/**
	 * Returns the wrapped id, which is -1 for a wrapper built with the no-argument constructor
	 * until setId is called.
	 */
	public Long getId() {
		return this.data.getId();

	}

	public void setId(Long id) {
		this.data.setId(id);
	}

	public Long getThreadId() {
		return this.data.getThreadId();
	}

	public void setThreadId(Long threadId) {
		this.data.setThreadId(threadId);
	}

	public String getSubject() {
		return this.data.getSubject();

	}

	public void setSubject(String subject) {
		this.data.setSubject(subject);
	}

	public String getFrom() {
		return this.data.getFrom();

	}

	public void setFrom(String from) {
		this.data.setFrom(from);
	}

	public String getTo() {
		return this.data.getTo();
	}

	public void setTo(String to) {
		this.data.setTo(to);
	}

	public String getCc() {
		return this.data.getCc();
	}

	public void setCc(String cc) {
		this.data.setCc(cc);
	}
	
	public void setSentDate(Date sendTime) {
		this.data.setSentDate(sendTime);
	}

	public Date getSentDate() {
		return this.data.getSentDate();

	}

	public Date getReceivedDate() {
		return this.data.getReceivedDate();
	}
	
	public void setReceivedDate(Date revTime) {
		this.data.setReceivedDate(revTime);
	}

	public Long getSize() {
		return this.data.getSize();
	}

	public void setSize(Long size) {
		this.data.setSize(size);
	}

	/**
	 * Returns MessageData's own list, so adding to it changes the wrapped headers.
	 */
	public List getHeaders() {
		return this.data.getHeaders();
	}

	public void setHeaders(List headers) {
		this.data.setHeaders(headers);
	}

	/**
	 * MessageData stores the header as a single string joined by a colon and space, e.g.
	 * ("X-Mailer", "abc") becomes "X-Mailer: abc".
	 */
	public void addHeader(String key, String value) {
		this.data.addHeader(key, value);
	}

	public MailAddress getSender() {
		return this.data.getSender();
	}

	public void setSender(MailAddress sender) {
		this.data.setSender(sender);
	}

	public List getToAddresses() {
		return this.data.getToAddresses();
	}

	public void setToAddresses(List toAddresses) {
		this.data.setToAddresses(toAddresses);
	}

	public List getCcAddresses() {
		return this.data.getCcAddresses();
	}

	public void setCcAddresses(List ccAddresses) {
		this.data.setCcAddresses(ccAddresses);
	}

	public List getBccAddresses() {
		return this.data.getBccAddresses();
	}

	public void setBccAddresses(List bccAddresses) {
		this.data.setBccAddresses(bccAddresses);
	}

	public MailAddress getReplyTo() {
		return this.data.getReplyTo();
	}

	public void setReplyTo(MailAddress replyTo) {
		this.data.setReplyTo(replyTo);
	}

	public String getUid() {
		return this.data.getUid();
	}

	public void setUid(String uid) {
		this.data.setUid(uid);
	}

	public int getPriority() {
		return this.data.getPriority();
	}

	public void setPriority(int p) {
		this.data.setPriority(p);
	}

	public boolean isRead() {
		return this.data.isRead();
	}

	public void setRead(boolean read) {
		this.data.setRead(read);
	}

	public boolean isStarred() {
		return this.data.isStarred();
	}

	public void setStarred(boolean starred) {
		this.data.setStarred(starred);
	}

	/**
	 * Replied, forwarded and deleted have only getters here; setting them requires going through
	 * getData().
	 */
	public boolean isReplied() {
		return this.data.isReplied();
	}

	public boolean isForwarded() {
		return this.data.isForwarded();
	}

	public boolean isDeleted() {
		return this.data.isDeleted();
	}

	public boolean isFlagged() {
		return this.data.isFlagged();
	}

	public void setFlagged(boolean flagged) {
		this.data.setFlagged(flagged);
	}

	public boolean isDraft() {
		return this.data.isDraft();
	}

	public void setDraft(boolean draft) {
		this.data.setDraft(draft);
	}

	/**
	 * Returns the MessageData list itself, not a copy.
	 */
	public List getAttachments() {
		return this.data.getAttachments();
	}

	public void setAttachments(List attaches) {
		this.data.setAttachments(attaches);
	}

	public boolean isEncrypted() {
		return this.data.isEncrypted();
	}

	public void setEncrypted(boolean encrypted) {
		this.data.setEncrypted(encrypted);
	}

	public boolean isSigned() {
		return this.data.isSigned();
	}

	public void setSigned(boolean signed) {
		this.data.setSigned(signed);
	}

	public String getMimeType() {
		return this.data.getMimeType();
	}

	public void setMimeType(String mimeType) {
		this.data.setMimeType(mimeType);
	}

	public int getRetryCount() {
		return this.data.getRetryCount();
	}

	public void setRetryCount(int count) {
		this.data.setRetryCount(count);
	}
	
	/**
	 * The account fields live only on the wrapper and are not stored in MessageData.
	 */
	public String getAccountEmail() {
		return accountEmail;
	}

	public void setAccountEmail(String accountEmail) {
		this.accountEmail = accountEmail;
	}

	public String getAccountId() {
		return accountId;
	}

	public void setAccountId(String accountId) {
		this.accountId = accountId;
	}

	public List getLabels() {
		return labels;
	}

	public void setLabels(List labels) {
		this.labels = labels;
	}

	public String getAccountName() {
		return accountName;
	}

	public void setAccountName(String accountName) {
		this.accountName = accountName;
	}

	public MessageData getData() {
		return data;
	}

	/**
	 * Later getters and setters, including getId, delegate to this object, while the account
	 * fields and labels stay as they were.
	 */
	public void setData(MessageData data) {
		this.data = data;
	}
}
