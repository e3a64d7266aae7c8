/*
 * Binds a named input, declared by an InputFieldDef annotation on a field, to a pair of read and
 * write strategies. findField scans the class's own declared fields for a matching name, resolves
 * the named getter and setter methods, and falls back to direct field access only when the field
 * is public. Callers then use getFieldValue and setFieldValue on instances of that class; read and
 * write failures are printed and swallowed rather than thrown.
 */
package com.torrerio.annotation;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.Objects;
import java.util.Optional;

class InputField {

    private Class<?> declaredType;
    private Field field;
    private String inputFieldName;
    private IGetter getter;
    private ISetter setter;

    private InputField(Class<?> declaredType, String inputFieldName, Field field, IGetter getter, ISetter setter) {
        this.declaredType = declaredType;
        this.inputFieldName = inputFieldName;
        this.field = field;
        this.getter = getter;
        this.setter = setter;
    }

    public Class<?> getDeclaredType() {
        return declaredType;
    }

    public Field getField() {
        return field;
    }

    public String getInputFieldName() {
        return inputFieldName;
    }

    public Object getFieldValue(Object target) {
        return getter.getValue(target);
    }

    public void setFieldValue(Object target, Object value) {
        setter.setValue(target, value);
    }

    /**
     * Returns null when no annotated field carries the name or when the needed accessors cannot be
     * resolved; a null class throws NullPointerException.
     */
    public static InputField findField(Class<?> declaredType, String inputFieldName) {
        Objects.requireNonNull(declaredType);
        // 根据注解查找输入字段
        return findFieldByAnnotation(declaredType, inputFieldName);
    }

    private static InputField findFieldByAnnotation(Class<?> declaredType, String inputFieldName) {
        // Only fields declared directly on this class are scanned, not inherited ones, and the
        // first matching name wins.
        Field[] declaredFields = declaredType.getDeclaredFields();
        for (Field field : declaredFields) {
            InputFieldDef inputFieldDef = field.getAnnotation(InputFieldDef.class);
            if (inputFieldDef != null) {
                if (inputFieldDef.name().equals(inputFieldName)) {
                    Method getterMethod = null;
                    Method setterMethod = null;
                    getterMethod = findMethod(declaredType, inputFieldDef.getter());
                    // The setter must take exactly one parameter of the field's declared type; a
                    // setter for a boxed or wider type is not found.
                    setterMethod = findMethod(declaredType, inputFieldDef.setter(), field.getType());
                    IGetter getter;
                    ISetter setter;
                    // A non-public field has no direct fallback, so both a getter name and a
                    // setter name must resolve to methods, or the lookup yields null.
                    if (!Modifier.isPublic(field.getModifiers())) {
                        getter = Optional.ofNullable(getterMethod).map(MethodGetter::new).orElse(null);
                        setter = Optional.ofNullable(setterMethod).map(MethodSetter::new).orElse(null);
                    } else {
                        // For a public field each side independently prefers the named method and
                        // otherwise reads or writes the field itself.
                        getter = Optional.ofNullable(getterMethod).map(MethodGetter::new).map(IGetter.class::cast).orElse(new FieldGetter(field));
                        setter = Optional.ofNullable(setterMethod).map(MethodSetter::new).map(ISetter.class::cast).orElse(new FieldSetter(field));
                    }
                    if (getter == null || setter == null) {
                        return null;
                    }
                    return new InputField(declaredType, inputFieldName, field, getter, setter);
                }
            }
        }
        return null;
    }

    private static Method findMethod(Class<?> declaredType, String methodName, Class<?>... argumentTypes) {
        // An empty name, the annotation default, means no method was configured.
        if (Utils.isNullOrEmpty(methodName)) {
            return null;
        }
        try {
            // getMethod sees public methods only, including inherited ones; a missing method is
            // printed and treated as absent.
            return declaredType.getMethod(methodName, argumentTypes);
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        }
        return null;
    }

    //region 定义接口
    interface IGetter {
        Object getValue(Object target);
    }

    interface ISetter {
        void setValue(Object target, Object value);
    }
    //endregion

    //region getter
    static class FieldGetter implements IGetter {
        private Field field;

        public FieldGetter(Field field) {
            this.field = field;
        }

        @Override
        public Object getValue(Object target) {
            try {
                // Access is opened for the read and set back to false afterwards; a failed read
                // returns null.
                if (!field.isAccessible()) {
                    field.setAccessible(true);
                }
                return field.get(target);
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } finally {
                field.setAccessible(false);
            }
            return null;
        }
    }

    static class MethodGetter implements IGetter {
        private Method method;

        public MethodGetter(Method method) {
            Objects.requireNonNull(method);
            this.method = method;
        }

        @Override
        public Object getValue(Object target) {
            try {
                // Unlike the other strategies, this one leaves the method accessible after the
                // call; exceptions from the invoked getter are printed and give null.
                if (!method.isAccessible()) {
                    method.setAccessible(true);
                }
                return method.invoke(target);
            } catch (IllegalAccessException | InvocationTargetException e) {
                e.printStackTrace();
            }
            return null;
        }
    }
    //endregion

    //region setter
    static class FieldSetter implements ISetter {
        private Field field;

        public FieldSetter(Field field) {
            this.field = field;
        }

        @Override
        public void setValue(Object target, Object value) {
            // A null target is rejected up front, so a static field cannot be written through this
            // path.
            Objects.requireNonNull(target);
            try {
                if (!field.isAccessible()) {
                    field.setAccessible(true);
                }
                field.set(target, value);
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } finally {
                field.setAccessible(false);
            }
        }
    }

    static class MethodSetter implements ISetter {
        private Method method;

        public MethodSetter(Method method) {
            Objects.requireNonNull(method);
            this.method = method;
        }

        @Override
        public void setValue(Object target, Object value) {
            try {
                if (!method.isAccessible()) {
                    method.setAccessible(true);
                }
                // Errors thrown by the setter itself arrive wrapped in InvocationTargetException
                // and are only printed, so the caller sees no failure.
                method.invoke(target, value);
            } catch (IllegalAccessException | InvocationTargetException e) {
                e.printStackTrace();
            } finally {
                method.setAccessible(false);
            }
        }
    }
    //endregion
}
