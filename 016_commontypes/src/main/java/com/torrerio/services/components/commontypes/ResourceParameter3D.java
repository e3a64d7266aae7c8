package com.torrerio.services.components.commontypes;

import java.io.Serializable;

import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.HashCodeBuilder;

/**
 * Request for a 3D symbol resource: its type and how it is returned.
 */
public class ResourceParameter3D implements Serializable {

    private static final long serialVersionUID = 1L;

    public ResourceType resourceType;

    public ReturnType returnType;

    public ResourceParameter3D() {
    }

    /**
     * Both fields are enums, so copying the references gives a full copy. A null source throws
     * NullPointerException.
     */
    public ResourceParameter3D(ResourceParameter3D source) {
        this.resourceType = source.resourceType;
        this.returnType = source.returnType;
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == this) {
            return true;
        }
        if (!(obj instanceof ResourceParameter3D)) {
            return false;
        }
        ResourceParameter3D target = (ResourceParameter3D) obj;
        return new EqualsBuilder().append(resourceType, target.resourceType).append(returnType, target.returnType).isEquals();
    }

    @Override
    public int hashCode() {
        return new HashCodeBuilder(1219, 1221).append(resourceType).append(returnType).toHashCode();
    }
}
