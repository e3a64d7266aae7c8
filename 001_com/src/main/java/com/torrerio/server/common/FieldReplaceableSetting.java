/*
 * ReplaceableSetting that reads and writes its value straight through a reflected Field, casting
 * what it reads to String.
 */
package com.torrerio.server.common;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;

public class FieldReplaceableSetting extends ReplaceableSetting {

    private Field field;

    public FieldReplaceableSetting(Class<?> target, Field field, String autoGenerateField) {
        super(target, autoGenerateField);
        this.field = field;
    }

    @Override
    protected void doSetValue(Object toReplace, String set) throws IllegalArgumentException, IllegalAccessException {
        // A final or inaccessible field makes Field.set throw IllegalAccessException, which is
        // passed to the caller.
        field.set(toReplace, set);
    }

    @Override
    protected String doGetValue(Object object) throws IllegalArgumentException, IllegalAccessException,
            InvocationTargetException {
        return (String) field.get(object);
    }

    @Override
    public FieldReplaceableSetting copy() {
        // The copy shares the same Field object and keeps the current property name.
        return new FieldReplaceableSetting(clz, field, this.getPropertyName());
    }
}
