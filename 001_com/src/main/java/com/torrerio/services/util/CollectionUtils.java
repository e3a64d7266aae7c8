package com.torrerio.services.util;

import java.util.Collection;

/**
 * Collection helpers.
 */
public class CollectionUtils {

    private CollectionUtils() {
    }

    /**
     * Adds the elements (none for a null array) and returns the collection.
     */
    public static <T, C extends Collection<T>> C addAll(C collection, T[] elements) {
        if (elements != null) {
            for (T element : elements) {
                collection.add(element);
            }
        }
        return collection;
    }

    /**
     * The strings of the collection as an array; null for null.
     */
    public static String[] toArray(Collection<String> collection) {
        return collection == null ? null : collection.toArray(new String[collection.size()]);
    }
}
