/*
 * Keeps one tracker per account id in a static map and creates it on first request. Each tracker
 * holds two sequence values that start at -1, and reset puts both back to -1.
 */
package com.netease.mobimail.command;

import com.netease.mobimail.model.Account;

import java.util.HashMap;
import java.util.Map;

public final class SyncStateTracker {
    private static Map trackers = new HashMap();
    private long lastSeqA = -1L;
    private long lastSeqB = -1L;

    public SyncStateTracker() {
    }

    /**
     * Class-level locking makes the check and the put one step, so concurrent callers for the same
     * id share a single tracker.
     */
    public static synchronized SyncStateTracker getInstance(Account account) {
        if(!trackers.containsKey(account.getAccountId())) {
            SyncStateTracker tracker = new SyncStateTracker();
            trackers.put(account.getAccountId(), tracker);
        }

        return (SyncStateTracker) trackers.get(account.getAccountId());
    }

    public synchronized boolean updateA(Long seq) {
        if(this.lastSeqA != seq.longValue()) {
            this.lastSeqB = seq.longValue();
        }

        return this.lastSeqA != seq.longValue();
    }

    public synchronized void reset() {
        this.lastSeqA = -1L;
        this.lastSeqB = -1L;
    }

    public synchronized boolean updateB(Long seq) {
        if(this.lastSeqB != seq.longValue()) {
            this.lastSeqA = seq.longValue();
        }

        return this.lastSeqB != seq.longValue();
    }
}
