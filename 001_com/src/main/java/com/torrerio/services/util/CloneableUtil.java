package com.torrerio.services.util;

/**
 * Null-safe copies of {@link Cloneable} values.
 */
public class CloneableUtil {

    private CloneableUtil() {
    }

    /**
     * The copy of the value, or null for null.
     */
    public static <T extends Cloneable<T>> T clone(T value) {
        // Null gives null; otherwise the copy is whatever T's clone makes.
        return value == null ? null : value.clone();
    }
}
