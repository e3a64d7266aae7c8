package com.torrerio.services.util;

/**
 * Makes new objects of a type.
 *
 * @param <T> the type made
 */
public interface Factory<T> {

    /**
     * Each call makes a new object of type T.
     */
    T create();
}
