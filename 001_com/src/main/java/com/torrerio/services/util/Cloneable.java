package com.torrerio.services.util;

/**
 * A value that makes copies of itself of its own type.
 *
 * @param <T> the type of the copies
 */
public interface Cloneable<T> extends java.lang.Cloneable {

    /**
     * Narrows Object.clone to return T and makes it public.
     */
    T clone();
}
