/*
 * A projection identified by a name and a ProjectionType, with a copy constructor that rejects
 * null and value equality over both fields.
 */
package com.torrerio.services.components.commontypes;

import com.torrerio.services.util.ResourceManager;

import java.io.Serializable;

import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.HashCodeBuilder;

public class Projection implements Serializable {
    private static final long serialVersionUID = 1L;
    private static final ResourceManager resource = ResourceManager.getCommontypesResource();
    /**
     * 投影的唯一标识
     */
    public String name;

    /**
     * 关键字
     */
    public ProjectionType type;

    @Override
    public boolean equals(Object object) {
        if (object == null) {
            return false;
        }
        if (object == this) {
            return true;
        }
        if (!(object instanceof Projection)) {
            return false;
        }
        Projection projection = (Projection)object;
        // Both fields count, so a Projection with the same name but a different type is unequal.
        return new EqualsBuilder().append(name, projection.name).append(type, projection.type).isEquals();
    }

    /**
     * The null check on type only skips assigning null to a field that already starts null, so the
     * copy ends with the source's name and type.
     */
    public Projection(Projection projection) {
        if (projection == null) {
            throw new IllegalArgumentException(resource.getMessage("constructor.argument.null",
                    Projection.class.getName()));
        }
        this.name = projection.name;
        if (projection.type != null) {
            this.type = projection.type;
        }
    }

    public Projection() {
    }

    public Projection(ProjectionType type) {
        this.type = type;
    }

    @Override
    public int hashCode() {
        // type is hashed by its name() text, so equal projections give the same hash in every JVM
        // run. A null type adds nothing.
        HashCodeBuilder builder  = new HashCodeBuilder(195, 197).append(name);
        if (type != null) {
            builder.append(type.name());
        }
        return builder.toHashCode();
    }
}
