/*
 * Unchecked exception with the four usual RuntimeException constructors, each passing its message
 * and cause straight to the superclass, so callers need not declare it.
 */
package com.torrerio.services.components;

public class NotSupportedEditException extends RuntimeException {

    private static final long serialVersionUID = 1L;

    public NotSupportedEditException() {
        super();
    }

    public NotSupportedEditException(String message) {
        super(message);
    }

    public NotSupportedEditException(String message, Throwable cause) {
        super(message, cause);
    }

    public NotSupportedEditException(Throwable cause) {
        super(cause);
    }
}
