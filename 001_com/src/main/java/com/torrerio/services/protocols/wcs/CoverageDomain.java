/*
 * Wraps a single spatial domain. The copy constructor builds a new SpatialDomain from the
 * source's, and equality and hashing depend on that one field alone. Two domains whose spatial
 * domains are both null are equal and get the same hash.
 */
package com.torrerio.services.protocols.wcs;

import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.HashCodeBuilder;

public class CoverageDomain {
    public SpatialDomain spatialDomain;

    public CoverageDomain() {
    }

    /**
     * Throws IllegalArgumentException on null, and a null spatial domain stays null.
     */
    public CoverageDomain(CoverageDomain obj) {
        if (obj == null) {
            throw new IllegalArgumentException();
        }

        if (obj.spatialDomain != null) {
            this.spatialDomain = new SpatialDomain(obj.spatialDomain);
        }
    }

    public boolean equals(Object obj) {
        return obj == this || superEquals(obj) && fieldsEqual(obj);
    }

    private boolean superEquals(Object obj) {
        // Always true because the superclass is Object, which leaves fieldsEqual to decide.
        return CoverageDomain.class.getSuperclass().equals(Object.class) ||
               super.equals(obj);
    }

    private boolean fieldsEqual(Object obj) {
        Object value = null;
        Object current = null;
        if (!(obj instanceof CoverageDomain)) {
            return false;
        }
        CoverageDomain check = (CoverageDomain) obj;
        EqualsBuilder builder = new EqualsBuilder();
        value = this.spatialDomain;
        current = check.spatialDomain;
        builder.append(value, current);
        return builder.isEquals();
    }

    public int hashCode() {
        // Both seeds are odd, as HashCodeBuilder requires.
        HashCodeBuilder builder = new HashCodeBuilder(11135, 11137);
        builder.append(this.spatialDomain);
        return builder.toHashCode();
    }

}
