/*
 * Checked exception for configuration problems, so callers must catch or declare it; it carries a
 * message, a cause, or both.
 */
package com.torrerio.server.config;

public class InvalidConfigException extends Exception {
    private static final long serialVersionUID = 1L;

    public InvalidConfigException(String message) {
        super(message);
    }

    public InvalidConfigException(Throwable cause) {
        super(cause);
    }

    public InvalidConfigException(String message, Throwable cause) {
        super(message, cause);
    }
}
