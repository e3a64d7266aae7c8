/*
 * Pairs a scene data name with its RealspaceDataType. The copy constructor rejects null and copies
 * both fields, and copy() goes through it. equals requires the exact same class, so a subclass
 * instance never equals a RealspaceDataInfo even with the same fields.
 */
package com.torrerio.services.components.commontypes;

import com.torrerio.services.util.ResourceManager;

import java.io.Serializable;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

public class RealspaceDataInfo implements Serializable {
    
    private static final ResourceManager resource = ResourceManager.getCommontypesResource();
    
    /**
     * 数据名称
     */
    public String         dataName;

    /**
     * 数据类型
     */
    public RealspaceDataType dataType;
    public RealspaceDataInfo()  {}

    /**
     * 复制构造函数。
     * 
     * @param dataInfo 被复制的实例。不可为空。
     */
    public RealspaceDataInfo(RealspaceDataInfo dataInfo) {
        if (dataInfo == null) {
            // The message comes from the commontypes ResourceManager under the key
            // constructor.argument.null, with this class name as its argument.
            throw new IllegalArgumentException(resource.getMessage("constructor.argument.null",
                    RealspaceDataInfo.class.getName()));
        }
        
        this.dataName = dataInfo.dataName ;
        this.dataType = dataInfo.dataType ;
    }
    
    @Override
    public boolean equals(Object obj) {
        if (obj == null) {
            return false;
        }

        if (obj == this) {
            return true;
        }

        if (obj.getClass() != getClass()) {
            return false;
        }
        

        RealspaceDataInfo compared = (RealspaceDataInfo) obj;
        return new EqualsBuilder()
                .append(this.dataName, compared.dataName)
                .append(this.dataType, compared.dataType).isEquals();
    }
    
    @Override
    public int hashCode() {
        HashCodeBuilder hashCodeBuilder = new HashCodeBuilder(1023, 1025).append(dataName);
        // A null dataType is left out of the hash; equals treats two nulls as equal, so equal
        // instances still hash alike.
        if (dataType != null) {
            hashCodeBuilder.append(dataType);
        }

        return hashCodeBuilder.toHashCode();

    }
    /**
     * 复制当前对象。
     * @return 返回当前对象的复制。
     */
    public RealspaceDataInfo copy() {
        return new RealspaceDataInfo(this);
    }
}
