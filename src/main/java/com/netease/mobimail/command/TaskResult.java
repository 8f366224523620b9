package com.netease.mobimail.command;

import com.netease.mobimail.model.Account;

/**
 * The result a ResultListener receives when a page fetch ends: the code (0 or the MailException
 * error code), the account and folder fetched, the page size asked for (total) and the number of
 * mails fetched (progress).
 */
public class TaskResult {
    private int code;
    private Account account;
    private String folder;
    private int total;
    private int progress;

    public TaskResult(int code, Account account, String folder, int total, int progress) {
        this.code = code;
        this.account = account;
        this.folder = folder;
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

    public int getTotal() {
        return this.total;
    }

    public int getProgress() {
        return this.progress;
    }
}
