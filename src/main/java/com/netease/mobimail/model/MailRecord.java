/*
 * Holds a mail record's id, thread id, name, count and SourceMailRef content through plain getters
 * and setters, with no logic or checks.
 */
package com.netease.mobimail.model;

public class MailRecord {
	/**
	 * Starts at -1L rather than null, so getId returns a value before setId is called.
	 */
	private Long id = -1L;
	private Long threadId;
	private String name;
	private int count;
	private SourceMailRef content;

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public Long getThreadId() {
		return threadId;
	}

	public void setThreadId(Long threadId) {
		this.threadId = threadId;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public int getCount() {
		return count;
	}

	public void setCount(int count) {
		this.count = count;
	}

	public SourceMailRef getContent() {
		return content;
	}

	public void setContent(SourceMailRef content) {
		this.content = content;
	}
}
