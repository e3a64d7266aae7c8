package com.torrerio.services.util;

/**
 * Argument checks that fail with the given message.
 */
public class Preconditions {

    private Preconditions() {
    }

    /**
     * @throws IllegalArgumentException with the message when the value is null
     */
    public static <T> T ensureNotNull(T value, String message) {
        // Returns the value so a check can sit inside an assignment.
        if (value == null) {
            throw new IllegalArgumentException(message);
        }
        return value;
    }
}
