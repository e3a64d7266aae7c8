package com.torrerio.services.components.spi;

/**
 * Raised when a provider or component setting cannot be used as configured.
 */
public class InvalidConfigException extends RuntimeException {

    private static final long serialVersionUID = 1L;

    public InvalidConfigException(String message) {
        super(message);
    }

    /**
     * Keeps the underlying failure as the cause, so its stack trace stays attached.
     */
    public InvalidConfigException(String message, Throwable cause) {
        super(message, cause);
    }
}
