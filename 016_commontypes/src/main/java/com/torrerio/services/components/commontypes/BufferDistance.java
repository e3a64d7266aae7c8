/*
 * Represents a buffer width given either as a fixed number (value) or as an expression (exp). A
 * non-null exp marks the expression form, and getDistance returns whichever form is set. The
 * string constructor trims its input, rejects a blank one, and sets value to -1.0. The double
 * constructor leaves exp null. fromDouble and fromExpression simply delegate to these
 * constructors, and equals and hashCode compare both fields.
 */
package com.torrerio.services.components.commontypes;

import com.torrerio.services.util.ResourceManager;

import java.io.Serializable;

import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.HashCodeBuilder;

public class BufferDistance implements Serializable {

    private static final long serialVersionUID = 1L;
    private static final ResourceManager RESOURCE = ResourceManager.getCommontypesResource();

    /**
     * 缓冲区宽度的值
     */
    public double value;

    /**
     * 缓冲区宽度的表达式
     */
    public String exp;


    /**
     * BufferDistance 的构造函数
     */
    public BufferDistance() {
    }

    /**
     * 拷贝构造函数
     * 
     * @param source
     */
    public BufferDistance(BufferDistance source) {
        // A null source is rejected with an IllegalArgumentException, using the shared
        // "constructor.argument.null" message.
        if (source == null) {
            throw new IllegalArgumentException(RESOURCE.getMessage("constructor.argument.null",
                    BufferDistance.class.getName()));
        }

        // A double and a String cannot be changed in place, so plain assignment gives an
        // independent copy.
        value = source.value;
        exp = source.exp;
    }

    /**
     * 对比函数
     * 
     * @param obj
     */
    @Override
    public boolean equals(Object obj) {
        return (obj == this) || (this.preEqual(obj) && this.equalTo(obj));
    }

    private boolean preEqual(Object obj) {
        // The superclass is Object, so this always returns true.
        if ((BufferDistance.class.getSuperclass()).equals(Object.class)) {
            return true;
        } else {
            return super.equals(obj);
        }
    }

    /**
     * 对比函数
     * 
     * @param obj
     */
    private boolean equalTo(Object obj) {

        BufferDistance bufferDistance = null;
        // A null or foreign object fails here, so equals returns false for it.
        if (obj instanceof BufferDistance) {
            bufferDistance = (BufferDistance) obj;
        } else {
            return false;
        }

        EqualsBuilder builder = new EqualsBuilder();

        // EqualsBuilder compares doubles through Double.doubleToLongBits, so NaN equals NaN while
        // 0.0 and -0.0 differ.
        builder.append(this.value, bufferDistance.value);
        builder.append(this.exp, bufferDistance.exp);
        return builder.isEquals();
    }

    /**
     * 哈希函数
     */
    @Override
    public int hashCode() {
        // Both seeds are odd, as HashCodeBuilder requires.
        HashCodeBuilder builder = new HashCodeBuilder(1405, 1407);
        builder.append(this.value);
        builder.append(this.exp);
        return builder.toHashCode();
    }

    public BufferDistance(double value) {
        this.value = value;
        this.exp = null;
    }

    public BufferDistance(String exp) {
        // Example: "  a*2 " gives exp "a*2" and value -1.0. A null, "" or "   " input throws an
        // IllegalArgumentException.
        if (exp == null || exp.trim().length() == 0) {
            throw new IllegalArgumentException(
                    RESOURCE.getMessage("BufferDistance.constructorByString.argument.exp.illegal"));
        } else {
            this.exp = exp.trim();
            this.value = -1.0;
        }

    }

    /**
     * 创建一个以数值为缓冲区半径的对象。
     * 
     * @param distance 缓冲区半径
     * @return 作为缓冲半径的 {@link BufferDistance} 对象
     */
    public static BufferDistance fromDouble(double distance) {
        return new BufferDistance(distance);
    }

    /**
     * 创建一个以表达式为缓冲区半径的对象。
     * 
     * @param distance 缓冲区半径
     * @return 作为缓冲半径的{@link BufferDistance} 对象
     */
    public static BufferDistance fromExpression(String distance) {
        return new BufferDistance(distance);
    }

    /**
     * 获取缓冲区距离对象。
     * 
     * @return 缓冲区距离
     */
    public Object getDistance() {
        // Example: new BufferDistance(10.0) returns a boxed Double 10.0, while fromExpression("x")
        // returns "x". The default constructor leaves exp null, so it returns 0.0.
        if (exp == null) {
            return this.value;
        } else {
            return exp;
        }

    }
}
