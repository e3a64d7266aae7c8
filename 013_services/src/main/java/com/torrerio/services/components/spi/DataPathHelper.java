package com.torrerio.services.components.spi;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

/**
 * Reads the value a {@link ReferencePath} points at in a setting object: a public field, or the
 * result of a public no-argument method.
 */
public class DataPathHelper {

    /**
     * Any reflection failure, such as an inaccessible field or a wrong target, is rethrown
     * unchecked.
     */
    public static Object a(Field field, Object target) {
        try {
            return field.get(target);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Invoked with no arguments, so only no-argument methods can be read this way.
     */
    public static Object a(Method method, Object target) {
        try {
            return method.invoke(target);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * The data paths of a setting: its public fields marked {@link DataPath}, then its marked
     * getter and setter pairs (a String getter and a one-String setter, paired by index).
     */
    public static List<DataPathItem> create(Object config) {
        List<DataPathItem> result = new ArrayList<DataPathItem>();
        // A null setting has no data paths.
        if (config == null) {
            return result;
        }
        // getFields answers public fields only, inherited ones included.
        for (Field field : config.getClass().getFields()) {
            if (field.getAnnotation(DataPath.class) != null) {
                DataPathItem item = new DataPathItem();
                item.fieldName = field.getName();
                result.add(item);
            }
        }
        List<Method> getters = new ArrayList<Method>();
        List<Method> setters = new ArrayList<Method>();
        for (Method method : config.getClass().getMethods()) {
            if (method.getAnnotation(DataPath.class) == null) {
                continue;
            }
            // Only String getters without parameters and setters taking one String count. Other
            // marked methods are ignored.
            if (method.getParameterTypes().length == 0 && String.class.equals(method.getReturnType())) {
                getters.add(method);
            } else if (method.getParameterTypes().length == 1 && String.class.equals(method.getParameterTypes()[0])) {
                setters.add(method);
            }
        }
        // Every getter needs a setter; unequal counts are refused.
        if (getters.size() != setters.size()) {
            throw new IllegalArgumentException("unabled to sync data.");
        }
        // Pairing goes by sorted position, not by name. With equal indexes the order comes from
        // getMethods, which is unspecified.
        Comparator<Method> byIndex = Comparator.comparingInt(method -> method.getAnnotation(DataPath.class).index());
        getters.sort(byIndex);
        setters.sort(byIndex);
        for (int i = 0; i < getters.size(); i++) {
            DataPathItem item = new DataPathItem();
            item.getterName = getters.get(i).getName();
            item.setterName = setters.get(i).getName();
            result.add(item);
        }
        return result;
    }
}
