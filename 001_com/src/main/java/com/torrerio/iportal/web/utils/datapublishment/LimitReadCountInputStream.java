/*
 * Wraps an input stream so that at most limit bytes are read from it, after which reads report end
 * of stream. readCount tracks the bytes consumed by both read methods.
 */
package com.torrerio.iportal.web.utils.datapublishment;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;

public class LimitReadCountInputStream extends FilterInputStream {
    private long limit;
    private long readCount = 0L;

    public LimitReadCountInputStream(InputStream input, long limit) {
        super(input);
        this.limit = limit;
    }

    @Override
    public int read() throws IOException {
        // The counter goes up before the check, so any call after the limit-th byte returns -1
        // without touching the wrapped stream.
        return (readCount += 1) > limit ? -1 : super.read();
    }

    @Override
    public int read(byte[] b, int off, int len) throws IOException {
        int count = 0;
        try {
            if (readCount >= limit) {
                return -1;
            }

            // The request is cut down to what remains: with limit 10, readCount 8 and len 5, at
            // most 2 bytes are read.
            count = super.read(
                    b, off, (int) (readCount + len > limit ? limit - readCount : len));
        } finally {
            readCount += count;
        }


        return count;
    }
}
