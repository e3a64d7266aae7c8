package com.torrerio.services.util;

import java.util.ArrayList;
import java.util.Collection;

/**
 * Class loading and unchecked conversions.
 */
public class ClassUtils {

    private ClassUtils() {
    }

    public static ClassLoader contextLoader() {
        ClassLoader loader = Thread.currentThread().getContextClassLoader();
        return loader != null ? loader : ClassUtils.class.getClassLoader();
    }

    /**
     * Returns null when the class cannot be loaded.
     */
    public static Class<?> forName(String className) {
        return forName(className, contextLoader());
    }

    public static Class<?> forName(String className, ClassLoader loader) {
        if (className == null) {
            return null;
        }
        try {
            return Class.forName(className, true, loader);
        } catch (ClassNotFoundException | LinkageError e) {
            return null;
        }
    }

    @SuppressWarnings("unchecked")
    public static <T> T transform(Object object) {
        return (T) object;
    }

    /**
     * The elements of the collection that are of the given type, in order.
     */
    public static <T> Collection<T> transformToCollection(Collection<?> collection, Class<T> type) {
        Collection<T> result = new ArrayList<T>();
        if (collection != null) {
            for (Object object : collection) {
                if (type.isInstance(object)) {
                    result.add(type.cast(object));
                }
            }
        }
        return result;
    }
}
