/*
 * Reflects over a bean class to find String settings marked with Property and wraps each as a
 * ReplaceableSetting named by the annotation's propertyName. Getter-based settings are collected
 * before field-based ones, and the two lists are simply concatenated, so a property exposed both
 * ways appears twice.
 */
package com.torrerio.server.common;

import com.torrerio.services.components.spi.Property;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;

public class ConfigClass {

    private Class<?> beanClass;

    public ConfigClass(Class beanClass) {
        this.beanClass = beanClass;
    }

    public List<ReplaceableSetting> getReplaceableFields() {
        List<ReplaceableSetting> result = new ArrayList<>();
        result.addAll(collectMethodSettings());
        result.addAll(collectFieldSettings());
        return result;
    }

    private List<ReplaceableSetting> collectFieldSettings() {
        List<ReplaceableSetting> result = new ArrayList<>();
        // getFields returns public fields only, inherited ones included, so the remaining checks
        // reject final and static fields and non-String types.
        for (Field field : beanClass.getFields()) {
            if (isReplaceableField(field)) {
                Property replaceable = field.getAnnotation(Property.class);
                result.add(ReplaceableSetting.newInstance(beanClass, field, replaceable.propertyName()));
            }
        }
        return result;
    }

    private boolean isReplaceableField(Field field) {
        if (!field.isAnnotationPresent(Property.class)) {
            return false;
        } else if (!isSettableModifier(field.getModifiers())) {
            return false;
        } else if (!isStringType(field.getType())) {
            return false;
        }
        return true;
    }

    private boolean isSettableModifier(int modifiers) {
        return !Modifier.isFinal(modifiers) && isPublicInstanceModifier(modifiers);
    }

    private List<ReplaceableSetting> collectMethodSettings() {
        List<ReplaceableSetting> result = new ArrayList<>();
        // getMethods likewise covers public methods, inherited ones included.
        for (Method method : beanClass.getMethods()) {
            if (isReplaceableMethod(method)) {
                Property replaceable = method.getAnnotation(Property.class);
                result.add(ReplaceableSetting.newInstance(beanClass, method, replaceable.propertyName()));
            }
        }
        return result;
    }

    private boolean isReplaceableMethod(Method method) {
        if (!method.isAnnotationPresent(Property.class)) {
            return false;
        } else if (!hasStringSetter(method)) {
            return false;
        } else if (!isStringType(method.getReturnType())) {
            return false;
        }
        int modifiers = method.getModifiers();
        // Static getters are rejected even when a matching setter exists.
        if (!isPublicInstanceModifier(modifiers)) {
            return false;
        }
        return true;
    }

    private boolean hasStringSetter(Method getter) {
        String getName = getter.getName();
        // The name must be longer than get, so getUrl maps to setUrl while a method named just get
        // is rejected.
        if (getName == null || getName.length() < 4 || !getName.startsWith("get")) {
            return false;
        }
        String expectedSetName = "set" + getName.substring(3);
        try {
            // getMethod finds only public methods with exactly these parameter types, so a
            // non-public setter or one taking another type makes this false; the setter's return
            // type is not checked.
            getter.getDeclaringClass().getMethod(expectedSetName, String.class);
        } catch (SecurityException e) {
            return false;
        } catch (NoSuchMethodException e) {
            return false;
        }
        return true;
    }

    private boolean isStringType(Class<?> type) {
        // Exact match, so fields or getters typed CharSequence or Object do not qualify.
        return String.class.equals(type);
    }

    private boolean isPublicInstanceModifier(int modifiers) {
        return Modifier.isPublic(modifiers) && !Modifier.isStatic(modifiers);
    }
}
