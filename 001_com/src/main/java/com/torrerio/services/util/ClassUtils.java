package com.torrerio.services.util;

import com.google.common.base.Predicate;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * Class loading and unchecked conversions.
 */
public class ClassUtils {

    private ClassUtils() {
    }

    public static ClassLoader contextLoader() {
        ClassLoader loader = Thread.currentThread().getContextClassLoader();
        // A thread may have no context loader set; the loader of this class is used then.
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
            // The class is initialized here; a missing class, or one that fails to link or
            // initialize, gives null instead of an error.
            return Class.forName(className, true, loader);
        } catch (ClassNotFoundException | LinkageError e) {
            return null;
        }
    }

    @SuppressWarnings("unchecked")
    public static <T> T transform(Object object) {
        // Nothing is checked here; a wrong type fails with ClassCastException only where the
        // caller uses the result.
        return (T) object;
    }

    /**
     * The elements of the collection that are of the given type, in order.
     */
    public static <T> Collection<T> transformToCollection(Collection<?> collection, Class<T> type) {
        Collection<T> result = new ArrayList<T>();
        if (collection != null) {
            for (Object object : collection) {
                // Null elements never pass isInstance, so they are dropped.
                if (type.isInstance(object)) {
                    result.add(type.cast(object));
                }
            }
        }
        return result;
    }

    /**
     * The object as the given type, or null when it is not of that type.
     */
    public static <T> T tryCast(Object object, Class<T> type) {
        // Null gives null.
        return type.isInstance(object) ? type.cast(object) : null;
    }

    /**
     * A proxy of the interface whose calls go to the handler.
     */
    public static <T> T proxy(Class<T> type, InvocationHandler handler) {
        // Bootstrap interfaces report a null class loader, so the context loader defines the proxy
        // instead.
        ClassLoader loader = type.getClassLoader() != null ? type.getClassLoader() : contextLoader();
        return type.cast(Proxy.newProxyInstance(loader, new Class<?>[] { type }, handler));
    }

    /**
     * The interfaces the class and its superclasses implement, their superinterfaces included,
     * that the predicate accepts.
     */
    public static List<Class<?>> getInterfaces(Class<?> type, Predicate<Class<?>> predicate) {
        List<Class<?>> result = new ArrayList<Class<?>>();
        // Each interface appears once, in the order lang3 collects them.
        for (Class<?> anInterface : org.apache.commons.lang3.ClassUtils.getAllInterfaces(type)) {
            if (predicate.apply(anInterface)) {
                result.add(anInterface);
            }
        }
        return result;
    }
}
