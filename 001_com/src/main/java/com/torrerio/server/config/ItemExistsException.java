/*
 * Unchecked exception signalling that an item already exists; carries only a message.
 */
package com.torrerio.server.config;

public class ItemExistsException extends RuntimeException {
    private static final long serialVersionUID = 1L;

    public ItemExistsException(String message) {
        super(message);
    }
}
