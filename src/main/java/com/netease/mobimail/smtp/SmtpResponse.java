/*
 * One parsed SMTP reply line: its code, whether it ends the reply, and the text after the
 * separator, which is set after construction.
 */
package com.netease.mobimail.smtp;

public class SmtpResponse {

	private boolean lastLine = false;
	
	private int code;
	
	private String message;
	
	

	public SmtpResponse(int code, boolean lastLine) {
		super();
		this.code = code;
		this.lastLine = lastLine;
	}

	public boolean isLastLine() {
		return lastLine;
	}

	public int getCode() {
		return code;
	}

	public void setMessage(String message) {
		this.message = message;
	}
	
	
}
