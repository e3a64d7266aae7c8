/*
 * Names the weight fields for network analysis: a general name, one field for the forward
 * direction of an arc and one for the backward direction, plus the unit. The class provides a
 * null-checked copy constructor and value equality over all four fields, with a hashCode built
 * from the same four fields.
 */
package com.torrerio.services.components.commontypes;

import com.torrerio.services.util.ResourceManager;

import java.io.Serializable;

import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.HashCodeBuilder;

/**
 * 网络分析中的权值字段信息，允许分别为弧段的正向和反向设置不同的权值（值可以相同）。其中正向指的是弧段的起点和终点分别对应结点的
 * 起始点和终点，反向则是与正向相反的方向。
 */
public class WeightFieldInfo implements Serializable {
    private static final long serialVersionUID = 6447321336528434547L;
    /**
     * Used only to localize the null-argument message in the copy constructor.
     */
    private static final ResourceManager resource = ResourceManager.getCommontypesResource();
    /**
     * 权值字段名称。
     */
    public String name;
    /**
     * 正向权值字段名称。
     */
    public String forwardWeightField;
    /**
     * 反向权值字段名称。
     */
    public String backWeightField;

    /**
     * 权值的单位。
     */
    public Unit unit;

    /**
     * 构造函数。
     */
    public WeightFieldInfo() {
        // empty
    }

    /**
     * 拷贝构造函数。
     *
     * @param other 另一个实例。
     */
    public WeightFieldInfo(WeightFieldInfo other) {
        if (other == null) {
            // Failing here with a clear message avoids a NullPointerException on the first field
            // read.
            throw new IllegalArgumentException(resource.getMessage("constructor.argument.null", WeightFieldInfo.class.getName()));
        }
        this.name = other.name;
        this.forwardWeightField = other.forwardWeightField;
        this.backWeightField = other.backWeightField;
        this.unit = other.unit;
    }

    @Override
    public boolean equals(Object other) {
        if (other == this) {
            return true;
        }

        // The superclass is Object, so this condition is false and Object's identity check is
        // skipped; without that, no two distinct instances could ever compare equal.
        if (!WeightFieldInfo.class.getSuperclass().equals(Object.class)) {
            if (!super.equals(other)) {
                return false;
            }
        }
        // instanceof also returns false for null, so no separate null check is needed.
        if (!(other instanceof WeightFieldInfo)) {
            return false;
        }
        WeightFieldInfo that = (WeightFieldInfo) other;
        return this.equalTo(that);
    }

    /**
     * Compares the four fields; unit is compared with its own equals, and null matches only null.
     */
    private boolean equalTo(WeightFieldInfo other) {
        EqualsBuilder equalsBuilder = new EqualsBuilder();

        equalsBuilder.append(this.name, other.name);
        equalsBuilder.append(this.forwardWeightField, other.forwardWeightField);
        equalsBuilder.append(this.backWeightField, other.backWeightField);
        equalsBuilder.append(this.unit, other.unit);

        return equalsBuilder.isEquals();
    }

    @Override
    public int hashCode() {
        // Hashes the same four fields equalTo compares, so equal objects hash alike.
        HashCodeBuilder hashCodeBuilder = new HashCodeBuilder(1153, 1155);
        hashCodeBuilder.append(name);
        hashCodeBuilder.append(forwardWeightField);
        hashCodeBuilder.append(backWeightField);
        hashCodeBuilder.append(unit);

        return hashCodeBuilder.toHashCode();
    }

}
