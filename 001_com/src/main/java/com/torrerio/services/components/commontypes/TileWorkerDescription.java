/*
 * Names a tile worker by name and id, with a copying constructor and equality and hashing over
 * both strings.
 */
package com.torrerio.services.components.commontypes;

import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.HashCodeBuilder;

public class TileWorkerDescription {

    public String name;

    public String id;

    public TileWorkerDescription() {
        super();
    }

    public TileWorkerDescription(TileWorkerDescription description) {
        // There is no null check: passing null throws NullPointerException on this first field
        // read.
        this.name = description.name;
        this.id = description.id;
    }

    @Override
    public boolean equals(Object obj) {
        // instanceof is false for null, so null returns false without reaching equalsDescription.
        return obj == this || (obj instanceof TileWorkerDescription && equalsDescription((TileWorkerDescription) obj));

    }

    private boolean equalsDescription(TileWorkerDescription obj) {
        TileWorkerDescription description = obj;
        EqualsBuilder builder = new EqualsBuilder();
        builder.append(this.name, description.name);
        builder.append(this.id, description.id);
        return builder.isEquals();
    }

    @Override
    public int hashCode() {
        int init = 1301110941;
        HashCodeBuilder hashBuilder = new HashCodeBuilder(init, init + 2);
        hashBuilder.append(this.name);
        hashBuilder.append(this.id);
        return hashBuilder.toHashCode();
    }

}
