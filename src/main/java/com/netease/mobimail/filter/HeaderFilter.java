/*
 * Declares one check that decides from an account and a map of message headers whether a message
 * is accepted.
 */
package com.netease.mobimail.filter;

import com.netease.mobimail.model.Account;

import java.util.Map;

public interface HeaderFilter {

    public boolean accept(Account account, Map messageHeaders);

}
