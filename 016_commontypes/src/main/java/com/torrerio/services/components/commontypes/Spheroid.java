package com.torrerio.services.components.commontypes;

import java.io.Serializable;

import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.HashCodeBuilder;

/**
 * The spheroid of a datum: its name, type, semi-major axis and flattening.
 */
public class Spheroid implements Serializable {

    private static final long serialVersionUID = 1L;

    public String name;

    public SpheroidType type;

    public double axis;

    public double flatten;

    public Spheroid() {
    }

    public Spheroid(Spheroid source) {
        this.name = source.name;
        this.type = source.type;
        this.axis = source.axis;
        this.flatten = source.flatten;
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == this) {
            return true;
        }
        if (!(obj instanceof Spheroid)) {
            return false;
        }
        Spheroid target = (Spheroid) obj;
        return new EqualsBuilder().append(name, target.name).append(type, target.type).append(axis, target.axis).append(flatten, target.flatten).isEquals();
    }

    @Override
    public int hashCode() {
        return new HashCodeBuilder(1215, 1217).append(name).append(type).append(axis).append(flatten).toHashCode();
    }
}
