/*
 * Describes a filter on one field: a set of long values plus a mode saying whether those values
 * are shown or hidden. A copy made through the copy constructor or copy() gets its own values
 * array. equals and hashCode compare the field name, the array contents and the mode.
 */
package com.torrerio.services.components.commontypes;

import java.io.Serializable;

import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.HashCodeBuilder;

public class FieldValuesDisplayFilter implements Serializable {
    private static final long serialVersionUID = 8722242860855050499L;

    /**
     * 进行过滤的字段名。
     */
    public String fieldName;

    /**
     * 显示或不显示的字段值。
     */
    public long[] values;

    /**
     * 指定 <code>values</code> 中的字段值是否需要显示。
     */
    public FieldValuesDisplayMode fieldValuesDisplayMode;

    /**
     * 该类无参构造函数。
     */
    public FieldValuesDisplayFilter() {
    }

    /**
     * 复制构造函数。
     * 
     * @param fieldValuesDisplayFilter 需要赋值的 FieldValuesDisplayFilter 对象。
     */
    public FieldValuesDisplayFilter(FieldValuesDisplayFilter fieldValuesDisplayFilter) {
        if (fieldValuesDisplayFilter == null) {
            // Null is rejected before any field is read.
            throw new IllegalArgumentException("Copy constructor argument cannot be null!");
        }
        this.fieldName = fieldValuesDisplayFilter.fieldName;
        if (fieldValuesDisplayFilter.values != null) {
            // clone() of a long[] gives a new array with the same values, so later edits to either
            // filter's values stay separate; a null array stays null.
            this.values = fieldValuesDisplayFilter.values.clone();
        }
        this.fieldValuesDisplayMode = fieldValuesDisplayFilter.fieldValuesDisplayMode;
    }
    
    /**
     * 拷贝当前 FieldValuesDisplayFilter 对象并返回对应的 FieldValuesDisplayFilter 对象。
     *
     * @return 拷贝当前 FieldValuesDisplayFilter 对象产生的 FieldValuesDisplayFilter 对象。
     */
    public FieldValuesDisplayFilter copy() {
        // Same result as calling the copy constructor on this object.
        return new FieldValuesDisplayFilter(this);
    }

    /**
     * 获取 FieldValuesDisplayFilter 对象的 HASH 序列号。
     *
     * @return FieldValuesDisplayFilter 对象的 HASH 序列号。
     */
    @Override
    public int hashCode() {
        // Uses the default builder seeds. The long[] overload hashes the array contents, which
        // matches the element-wise comparison in equals.
        return new HashCodeBuilder().append(fieldName).append(values).append(fieldValuesDisplayMode).toHashCode();
    }

    /**
     * 判断传入的对象是否跟本对象相等。
     *
     * @return 传入的对象是否跟本对象相等。
     */
    @Override
    public boolean equals(Object obj) {
        if (obj == null) {
            return false;
        }
        if (obj == this) {
            return true;
        }
        if (!(obj instanceof FieldValuesDisplayFilter)) {
            return false;
        }
        FieldValuesDisplayFilter rhs = (FieldValuesDisplayFilter) obj;
        // Filters with values {1, 2} and {1, 2} are equal, while {1, 2} and {2, 1} are not,
        // because arrays are compared in order.
        return new EqualsBuilder().append(fieldName, rhs.fieldName).append(values, rhs.values).append(fieldValuesDisplayMode, rhs.fieldValuesDisplayMode).isEquals();
    }
}
