/*
 * Carries a code, account and folder for fetch results and progress events, with an optional data
 * payload set after construction.
 */
package com.netease.mobimail.command;

import com.netease.mobimail.model.Account;

public class TaskProgress {
    /**
     * The -1 never survives, since both constructors set the code.
     */
    private int code = -1;
    private Account account;
    private String folder;
    private Object data;
    private int total;
    private int progress;

    /**
     * Progress events use this form, which leaves total and progress at 0.
     */
    public TaskProgress(int code, Account account, String folder) {
        this.code = code;
        this.account = account;
        this.folder = folder;
    }

    /** The result of a page fetch: the page size asked for (total) and the mails fetched (progress). */
    public TaskProgress(int code, Account account, String folder, int total, int progress) {
        this(code, account, folder);
        this.total = total;
        this.progress = progress;
    }

    public int getCode() {
        return this.code;
    }

    public Account getAccount() {
        return this.account;
    }

    public String getFolder() {
        return this.folder;
    }

    public Object getData() {
        return this.data;
    }

    /**
     * FetchMailsTask sets a MailCursorIterator here for status events.
     */
    public void setData(Object data) {
        this.data = data;
    }

    public int getTotal() {
        return this.total;
    }

    public int getProgress() {
        return this.progress;
    }
}
