/*
 * Base geometry holding only a spatial reference; equality and hashing use that field alone.
 */
package com.torrerio.services.agsrest.commontypes;

import com.torrerio.services.components.commontypes.ArcGISSpatialReference;

import java.io.Serializable;

import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.HashCodeBuilder;

public class ArcGISGeometry implements Serializable {
    private static final long serialVersionUID = -5401901649010542112L;
    public ArcGISSpatialReference spatialReference;

    @Override
    public boolean equals(Object obj) {
        // The type check rejects null and unrelated objects, but any subclass instance passes it,
        // so this level compares the spatial reference only.
        if(!(obj instanceof ArcGISGeometry)) {
            return false;
        }
        if(obj == this) {
            return true;
        }
        ArcGISGeometry geometry = (ArcGISGeometry)obj;
        return new EqualsBuilder().append(this.spatialReference, geometry.spatialReference).isEquals();
    }

    @Override
    public int hashCode() {
        // The seeds 21 and 23 are odd, as HashCodeBuilder needs, and hashing the same field as
        // equals keeps the two consistent.
        return new HashCodeBuilder(21,23).append(this.spatialReference).toHashCode();
    }
}
