/*
 * Encodes and decodes form-style URL strings in UTF-8 with URLEncoder and URLDecoder, so a space
 * becomes "+" and back. Every JVM must support UTF-8, so the checked encoding exception is
 * rethrown as IllegalStateException.
 */
package com.torrerio.services.util;

import com.google.common.base.Charsets;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.Charset;

public final class UTF8 {
    private static final Charset charset = Charsets.UTF_8;

    public static String encodeUrl(String toEncode) {
        try {
            return URLEncoder.encode(toEncode, charset.name());
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    public static String decodeUrl(String toDecode) {
        try {
            return URLDecoder.decode(toDecode, charset.name());
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

}
