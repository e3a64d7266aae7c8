/*
 * Describes one stop on a transfer line: its alias, index, name, coordinates and ID. The copy
 * constructor clones the coordinate point and shares the strings. equals runs a superclass check
 * and then a field-by-field comparison, and hashCode hashes the same five fields.
 */
package com.torrerio.services.components.commontypes;

import com.torrerio.services.util.ResourceManager;

import java.io.Serializable;

import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.HashCodeBuilder;

/**
 * 换乘线路的站点信息封装类
 */
public class TransferStopInfo implements Serializable {
    // 序列化ID
    private static final long serialVersionUID = -5515366119553311552L;
    // 语言包资源
    private static final ResourceManager resource = ResourceManager
            .getCommontypesResource();
    /** 站点别名 */
    public String alias;
    /** 站点索引 */
    public int id;
    /** 站点名称 */
    public String name;
    /** 站点坐标 */
    public Point2D position;
    /** 站点ID */
    public long stopID;

    public TransferStopInfo() {
        this.alias = null;
        this.id = 0;
        this.name = null;
        this.position = null;
        this.stopID = 0l;
    }

    /**
     * A null source throws IllegalArgumentException. A null position stays null; otherwise the
     * point is cloned with Point2D's copy constructor.
     */
    public TransferStopInfo(TransferStopInfo other) {
        this();
        if (other == null) {
            throw new IllegalArgumentException(resource.getMessage(
                    "constructor.argument.null",
                    TransferStopInfo.class.getName()));
        }
        this.alias = other.alias;
        this.id = other.id;
        this.name = other.name;
        if (other.position != null) {
            this.position = new Point2D(other.position);
        }
        this.stopID = other.stopID;
    }

    @Override
    public boolean equals(Object obj) {
        // Identity short-circuits to true; otherwise both helpers must pass. A null argument fails
        // in equalTo's instanceof test.
        return obj == this || preEqual(obj) && equalTo(obj);
    }

    /**
     * The direct superclass is Object, so this yields true and Object.equals is not consulted. The
     * else branch matters only if the class is given another parent.
     */
    private boolean preEqual(Object obj) {
        boolean equal;
        if (TransferStopInfo.class.getSuperclass().equals(Object.class)) {
            equal = true;
        } else {
            equal = super.equals(obj);
        }
        return equal;
    }

    private boolean equalTo(Object obj) {
        TransferStopInfo other = null;
        EqualsBuilder eb = null;
        // instanceof also rejects null, so equals needs no separate null check.
        if (!(obj instanceof TransferStopInfo)) {
            return false;
        }
        other = (TransferStopInfo) obj;

		/*@formatter:off*/
		eb = new EqualsBuilder();
		eb.append(this.alias, other.alias);
		eb.append(this.id, other.id);
		eb.append(this.name, other.name);
		// The position is compared through Point2D.equals.
		eb.append(this.position, other.position);
		eb.append(this.stopID, other.stopID);
		/*@formatter:on*/

        return eb.isEquals();
    }

    /**
     * Seeds 11201 and 11203 are both odd, as HashCodeBuilder requires, and the fields are appended
     * in the same order equalTo compares them.
     */
    @Override
    public int hashCode() {
        HashCodeBuilder hcb = null;

		/*@formatter:off*/
		hcb = new HashCodeBuilder(11201, 11203);
		hcb.append(this.alias);
		hcb.append(this.id);
		hcb.append(this.name);
		hcb.append(this.position);	
		hcb.append(this.stopID);
		/*@formatter:on*/

        return hcb.toHashCode();
    }

}
