/*
 * Describes a stop found as a candidate start point: an alias, a name, two numeric identifiers and
 * a position. The copy constructor assigns the fields and rebuilds the position through Point2D's
 * copy constructor. equals compares all five fields after an identity shortcut, and hashCode
 * hashes the same five.
 */
package com.torrerio.services.components.commontypes;

import com.torrerio.services.util.ResourceManager;

import java.io.Serializable;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

/**
 * <p>
 * 起始站点信息。
 * </p>
 * <p>
 * 搜索出的在指定范围内的所有起始站信息。
 * </p>
 */
public class TransferStopInfo implements Serializable {

    private static final long serialVersionUID = -5515366119553311552L;
    private static final ResourceManager resource = ResourceManager.getCommontypesResource();
    public String alias;
    public int id;
    public String name;
    public Point2D position;
    public long stopID;

    public TransferStopInfo() {
    }

    /**
     * 拷贝构造函数 。
     *
     * @param transferStopInfo 用于拷贝的源对象。
     */
    public TransferStopInfo(TransferStopInfo transferStopInfo) {
        // A null source is rejected with an IllegalArgumentException whose text comes from the
        // commontypes resource under key constructor.argument.null, filled with this class name.
        if (transferStopInfo == null) {
            throw new IllegalArgumentException(resource
                    .getMessage("constructor.argument.null", TransferStopInfo.class.getName()));
        }

        this.alias = transferStopInfo.alias;
        this.id = transferStopInfo.id;
        this.name = transferStopInfo.name;
        // Only a present position is rebuilt; a null one stays null.
        if (transferStopInfo.position != null) {
            this.position = new Point2D(transferStopInfo.position);
        }

        this.stopID = transferStopInfo.stopID;
    }

    @Override
    public boolean equals(Object obj) {
        // The identity test short-circuits; null and objects of other types fail the instanceof
        // test in equalTo.
        return obj == this || preEqual(obj) && equalTo(obj);
    }

    private boolean preEqual(Object obj) {
        // The direct superclass is Object, so this is true and Object's identity-based equals is
        // never reached.
        return TransferStopInfo.class.getSuperclass().equals(Object.class) || super.equals(obj);
    }

    private boolean equalTo(Object objToEqual) {
        if (!(objToEqual instanceof TransferStopInfo)) {
            return false;
        }
        TransferStopInfo obj = (TransferStopInfo) objToEqual;
        EqualsBuilder builder = new EqualsBuilder();
        // The two identifiers id and stopID are both compared, so stops sharing one but not the
        // other are unequal.
        builder.append(this.alias, obj.alias);
        builder.append(this.id, obj.id);
        builder.append(this.name, obj.name);
        builder.append(this.position, obj.position);
        builder.append(this.stopID, obj.stopID);
        return builder.isEquals();
    }

    @Override
    public int hashCode() {
        // Both seeds are odd, as HashCodeBuilder requires; it hashes the same five fields that
        // equalTo compares.
        HashCodeBuilder builder = new HashCodeBuilder(11201, 11203);
        builder.append(this.alias);
        builder.append(this.id);
        builder.append(this.name);
        builder.append(this.position);
        builder.append(this.stopID);
        return builder.toHashCode();
    }

}
