/*
 * A prime meridian described by its longitude offset, name and type, with a copy constructor that
 * rejects null and value equality over all three fields.
 */
package com.torrerio.services.components.commontypes;

import com.torrerio.services.util.ResourceManager;

import java.io.Serializable;

import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.HashCodeBuilder;

public class PrimeMeridian implements Serializable {

    private static final long serialVersionUID = 1L;
    private static final ResourceManager resource = ResourceManager.getCommontypesResource();
    public PrimeMeridian() {
    }

    public PrimeMeridian(PrimeMeridianType type) {
        this.type = type;
    }

    /**
     * Null is rejected with an IllegalArgumentException. Its message comes from the commontypes
     * resource key constructor.argument.null, filled in with this class name.
     */
    public PrimeMeridian(PrimeMeridian value) {
        if (value == null) {
            throw new IllegalArgumentException(resource.getMessage("constructor.argument.null",
                    PrimeMeridian.class.getName()));
        }
        this.longitudeValue = value.longitudeValue;
        this.name = value.name;
        this.type = value.type;
    }

    /** 本初子午线偏移量 */
    public double longitudeValue;
    /** 本初子午线的名称 */
    public String name;
    /** 本初子午线的类型 */
    public PrimeMeridianType type;

    @Override
    public boolean equals(Object object) {
        if (object == null) {
            return false;
        }
        if (object == this) {
            return true;
        }
        if (!(object instanceof PrimeMeridian)) {
            return false;
        }
        PrimeMeridian primeMeridian = (PrimeMeridian)object;
        return new EqualsBuilder().append(longitudeValue, primeMeridian.longitudeValue)
                .append(name, primeMeridian.name).append(type, primeMeridian.type).isEquals();
    }

    @Override
    public int hashCode() {

        // The type enters as its name() text rather than through the enum's identity-based
        // hashCode, so equal values hash alike across JVM runs. A null type is simply left out.
        HashCodeBuilder builder = new HashCodeBuilder(185, 189).append(longitudeValue).append(name);
        if (type != null) {
            builder.append(type.name());
        }
        return builder.toHashCode();
    }
}
