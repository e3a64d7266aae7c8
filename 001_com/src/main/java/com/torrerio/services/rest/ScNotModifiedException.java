package com.torrerio.services.rest;

/**
 * Signals that a requested resource has not changed since the client's copy: the static resource
 * throws it, its mapper and StaticContentHandler answer with the status it carries and no body.
 */
public class ScNotModifiedException extends RuntimeException {

    private static final long serialVersionUID = 1L;

    private final int httpStatus;

    /**
     * The status is sent back as given, with no body; the exception carries no message.
     */
    public ScNotModifiedException(int httpStatus) {
        this.httpStatus = httpStatus;
    }

    public int getHttpStatus() {
        return httpStatus;
    }
}
