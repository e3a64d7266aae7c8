/*
 * Scans a bean class for public, non-static members annotated with Property that hold a String
 * value. Each qualifying member becomes a ReplaceableSetting under the annotation's propertyName.
 * A getter qualifies when it returns String and its class has a public set method with the same
 * suffix taking one String. A field qualifies when it is non-final and of type String. Only public
 * members are seen, inherited ones included, because getMethods and getFields are used.
 */
package com.torrerio.server.impl;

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

    /**
     * Getter-based settings come first, then field-based ones; a property exposed both by a getter
     * and by a public field appears twice.
     */
    public List<ReplaceableSetting> getReplaceableFields() {
	List<ReplaceableSetting> settings = new ArrayList<>();
	settings.addAll(collectMethodSettings());
	settings.addAll(collectFieldSettings());
	return settings;
    }

    private List<ReplaceableSetting> collectFieldSettings() {
	List<ReplaceableSetting> settings = new ArrayList<>();
	for (Field field : this.beanClass.getFields()) {
	    if (isReplaceableField(field)) {
		Property prop = field.getAnnotation(Property.class);
		settings.add(ReplaceableSetting.newInstance(beanClass, field,
			prop.propertyName()));
	    }
	}
	return settings;
    }

    private boolean isReplaceableField(Field field) {
	if (!field.isAnnotationPresent(Property.class)) {
	    return false;
	}
	return isSettableModifier(field.getModifiers())
		&& isStringType(field.getType());
    }

    private boolean isSettableModifier(int modifiers) {
	// Final fields are excluded because the setting must be writable.
	return !Modifier.isFinal(modifiers) && isPublicInstanceModifier(modifiers);
    }

    private List<ReplaceableSetting> collectMethodSettings() {
	List<ReplaceableSetting> settings = new ArrayList<>();
	for (Method method : this.beanClass.getMethods()) {
	    if (isReplaceableMethod(method)) {
		Property prop = method.getAnnotation(Property.class);
		settings.add(ReplaceableSetting.newInstance(beanClass, method,
			prop.propertyName()));
	    }
	}
	return settings;
    }

    private boolean isReplaceableMethod(Method method) {
	if (!method.isAnnotationPresent(Property.class)) {
	    return false;
	}
	return hasMatchingSetter(method) && isStringType(method.getReturnType())
		&& isPublicInstanceModifier(method.getModifiers());
    }

    private boolean hasMatchingSetter(Method method) {
	String getterName = method.getName();
	// Needs at least one character after "get", e.g. getUrl maps to setUrl(String); a method named
	// just "get" or isUrl is rejected.
	if (getterName != null && getterName.length() >= 4
		&& getterName.startsWith("get")) {
	    String propertyNamePart = getterName.substring(3);
	    String setterName = "set" + propertyNamePart;
	    Class<?> typeClass = method.getDeclaringClass();
	    try {
		// The setter must be public and take exactly one String; a missing setter or a
		// SecurityException makes the getter ineligible.
		typeClass.getMethod(setterName, new Class<?>[] { String.class });
		return true;
	    } catch (SecurityException e) {
		return false;
	    } catch (NoSuchMethodException e) {
		return false;
	    }
	}
	return false;
    }

    private boolean isStringType(Class<?> fieldType) {
	return String.class.equals(fieldType);
    }

    private boolean isPublicInstanceModifier(int modifiers) {
	return Modifier.isPublic(modifiers) && !Modifier.isStatic(modifiers);
    }
}
