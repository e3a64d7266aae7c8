/*
 * Captures a response body in memory instead of sending it. The stream handed to writers fills an
 * in-memory buffer, getResult decodes the collected bytes as UTF-8, and addHeader calls are
 * dropped.
 */
package com.torrerio.services.rest.commontypes;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.nio.charset.StandardCharsets;

import javax.servlet.ServletOutputStream;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpServletResponseWrapper;

public class ByteArrayResponseWrapper extends HttpServletResponseWrapper {

    ByteArrayOutputStream buffer = new ByteArrayOutputStream();

    FilterServletOutputStream outputStream;

    public ByteArrayResponseWrapper(HttpServletResponse response) {
        super(response);
    }

    @Override
    public void addHeader(String name, String value) {
        // headers added through this wrapper are discarded
    }

    @Override
    public ServletOutputStream getOutputStream() throws IOException {
        // Created lazily, once, so every caller writes into the same buffer.
        if (outputStream == null) {
            outputStream = new FilterServletOutputStream(buffer);
        }
        return outputStream;
    }

    public String getResult() {
        try {
            return buffer.toString(StandardCharsets.UTF_8.name());
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        // UTF-8 is required on every Java platform, so decoding should not fail here.
        return "";
    }

}
