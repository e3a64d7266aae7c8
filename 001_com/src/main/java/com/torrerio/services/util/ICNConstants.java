package com.torrerio.services.util;

/**
 * Switches the server reads from its process environment.
 */
public final class ICNConstants {

    private ICNConstants() {
    }

    /**
     * Whether the environment variable of that name is set to "true" (case ignored).
     */
    public static boolean isEnvTrue(String name) {
        // An unset variable gives false. The value is not trimmed, so " true" is false.
        return Boolean.parseBoolean(System.getenv(name));
    }
}
