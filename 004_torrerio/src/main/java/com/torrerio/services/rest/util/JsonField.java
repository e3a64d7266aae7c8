/*
 * Wraps one writable member of a target object, either a field or a single-argument setter method,
 * so that decoders can assign typed values through one interface. Each constructor fills exactly
 * one of field or writer, and every method branches on whether field is null to choose between
 * field reflection and invoking the setter. The type getters report the field's type or the
 * setter's first parameter type. The setters write to the object captured at construction. Only
 * field-backed instances can be read back through getValue.
 */
package com.torrerio.services.rest.util;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Type;

/**
 * 将字代段与对应的值进行关联
 *
 */
class JsonField {
    /**
     * Set only by the field constructor; null here means this instance is setter-backed.
     */
    private Field field;
    private Object target;
    /**
     * Set only by the method constructor. It is invoked with the target as receiver and the value
     * as its single argument, so it must accept one parameter compatible with that value.
     */
    private Method writer;

    public JsonField(Field field, Object resultObj) {
        this.field = field;
        this.target = resultObj;
    }

    public JsonField(Method writer, Object resultObj) {
        this.writer = writer;
        this.target = resultObj;
    }

    /**
     * For a setter, index 0 of the parameter types is read, so a setter with no parameters raises
     * ArrayIndexOutOfBoundsException here.
     */
    public Class<?> getType() {
        return field == null ? writer.getParameterTypes()[0] : field.getType();
    }

    /**
     * Returns the declared generic type, so a List<Point2D> member yields a ParameterizedType that
     * keeps the element type, which getType drops.
     */
    public Type getGenericType() {
        return field == null ? writer.getGenericParameterTypes()[0]
                : field.getGenericType();
    }

    public void setInt(Object resultObj, int i) throws IllegalArgumentException,
            IllegalAccessException, InvocationTargetException {
        if (field == null) {
            writer.invoke(target, i);
        } else {
            // Field.setInt writes the int without boxing; the field must be an int or a type that
            // an int widens to, such as long or double.
            field.setInt(target, i);
        }
    }

    public void setShort(Object resultObj, short i)
            throws IllegalArgumentException, IllegalAccessException,
            InvocationTargetException {
        if (field == null) {
            writer.invoke(target, i);
        } else {
            // Field.set unwraps the boxed Short and applies widening, so a short can land in a
            // short, int, long, float or double field.
            field.set(target, i);
        }
    }

    public void setByte(Object resultObj, byte i) throws IllegalArgumentException,
            IllegalAccessException, InvocationTargetException {
        if (field == null) {
            writer.invoke(target, i);
        } else {
            field.set(target, i);
        }
    }

    public void setChar(Object resultObj, char i) throws IllegalArgumentException,
            IllegalAccessException, InvocationTargetException {
        if (field == null) {
            writer.invoke(target, i);
        } else {
            field.set(target, i);
        }
    }

    public void setBoolean(Object resultObj, boolean i)
            throws IllegalArgumentException, IllegalAccessException,
            InvocationTargetException {
        if (field == null) {
            writer.invoke(target, i);
        } else {
            field.set(target, i);
        }
    }

    public void setLong(Object resultObj, long i) throws IllegalArgumentException,
            IllegalAccessException, InvocationTargetException {
        if (field == null) {
            writer.invoke(target, i);
        } else {
            field.set(target, i);
        }
    }

    public void setFloat(Object resultObj, float i)
            throws IllegalArgumentException, IllegalAccessException,
            InvocationTargetException {
        if (field == null) {
            writer.invoke(target, i);
        } else {
            field.set(target, i);
        }
    }

    public void setDouble(Object resultObj, double i)
            throws IllegalArgumentException, IllegalAccessException,
            InvocationTargetException {
        if (field == null) {
            writer.invoke(target, i);
        } else {
            field.set(target, i);
        }
    }

    public void set(Object resultObj, String i) throws IllegalArgumentException,
            IllegalAccessException, InvocationTargetException {
        if (field == null) {
            writer.invoke(target, i);
        } else {
            field.set(target, i);
        }
    }

    public void set(Object resultObj, Enum i) throws IllegalArgumentException,
            IllegalAccessException, InvocationTargetException {
        if (field == null) {
            writer.invoke(target, i);
        } else {
            field.set(target, i);
        }
    }

    public void set(Object resultObj, Object i) throws IllegalArgumentException,
            IllegalAccessException, InvocationTargetException {
        if (field == null) {
            writer.invoke(target, i);
        } else {
            field.set(target, i);
        }
    }

    /**
     * Reads only through a field. A setter-backed instance, a null target and a reflection failure
     * all give null, so null does not tell an empty field from an unreadable one.
     */
    public Object getValue() {
        if (target != null && field != null) {
            try {
                return field.get(target);
            } catch (IllegalArgumentException e) {
                return null;
            } catch (IllegalAccessException e) {
                return null;
            }
        } else {
            return null;
        }
    }
}
