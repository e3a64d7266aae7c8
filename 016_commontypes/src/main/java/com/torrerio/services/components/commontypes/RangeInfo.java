/*
 * Describes one interval of a range domain: the bounds as strings, whether each end is open or
 * closed (RangeType) and the FieldType of the values. equals compares all four fields, and
 * hashCode skips any that are null, so equal intervals share a hash code.
 */
package com.torrerio.services.components.commontypes;

import java.io.Serializable;

import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.HashCodeBuilder;

/**
 * 区间值域的相关信息。
 */
public class RangeInfo implements Serializable {
    private static final long serialVersionUID = 1L;

    /**
     * 区间值域中最小值。
     */
    public String             min;
    /**
     * 区间值域中最大值。
     */
    public String             max;
    /**
     * 区间值域区域值定义开闭状态。
     */
    public RangeType          type;
    /**
     * 区间值域区域值类型，参照 {@link com.torrerio.services.components.commontypes.FieldType}
     * 。
     */
    public FieldType          valueType;

    /**
     * RangeInfo区间值域信息类构造函数。
     */
    public RangeInfo() {
        super();

    }

    /**
     * RangeInfo区间值域信息类构造函数。
     * @param minValue 最小值
     * @param maxvalue 最大值
     * @param type 区间值域开闭类型
     * @param valueType 区间值域区域值类型
     */
    public RangeInfo(String minValue, String maxvalue, RangeType type, FieldType valueType) {
        super();
        // The bounds are kept as the given text and are not parsed here.
        this.min = minValue;
        this.max = maxvalue;
        this.type = type;
        this.valueType = valueType;
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == null) {
            return false;
        }
        if (obj == this) {
            return true;
        }

        if (!(obj instanceof RangeInfo)) {
            return false;
        }

        RangeInfo test = (RangeInfo) obj;
        // Bounds compare as strings, so "1" and "1.0" make different intervals even when the value
        // type is numeric.
        return new EqualsBuilder()
                .append(this.min, test.min)
                .append(this.max, test.max)
                .append(this.type, test.type)
                .append(this.valueType, test.valueType)
                .isEquals();
    }

    @Override
    public int hashCode() {
        // Enums are hashed by name, which, unlike an enum's identity-based hashCode, stays the
        // same between JVM runs.
        HashCodeBuilder builder = new HashCodeBuilder(3, 5);
        if (this.min != null) {
            builder.append(this.min);
        }
        if (this.max != null) {
            builder.append(this.max);
        }
        if (this.type != null) {
            builder.append(this.type.name());
        }
        if (this.valueType != null) {
            builder.append(this.valueType.name());
        }
        return builder.toHashCode();
    }
}
