/*
 * Holds the extent of a STAC object as a spatial part and a temporal part, both plain settable
 * fields that may be null. Equality and hash code are built from these two fields, so two extents
 * match only when both parts match by their own equals.
 */
package com.torrerio.services.stacapi;

import java.io.Serializable;
import java.util.Objects;

public class STACExtentSpec implements Serializable {//spatial,temporal
    private static final long serialVersionUID = -113579485985989753L;

    private STACSpatialSpec spatial;

    private STACTemporalExtentSpec temporal;

    public STACExtentSpec() {

    }

    public STACSpatialSpec getSpatial() {
        return spatial;
    }

    public void setSpatial(STACSpatialSpec spatial) {
        this.spatial = spatial;
    }

    public STACTemporalExtentSpec getTemporal() {
        return temporal;
    }

    public void setTemporal(STACTemporalExtentSpec temporal) {
        this.temporal = temporal;
    }

    @Override
    public boolean equals(Object o) {
        if (o == this) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        STACExtentSpec that = (STACExtentSpec) o;
        // Objects.equals treats two null parts as equal, so two extents with nothing set compare
        // equal.
        return Objects.equals(spatial, that.spatial) &&
                Objects.equals(temporal, that.temporal);
    }

    @Override
    public int hashCode() {
        return Objects.hash(spatial, temporal);
    }
}
