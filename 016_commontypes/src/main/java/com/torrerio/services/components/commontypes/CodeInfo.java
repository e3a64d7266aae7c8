/*
 * A code value kept as a string together with its field type. equals compares both fields with
 * EqualsBuilder, and hashCode hashes value directly and valueType by its name(), leaving out
 * either one when it is null. So two instances with equal fields always get the same hash.
 */
package com.torrerio.services.components.commontypes;

import java.io.Serializable;

import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.HashCodeBuilder;

public class CodeInfo implements Serializable {

    private static final long serialVersionUID = 1L;

    public String value;

    public FieldType valueType;

    public CodeInfo() {
    }

    /**
     * 构造方法
     * 
     * @param value
     * @param valueType
     */
    public CodeInfo(String value, FieldType valueType) {
        this.value = value;
        this.valueType = valueType;
    }

    /**
     * 对比函数。判断对象是否相等。
     * 
     * @param obj
     */
    @Override
    public boolean equals(Object obj) {
        if (obj == null) {
            return false;
        }
        if (obj == this) {
            return true;
        }
        // This also covers subclasses. null was already handled above.
        if (!(obj instanceof CodeInfo)) {
            return false;
        } else {
            CodeInfo that = (CodeInfo) obj;
            return new EqualsBuilder().append(this.value, that.value).append(this.valueType, that.valueType)
                    .isEquals();
        }
    }

    /**
     * 哈希函数
     */
    @Override
    public int hashCode() {
        HashCodeBuilder builder = new HashCodeBuilder(3, 5);

        // A null field adds nothing to the hash, so a CodeInfo with both fields null hashes to the
        // builder's starting value.
        if (null != this.value) {
            builder.append(this.value);
        }
        if (null != this.valueType) {
            builder.append(this.valueType.name());
        }

        return builder.toHashCode();
    }
}
