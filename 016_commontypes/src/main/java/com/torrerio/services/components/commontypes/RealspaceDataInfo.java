/*
 * Names one data sub-resource of a realspace scene and its RealspaceDataType. The copy
 * constructor, which copy() delegates to, copies both fields and throws a localized
 * IllegalArgumentException for null. equals requires the exact same runtime class and equal
 * fields, and hashCode uses the same fields.
 */
package com.torrerio.services.components.commontypes;

import com.torrerio.services.util.ResourceManager;

import java.io.Serializable;

import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.HashCodeBuilder;

/**
 * <p>
 * 该类指定realspace数据子资源信息。
 * </p>
 */
public class RealspaceDataInfo implements Serializable {
    private static final ResourceManager resource         = ResourceManager.getCommontypesResource();
    /**
     * realspace数据子资源名。
     */
    public String                        dataName;
    /**
     * realspace数据子类型。 一个基本资源子资源包括影像数据、地形数据、矢量数据等多种类型，
     * 具体见：{@link com.torrerio.services.components.commontypes.RealspaceDataType}
     */
    public RealspaceDataType             dataType;

    /**
     * 构造函数。
     */
    public RealspaceDataInfo() {

    }

    /**
     * 拷贝构造函数。
     * 
     * @param value 被拷贝的数据子资源信息
     */
    public RealspaceDataInfo(RealspaceDataInfo value) {
        if (value != null) {
            // Both fields are immutable, a String and an enum, so copying the references yields a
            // full copy.
            this.dataName = value.dataName;
            this.dataType = value.dataType;
        } else {
            String msg = resource.getMessage("constructor.argument.null", RealspaceDataInfo.class.getName());
            throw new IllegalArgumentException(msg);
        }

    }

    @Override
    public boolean equals(Object obj) {
        if (obj == null) {
            return false;
        }
        if (obj == this) {
            return true;
        }
        // Comparing getClass() means a subclass instance never equals a plain RealspaceDataInfo,
        // even with the same fields.
        if (obj.getClass() != getClass()) {
            return false;
        }
        RealspaceDataInfo rhs = (RealspaceDataInfo) obj;
        return new EqualsBuilder().append(this.dataName, rhs.dataName).append(this.dataType, rhs.dataType).isEquals();
    }

    @Override
    public int hashCode() {
        HashCodeBuilder hcb = new HashCodeBuilder(1023, 1025).append(this.dataName);
        // A null dataType is skipped; equal objects are null in the same place, so they still hash
        // alike.
        if (this.dataType != null) {
            hcb.append(this.dataType);
        }
        return hcb.toHashCode();
    }

    /**
     * copy方法，深度拷贝RealspaceDataInfo
     * 
     * @return RealspaceDataInfo
     */
    public RealspaceDataInfo copy() {
        return new RealspaceDataInfo(this);
    }

}
