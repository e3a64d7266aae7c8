/*
 * Describes a range domain on a dataset field: besides the name, description, field name and value
 * type kept by DomainInfo, it holds a count of ranges and a RangeInfo array. Both constructors set
 * type to DomainType.RANGE after the superclass constructor runs, so an instance starts as RANGE
 * whichever constructor built it.
 */
package com.torrerio.services.components.commontypes;

import java.io.Serializable;

import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.HashCodeBuilder;

/**
 * 表示区间值域信息。
 */
public class RangeDomainInfo extends DomainInfo implements Serializable {
    private static final long serialVersionUID = 1L;

    /**
     * 区间值域区间总数。
     */
    public int                rangeCount;
    /**
     * 区间值域信息数组值。
     */
    public RangeInfo[]        rangeInfos;

    /**
     * RangeDomainInfo区间值域信息构造函数。
     * @param name 值域名称
     * @param description 描述信息
     * @param fieldName 数据集字段名称
     * @param valueType 值类型
     */
    public RangeDomainInfo(String name, String description, String fieldName, FieldType valueType) {
        super(name, description, fieldName, valueType);
        this.type = DomainType.RANGE;
    }

    /**
     * RangeDomainInfo区间值域信息默认的构造函数。
     */
    public RangeDomainInfo() {
        super();
        this.type = DomainType.RANGE;
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == null) {
            return false;
        }
        if (obj == this) {
            return true;
        }
        if (!(obj instanceof RangeDomainInfo)) {
            return false;
        }

        RangeDomainInfo test = (RangeDomainInfo) obj;

        // Compares the inherited fields directly instead of calling super.equals, then rangeCount
        // and the rangeInfos array element by element; rangeCount is compared on its own, since
        // nothing here ties it to rangeInfos.length.
        return new EqualsBuilder()
                .append(this.description, test.description)
                .append(this.name, test.name)
                .append(this.fieldName, test.fieldName)
                .append(this.type, test.type)
                .append(this.valueType, test.valueType)
                .append(this.rangeCount, test.rangeCount)
                .append(this.rangeInfos, test.rangeInfos)
                .isEquals();
    }

    @Override
    public int hashCode() {
        // Null enum, name and array fields are skipped rather than appended; equals treats null as
        // equal only to null, so equal objects skip the same fields and still hash alike.
        HashCodeBuilder builder = new HashCodeBuilder(3, 5).append(this.name);
        if (this.type != null) {
            builder.append(this.type.name());
        }
        if (this.fieldName != null) {
            builder.append(this.fieldName);
        }
        if (this.valueType != null) {
            builder.append(this.valueType.name());
        }
        builder.append(this.rangeCount);

        if (this.rangeInfos != null) {
            builder.append(this.rangeInfos);
        }

        builder.append(this.description);
        return builder.toHashCode();
    }
}
