package com.torrerio.services.components.commontypes;

import java.io.Serializable;

import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.HashCodeBuilder;

/**
 * Base of the dataset descriptions that analysis parameters take.
 */
public class SimpleDatasetInfo implements Serializable {

    private static final long serialVersionUID = 1L;

    public SimpleDatasetInfo() {
    }

    /**
     * There is nothing to copy, because this class declares no fields.
     */
    public SimpleDatasetInfo(SimpleDatasetInfo source) {
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == this) {
            return true;
        }
        if (!(obj instanceof SimpleDatasetInfo)) {
            return false;
        }
        SimpleDatasetInfo target = (SimpleDatasetInfo) obj;
        // With no fields, any two SimpleDatasetInfo objects are equal, including subclass
        // instances that do not override equals. All of them share one hash.
        return new EqualsBuilder().isEquals();
    }

    @Override
    public int hashCode() {
        return new HashCodeBuilder(1209, 1211).toHashCode();
    }
}
