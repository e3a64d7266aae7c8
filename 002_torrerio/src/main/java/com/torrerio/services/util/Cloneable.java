package com.torrerio.services.util;

/**
 * An object that hands out copies of itself, typed.
 */
public interface Cloneable<T> {

    /**
     * Typed as T, so callers get a copy without casting.
     */
    T clone();
}
