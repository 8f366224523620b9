package com.netease.mobimail.command;

import com.netease.mobimail.model.Account;

public class TaskProgress {
    private int code = -1;
    private Account account;
    private String folder;
    private Object data;

    public TaskProgress(int code, Account account, String folder) {
        this.code = code;
        this.account = account;
        this.folder = folder;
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

    public void setData(Object data) {
        this.data = data;
    }
}
