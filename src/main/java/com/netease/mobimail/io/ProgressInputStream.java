/*
 * Caps reads from a wrapped stream at a declared total and reports the running byte count to an
 * optional listener after each successful read. A MailException thrown by the listener is rethrown
 * as an IOException, so it ends the read that triggered it.
 */
package com.netease.mobimail.io;

import com.netease.mobimail.exception.MailException;

import java.io.IOException;
import java.io.InputStream;

public class ProgressInputStream extends InputStream {

    private InputStream wrapped;
    private int total;
    private int readCount;

    private ProgressListener listener;

    public ProgressInputStream(InputStream wrapped, int total, ProgressListener listener) {
        this.wrapped = wrapped;
        this.total = total;
        this.listener = listener;
    }

    @Override
    public int available() {
        // Counts the bytes left before the declared total, not what the wrapped stream could
        // actually deliver.
        return total - readCount;
    }

    private void notifyProgress() throws IOException {
        if (null != listener) {
            try {
                listener.onProgress(readCount, total);
            } catch (MailException e) {
                throw new IOException(e);
            }
        }
    }

    @Override
    public int read() throws IOException {
        if (readCount >= total) {
            return -1;
        }
        int ret = wrapped.read();
        if (-1 == ret) {
            return -1;
        }
        readCount++;
        notifyProgress();
        return ret;
    }

    @Override
    public int read(byte[] bytes, int start, int count) throws IOException {
        if (readCount >= total) {
            return -1;
        }
        // The request is clipped to the bytes left: with total 100, 95 already read and count 20,
        // only 5 are asked for, so readCount never passes total.
        int len = wrapped.read(bytes, start, Math.min(available(), count));
        if (-1 == len) {
            return -1;
        }
        readCount += len;
        notifyProgress();
        return len;
    }

    @Override
    public int read(byte[] bytes) throws IOException {
        return read(bytes, 0, bytes.length);
    }

    public int getTotal() {
        return total;
    }
}
