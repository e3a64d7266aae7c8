/*
 * Wraps an input stream so that at most limit bytes can be read, reporting end of stream once the
 * limit is reached.
 */
package com.torrerio.services.rest.jaxrsresources.impl;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;

class LimitReadCountInputStream extends FilterInputStream {

    private long limit;
    private long readCount = 0;

    public LimitReadCountInputStream(InputStream in, long limit) {
        super(in);
        this.limit = limit;
    }

    @Override
    public int read() throws IOException {
        // The counter is raised before the check, so it can pass limit.
        readCount++;
        if (readCount > limit) {
            return -1;
        } else {
            return super.read();
        }
    }

    @Override
    public int read(byte[] b, int off, int len) throws IOException {
        int readCount = 0;
        try {
            if (this.readCount >= limit) {
                return -1;
            }

            // Clamps len so a bulk read never crosses limit. For example, with limit 10, 8 already
            // read and len 5, len becomes 2.
            if (this.readCount + len > limit) {
                len = (int) (limit - this.readCount);
            }
            readCount = super.read(b, off, len);
        } finally {
            this.readCount += readCount;
        }
        return readCount;
    }
}
