/*
 * Checked exception that carries an integer error code along with the message and cause; the code
 * defaults to 0 and the payload field stays null.
 */
package com.netease.mobimail.exception;

public class MailException extends Exception {

    protected int errorCode = 0;
    private Object payload;

    public MailException(int errorCode, String message, Throwable throwable) {
        super(message, throwable);
        this.errorCode = errorCode;
        this.payload = null;
    }
    
    public MailException(int errorCode) {
        this(errorCode, null, null);
    }

    public int getErrorCode() {
        return this.errorCode;
    }

}
