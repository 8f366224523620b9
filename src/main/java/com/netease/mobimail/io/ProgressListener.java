/*
 * Callback receiving bytes read so far and the expected total.
 */
package com.netease.mobimail.io;

import com.netease.mobimail.exception.MailException;

public interface ProgressListener {
    void onProgress(int progress, int total) throws MailException;
}
