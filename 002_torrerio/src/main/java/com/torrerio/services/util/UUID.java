package com.torrerio.services.util;

/**
 * Random identifiers.
 */
public final class UUID {

    private UUID() {
    }

    /**
     * A new random (version 4) UUID in its 36-character text form.
     */
    public static String uuid() {
        // Each call gives a new value from a cryptographically strong random generator.
        return java.util.UUID.randomUUID().toString();
    }
}
