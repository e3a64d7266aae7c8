package com.torrerio.services.components.spi;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

/**
 * Reads the value a {@link ReferencePath} points at in a setting object: a public field, or the
 * result of a public no-argument method.
 */
public class DataPathHelper {

    public static Object a(Field field, Object target) {
        try {
            return field.get(target);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    public static Object a(Method method, Object target) {
        try {
            return method.invoke(target);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
