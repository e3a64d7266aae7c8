/*
 * Unchecked exception for a missing item, so callers need not declare it; it offers the four
 * standard constructors taking a message, a cause, both or neither.
 */
package com.torrerio.server.config;

public class ItemNotFoundException extends RuntimeException {
    private static final long serialVersionUID = -8913417767156261404L;

    public ItemNotFoundException() {
        super();
    }

    public ItemNotFoundException(String message) {
        super(message);
    }

    public ItemNotFoundException(String message, Throwable cause) {
        super(message, cause);
    }

    public ItemNotFoundException(Throwable cause) {
        super(cause);
    }

}
