package com.torrerio.services.util;

import java.util.Collection;
import java.util.HashSet;
import java.util.Set;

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
                // Null elements of the array are added as they are, where the collection allows
                // them.
                collection.add(element);
            }
        }
        return collection;
    }

    /**
     * The strings of the collection as an array; null for null.
     */
    public static String[] toArray(Collection<String> collection) {
        // The array is sized to the collection and filled in its iteration order.
        return collection == null ? null : collection.toArray(new String[collection.size()]);
    }

    /**
     * A new set of the elements of the first set that the second does not hold.
     */
    public static <T> Set<T> subtract(Set<T> from, Set<T> removed) {
        Set<T> result = new HashSet<T>(from);
        // Neither argument set is changed.
        result.removeAll(removed);
        return result;
    }
}
