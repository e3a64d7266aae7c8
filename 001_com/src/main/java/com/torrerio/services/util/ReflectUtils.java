package com.torrerio.services.util;

import com.google.common.base.Predicate;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * Lookup of the fields and methods of a class and its superclasses.
 */
public class ReflectUtils {

    private ReflectUtils() {
    }

    /**
     * The fields declared by the class and its superclasses that the predicate accepts.
     */
    public static Iterable<Field> getFileds(Class<?> clazz, Predicate<Field> predicate) {
        List<Field> result = new ArrayList<Field>();
        // Stops before Object, so its members are never included. The subclass comes first, and an
        // overridden member appears once for each class that declares it.
        for (Class<?> c = clazz; c != null && c != Object.class; c = c.getSuperclass()) {
            // Declared fields include private and static ones; the predicate decides which to
            // keep.
            for (Field field : c.getDeclaredFields()) {
                if (predicate.apply(field)) {
                    result.add(field);
                }
            }
        }
        return result;
    }

    /**
     * The methods declared by the class and its superclasses that the predicate accepts.
     */
    public static Collection<Method> getMethods(Class<?> clazz, Predicate<Method> predicate) {
        List<Method> result = new ArrayList<Method>();
        for (Class<?> c = clazz; c != null && c != Object.class; c = c.getSuperclass()) {
            // Interfaces are not walked, so default methods inherited only from an interface are
            // not found.
            for (Method method : c.getDeclaredMethods()) {
                if (predicate.apply(method)) {
                    result.add(method);
                }
            }
        }
        return result;
    }
}
