package com.torrerio.services.util;

/**
 * Argument checks.
 */
public final class Preconditions {

    private Preconditions() {
    }

    /**
     * @throws IllegalArgumentException naming the argument when it is null
     */
    public static <T> T ensureNotNull(T argument, String name) {
        // Returning the argument lets a caller check and assign in one expression.
        if (argument == null) {
            throw new IllegalArgumentException(name + " can not be null");
        }
        return argument;
    }
}
