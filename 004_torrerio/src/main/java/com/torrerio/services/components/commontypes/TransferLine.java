/*
 * Records one line used at a transfer point: the line's name, alias and numeric ID, and the
 * boarding and alighting stops by name, alias and index. The copy constructor assigns all nine
 * fields directly. equals and hashCode chain the same nine fields through the commons-lang
 * builders, so equal lines hash alike.
 */
package com.torrerio.services.components.commontypes;

import com.torrerio.services.util.ResourceManager;

import java.io.Serializable;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

/**
 * <p>
 * 换乘方案中作为换乘点的线路信息。
 * </p>
 */
public class TransferLine implements Serializable {

    private static final long serialVersionUID = 3264689039421062450L;
    private static final ResourceManager resource = ResourceManager.getCommontypesResource();
    /*
     * 上车的站点名称
     */
    public String startStopName;
    /**
     * 上车的站点别名
     */
    public String startStopAliasName;
    /**
     * 上车的站点索引
     */
    public int startStopIndex;
    /**
     * 换乘的路线名称
     */
    public String lineName;
    /**
     * 换乘的路线别名
     */
    public String lineAliasName;
    /**
     * 换乘的路线编号
     */
    public long lineID;
    /**
     * 下车的站点名称
     */
    public String endStopName;
    /**
     * 下车的站点别名
     */
    public String endStopAliasName;
    /**
     * 下车的站点索引
     */
    public int endStopIndex;

    public TransferLine() {
    }

    /**
     * 拷贝构造函数。
     *
     * @param transferLine 用于拷贝的源对象。
     */
    public TransferLine(TransferLine transferLine) {
        // A null source is rejected with an IllegalArgumentException whose text comes from the
        // commontypes resource under key constructor.argument.null, filled with this class name.
        if (transferLine == null) {
            throw new IllegalArgumentException(resource
                    .getMessage("constructor.argument.null", TransferLine.class.getName()));
        }

        this.startStopName = transferLine.startStopName;
        this.startStopIndex = transferLine.startStopIndex;
        this.lineName = transferLine.lineName;
        this.lineID = transferLine.lineID;
        this.endStopName = transferLine.endStopName;
        this.endStopIndex = transferLine.endStopIndex;
        this.endStopAliasName = transferLine.endStopAliasName;
        this.startStopAliasName = transferLine.startStopAliasName;
        this.lineAliasName = transferLine.lineAliasName;
    }

    @Override
    public boolean equals(Object obj) {
        // Null, self and foreign types are settled first, so the field comparison only ever sees
        // another TransferLine.
        if (obj == null) {
            return false;
        }
        if (obj == this) {
            return true;
        }
        if (!(obj instanceof TransferLine)) {
            return false;
        }
        TransferLine rhs = (TransferLine) obj;
        // Strings compare null-safely, with two nulls counting as equal. The indexes and lineID
        // compare by value: two lines that differ only in startStopIndex, say 2 against 3, are
        // unequal.
        return new EqualsBuilder().append(startStopName, rhs.startStopName)
                .append(startStopIndex, rhs.startStopIndex).append(lineName, rhs.lineName)
                .append(lineID, rhs.lineID).append(endStopName, rhs.endStopName)
                .append(endStopIndex, rhs.endStopIndex)
                .append(startStopAliasName, rhs.startStopAliasName)
                .append(endStopAliasName, rhs.endStopAliasName)
                .append(this.lineAliasName, rhs.lineAliasName).isEquals();
    }

    @Override
    public int hashCode() {
        // Both seeds are odd, as HashCodeBuilder requires. The fields are appended in the same
        // order as in equals, so any field added to one method must also be added to the other.
        return new HashCodeBuilder(171, 285).append(startStopName).append(startStopIndex)
                .append(lineName).append(lineID).append(endStopName).append(endStopIndex)
                .append(startStopAliasName).append(endStopAliasName).append(lineAliasName)
                .toHashCode();
    }


}
