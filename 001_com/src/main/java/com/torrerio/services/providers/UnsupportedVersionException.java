/*
 * Checked exception with an optional message; the no-argument constructor leaves the message null.
 */
package com.torrerio.services.providers;

public class UnsupportedVersionException extends Exception {
    private static final long serialVersionUID = 1909068173095609806L;

    public UnsupportedVersionException() {
    }

    public UnsupportedVersionException(String msg) {
        super(msg);
    }
}
