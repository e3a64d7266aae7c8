/*
 * Adapts any OutputStream to the ServletOutputStream type by forwarding each write through a
 * DataOutputStream. It always reports ready and ignores write listeners, so it supports only
 * blocking writes.
 */
package com.torrerio.services.rest.commontypes;

import java.io.DataOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import javax.servlet.ServletOutputStream;
import javax.servlet.WriteListener;

public class FilterServletOutputStream extends ServletOutputStream {

    DataOutputStream dataOutput;

    public FilterServletOutputStream(OutputStream output) {
        dataOutput = new DataOutputStream(output);
    }

    /**
     * Writes go straight to the wrapped stream, so there is never a reason to wait.
     */
    @Override
    public boolean isReady() {
        return true;
    }

    @Override
    public void setWriteListener(WriteListener writeListener) {

    }


    @Override
    public void write(int b) throws IOException {
        dataOutput.write(b);
    }

    @Override
    public void write(byte[] b) throws IOException {
        dataOutput.write(b);
    }

    @Override
    public void write(byte[] b, int off, int len) throws IOException {
        dataOutput.write(b, off, len);
    }
}
