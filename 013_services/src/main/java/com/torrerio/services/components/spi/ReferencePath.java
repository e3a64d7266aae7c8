/*
 * Wraps a public field, a single method, or a getter/setter pair so that a property path can be
 * serialized: each wrapper keeps only class, member and parameter-type names, and its reflective
 * handle is transient. Each get, set or invoke call rebuilds that handle from the names with
 * Class.forName plus getField or getMethod, so a deserialized copy works without extra setup.
 * getValue reads through the field, the single method, or the getter, in that order. setValue
 * writes only through the field or setter, and getStringValue reads only through the field or
 * getter. Equality and hashing use the wrapped members, never the display name.
 */
package com.torrerio.services.components.spi;

import java.io.Serializable;
import java.lang.reflect.Field;
import java.lang.reflect.Method;

import org.apache.commons.lang.builder.HashCodeBuilder;
import org.apache.commons.lang3.builder.EqualsBuilder;

/**
 * 属性引用路径封装类
 * 
 * <p>
 * 该类用于对属性引用路径进行封装，其中包括了直接属性路径以及间接属性路径的封装。对于直接属性路径 则直接保存{@link Field}
 * 的定义信息，在获取属性值时，通过{@link Field#get(Object)}方法来进行;对于间接属性路径
 * 则采用对应设置和获取方法的定义信息，在获取属性值时通过{@link Method#invoke(Object, Object...)}
 * 方法来进行反射调用以获取属性值。
 * 
 * <p>
 * {@code ReferencePath}构造方法支持{@link Field}封装和{@link Method}封装，
 * 但不允许混合封装，即在同一个{@code ReferencePath}实例中，{@link #field}或者
 * {@link #method}字段为null，或者{@link #getter}和{@link #setter}都为null。
 */
public class ReferencePath implements Serializable {

    private static final long serialVersionUID = 3284856503000219396L;

    /**
     * Stores the declaring class name and field name in place of the Field itself, since Field is
     * not serializable.
     */
    public static class SerializableField implements Serializable {

        private static final long serialVersionUID = -5158477777492577368L;

        private String className;

        private String fieldName;

        /**
         * Left null by the constructor and after deserialization; only initField assigns it.
         */
        private transient Field field;

        public SerializableField(Field field) {
            this.className = field.getDeclaringClass().getName();
            this.fieldName = field.getName();
        }

        @Override
        public boolean equals(Object that) {
            if (that == this) {
                return true;
            }

            if (!(that instanceof SerializableField)) {
                return false;
            }

            SerializableField otherField = (SerializableField) that;
            EqualsBuilder equalsBuilder = new EqualsBuilder();
            // Two wrappers are equal when class name and field name match, so a copy that has been
            // serialized and read back equals the original.
            equalsBuilder.append(className, otherField.className).append(fieldName, otherField.fieldName);
            return equalsBuilder.isEquals();
        }

        @Override
        public int hashCode() {
            HashCodeBuilder hashCodeBuilder = new HashCodeBuilder(1506051541, 1506051543);
            // Hashes the same two values that equals compares, keeping hashCode consistent with
            // equals.
            hashCodeBuilder.append(className).append(fieldName);
            return hashCodeBuilder.toHashCode();
        }

        /**
         * 设置当前对象所封装的{@link Field}对象中的值
         * 
         * @param target 目标对象
         * @param value 要设置字段的值
         */
        public void set(Object target, String value) {
            // The field is looked up again on every call, so this works even after deserialization
            // left the transient handle null.
            initField();
            try {
                // value is always a String; a field of an incompatible type makes Field.set throw,
                // which is rewrapped as IllegalStateException.
                field.set(target, value);
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        }

        private void initField() {
            try {
                // Class.forName resolves the name with the class loader that loaded this class.
                Class<?> declareClass = Class.forName(className);
                // getField finds only public fields, including inherited ones, so a path to a
                // non-public field fails here.
                field = declareClass.getField(fieldName);
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        }

        /**
         * 获取目标对象的对应字段的值
         * 
         * @param target 目标对象值
         * @return 目标对象的对应字段的值
         */
        public Object get(Object target) {
            // Resolves the field before reading, for the same reason as in set.
            initField();
            return DataPathHelper.a(field, target);
        }
    }

    /**
     * Stores parameter type names so that overloads of the same method name stay distinct after
     * serialization.
     */
    public static class SerializableMethod implements Serializable {

        private static final long serialVersionUID = -7395707670793680567L;

        private String className;

        private String methodName;

        private String[] paramTypeNames;

        private transient Method method;

        public SerializableMethod(Method method) {
            this.className = method.getDeclaringClass().getName();
            this.methodName = method.getName();
            // For setName(String) this gives paramTypeNames {"java.lang.String"}, which initMethod
            // later turns back into classes.
            Class<?>[] paramTypes = method.getParameterTypes();
            this.paramTypeNames = new String[paramTypes.length];
            for (int i = 0; i < paramTypeNames.length; i++) {
                this.paramTypeNames[i] = paramTypes[i].getName();
            }
        }

        @Override
        public boolean equals(Object that) {
            if (that == this) {
                return true;
            }

            if (!(that instanceof SerializableMethod)) {
                return false;
            }

            SerializableMethod otherMethod = (SerializableMethod) that;
            EqualsBuilder equalsBuilder = new EqualsBuilder();
            // EqualsBuilder compares the parameter-name arrays element by element, not by
            // reference.
            equalsBuilder.append(className, otherMethod.className)
                    .append(methodName, otherMethod.methodName)
                    .append(paramTypeNames, otherMethod.paramTypeNames);
            return equalsBuilder.isEquals();
        }

        @Override
        public int hashCode() {
            HashCodeBuilder hashCodeBuilder = new HashCodeBuilder(1506051539, 1506051541);
            hashCodeBuilder.append(className).append(methodName).append(paramTypeNames);
            return hashCodeBuilder.toHashCode();
        }

        /**
         * 调用当前对象封装的{@link Method}设置目标对象的值
         * 
         * @param target 目标对象
         * @param value 要设置字段的值
         */
        public void invoke(Object target, String value) {
            initMethod();
            try {
                // Exactly one String argument is passed, so only methods taking a single String
                // parameter can be invoked successfully.
                method.invoke(target, value);
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        }

        private void initMethod() {
            try {
                Class<?>[] paramTypes = new Class<?>[paramTypeNames.length];
                for (int i = 0; i < paramTypeNames.length; i++) {
                    paramTypes[i] = Class.forName(paramTypeNames[i]);
                }
                Class<?> componentClass = Class.forName(className);
                // getMethod finds only public methods, including inherited ones.
                method = componentClass.getMethod(methodName, paramTypes);
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        }

        /**
         * 获取目标对象的对应getter方法的值
         * 
         * @param target 目标对象值
         * @return 目标对象的对应getter方法的值
         */
        public Object get(Object target){
            initMethod();
            return DataPathHelper.a(method, target);
        }
    }

    /**
     * Each constructor fills exactly one form: field alone, method alone, or getter plus setter;
     * the others stay null.
     */
    private SerializableField field;

    private SerializableMethod method;

    private SerializableMethod setter;

    private SerializableMethod getter;

    /**
     * Display text only; toString returns it, and equals and hashCode ignore it.
     */
    private String pathName;

    public ReferencePath(Field field) {
        // The field's simple name becomes the display name, for example "title".
        this.field = new SerializableField(field);
        this.pathName = field.getName();
    }

    public ReferencePath(Method method) {
        this.method = new SerializableMethod(method);
        this.pathName = method.getName();
    }

    /**
     * 构造方法
     * <p>
     * 采用"读-写"方法对来封装获得的{@link ReferencePath}对象
     * 
     * @param getter 读方法
     * @param setter 写方法
     */
    public ReferencePath(Method getter, Method setter) {
        this.getter = new SerializableMethod(getter);
        this.setter = new SerializableMethod(setter);
        // A getter getName with a setter setName gives the display name "getName:setName".
        this.pathName = getName(getter) + ':' + getName(setter);
    }

    @Override
    public boolean equals(Object that) {
        if (that == this) {
            return true;
        }

        if (!(that instanceof ReferencePath)) {
            return false;
        }

        ReferencePath otherPath = (ReferencePath) that;
        EqualsBuilder equalsBuilder = new EqualsBuilder();
        // Unset members are null on both sides and compare equal, so paths of different forms
        // never match each other.
        equalsBuilder.append(field, otherPath.field).append(getter, otherPath.getter)
                .append(setter, otherPath.setter).append(method, otherPath.method);
        return equalsBuilder.isEquals();
    }

    @Override
    public int hashCode() {
        HashCodeBuilder hashCodeBuilder = new HashCodeBuilder(1506051535, 1506051537);
        hashCodeBuilder.append(field).append(getter).append(setter).append(method);
        return hashCodeBuilder.toHashCode();
    }

    private String getName(Method method) {
        // Returns "NULL" in place of a missing method's name.
        return method == null ? "NULL" : method.getName();
    }

    /**
     * A path built from a getter/setter pair has neither field nor method set, so getValue reads
     * it through the getter.
     */
    Object getValue(Object target) {
        // A field path is tried first, then a single-method path; a getter/setter path is reached
        // only when both are null.
        return field != null ? field.get(target) : (method != null ? method.get(target) : getter.get(target));
    }

    /**
     * Writes value through the field or the setter; a path built from a single method has neither.
     */
    void setValue(Object target, String value) {
        try {
            if (field != null) {
                field.set(target, value);
                return;
            }
            if (setter != null) {
                setter.invoke(target, value);
                return;
            }
        } catch (Exception e) {
            // An IllegalStateException from set or invoke is wrapped again here, so the original
            // cause sits two levels down.
            throw new IllegalStateException(e);
        }
        // Reached only for a single-method path, which cannot be written.
        throw new IllegalStateException();
    }

    /**
     * Reads through the field or getter and casts the result to String; a non-String value makes
     * the cast throw ClassCastException.
     */
    String getStringValue(Object target) {
        if (field != null) {
            return (String) field.get(target);
        } else if (getter != null) {
            return (String) getter.get(target);
        } else {
            // Reached for a single-method path, which getValue can read but this method rejects.
            throw new IllegalStateException();
        }
    }

    @Override
    public String toString() {
        // Returns the display name set by the constructor, such as a field name or
        // "getter:setter".
        return pathName;
    }

}
