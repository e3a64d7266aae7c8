package com.torrerio.services.components.commontypes;

import java.io.Serializable;

import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.HashCodeBuilder;

/**
 * Base of the aggregation query settings: the query type and the name of the aggregation.
 */
public class AggQueryBuilderParameter implements Serializable {

    private static final long serialVersionUID = 1L;

    public AggQueryBuilderType queryType;

    public String name;

    public AggQueryBuilderParameter() {
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == this) {
            return true;
        }
        if (!(obj instanceof AggQueryBuilderParameter)) {
            return false;
        }
        AggQueryBuilderParameter target = (AggQueryBuilderParameter) obj;
        // Two nulls count as equal for either field. The instanceof test lets a subclass compare
        // equal on these fields alone.
        return new EqualsBuilder().append(queryType, target.queryType).append(name, target.name).isEquals();
    }

    @Override
    public int hashCode() {
        // These are the same fields as equals; keep both in step when adding one.
        return new HashCodeBuilder(1223, 1225).append(queryType).append(name).toHashCode();
    }
}
