package com.torrerio.services.components;

/**
 * Raised when an image service operation of its component or provider fails.
 */
public class ImageException extends RuntimeException {

    /**
     * Unchecked, so methods that declare it in throws do not force callers to catch it.
     */
    private static final long serialVersionUID = 1L;

    public ImageException(String message) {
        super(message);
    }

    public ImageException(Throwable cause) {
        super(cause);
    }

    public ImageException(String message, Throwable cause) {
        super(message, cause);
    }
}
