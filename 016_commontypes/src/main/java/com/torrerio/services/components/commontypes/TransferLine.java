/*
 * Holds one ride segment of a transfer plan: the line's name and ID, and the names and indexes of
 * the stops where the ride starts and ends. The copy constructor clones another instance field by
 * field. equals and hashCode read the same six fields, so two segments that compare equal always
 * hash alike.
 */
package com.torrerio.services.components.commontypes;

import com.torrerio.services.util.ResourceManager;

import java.io.Serializable;

import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.HashCodeBuilder;

/**
 * 交通换乘线路信息封装类
 */
public class TransferLine implements Serializable {
    // 序列化ID
    private static final long serialVersionUID = 3264689039421062450L;
    // 语言包资源
    private static final ResourceManager resource = ResourceManager
            .getCommontypesResource();
    /** 换乘线路信息起始站点名称 */
    public String startStopName;
    /** 线路途经的第一个站点索引 */
    public int startStopIndex;
    /** 线路名称 */
    public String lineName;
    /** 线路ID */
    public long lineID;
    /** 线路途经的最后一个站点名称 */
    public String endStopName;
    /** 线路途经的最后一个站点索引 */
    public int endStopIndex;

    /**
     * Sets each field to its zero value explicitly: names start null, and the indexes and ID start
     * at 0.
     */
    public TransferLine() {
        startStopName = null;
        startStopIndex = 0;
        lineName = null;
        lineID = 0l;
        endStopName = null;
        endStopIndex = 0;
    }

    /**
     * A null source throws IllegalArgumentException with a localized message before anything is
     * copied. Strings are shared rather than duplicated, which is harmless because String is
     * immutable.
     */
    public TransferLine(TransferLine other) {
        this();
        if (other == null) {
            throw new IllegalArgumentException(resource.getMessage(
                    "constructor.argument.null", TransferLine.class.getName()));
        }
        this.startStopName = other.startStopName;
        this.startStopIndex = other.startStopIndex;
        this.lineName = other.lineName;
        this.lineID = other.lineID;
        this.endStopName = other.endStopName;
        this.endStopIndex = other.endStopIndex;
    }

    @Override
    public boolean equals(Object obj) {
        boolean isEqual = false;
        if (obj == null) {
            return false;
        }
        if (obj == this) {
            return true;
        }
        if (!(obj instanceof TransferLine)) {
            return false;
        }
        // EqualsBuilder compares the strings with equals, so two nulls match, and compares the
        // numbers by value; one mismatch makes isEquals false.
        TransferLine rhs = (TransferLine) obj;
        // @formatter:off
        EqualsBuilder eb = new EqualsBuilder()
                .append(this.startStopName, rhs.startStopName)
                .append(this.startStopIndex, rhs.startStopIndex)
                .append(this.lineName, rhs.lineName)
                .append(this.lineID, rhs.lineID)
                .append(this.endStopName, rhs.endStopName)
                .append(this.endStopIndex, rhs.endStopIndex);
        //@formatter:on
        isEqual = eb.isEquals();
        return isEqual;
    }

    /**
     * Both seeds must be odd or HashCodeBuilder throws. Each append multiplies the running total
     * by 285 and adds the field's hash, with a null adding 0, so the first step on a null start
     * name gives 171*285 = 48735.
     */
    @Override
    public int hashCode() {
        // @formatter:off
        HashCodeBuilder hcb = new HashCodeBuilder(171, 285)
                .append(startStopName)
                .append(startStopIndex)
                .append(lineName)
                .append(lineID)
                .append(endStopName)
                .append(endStopIndex);
        //@formatter:on
        return hcb.toHashCode();
    }
}
