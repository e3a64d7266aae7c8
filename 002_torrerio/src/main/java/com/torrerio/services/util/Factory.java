package com.torrerio.services.util;

/**
 * Creates objects of one type.
 */
public interface Factory<T> {

    /**
     * Returns one object of type T for each call.
     */
    T create();
}
