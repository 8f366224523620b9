/*
 * Lets a caller look one byte ahead of a wrapped stream. peek() reads a byte through read() and
 * holds it, and the next read of either form hands that byte out first. Repeated peeks return the
 * same byte, and a held -1 is replayed as end of stream.
 */
package com.netease.mobimail.io;

import java.io.IOException;
import java.io.InputStream;

public class PeekInputStream extends InputStream {

    private InputStream source;
    private boolean peeked = false;
    private int peekedByte;

    // byte taken by peek(), handed out again by the next read

    public PeekInputStream(InputStream originalStream) {
        this.source = originalStream;
    }

    @Override
    public int read() throws IOException {
        if (!peeked) {
            return source.read();
        } else {
            peeked = false;
            return peekedByte;
        }
    }

    @Override
    public int read(byte[] buff, int off, int len) throws IOException {
        if (!peeked) {
            return source.read(buff, off, len);
        }
        if (-1 == peekedByte) {
            peeked = false;
            return -1;
        }
        // The held byte fills buff[off] and len-1 more bytes are asked of the wrapped stream; if
        // that hits end of stream, the call still reports one byte.
        buff[off] = (byte) peekedByte;
        int nread = source.read(buff, off + 1, len - 1);
        if (-1 == nread) {
            nread = 1;
        } else {
            nread += 1;
        }
        peeked = false;
        return nread;
    }

    @Override
    public int read(byte[] buff) throws IOException {
        return read(buff, 0, buff.length);
    }

    public int peek() throws IOException {
        if (!peeked) {
            peekedByte = read();
            peeked = true;
        }
        return peekedByte;
    }
}
