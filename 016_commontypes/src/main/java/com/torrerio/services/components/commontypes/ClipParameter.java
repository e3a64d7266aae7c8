package com.torrerio.services.components.commontypes;

import java.io.Serializable;

import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.HashCodeBuilder;

/**
 * How the result of an interpolation is clipped.
 */
public class ClipParameter implements Serializable {

    private static final long serialVersionUID = 1L;

    public Geometry clipRegion;

    public String clipDatasourceName;

    public String clipDatasetName;

    public boolean isClipInRegion;

    public boolean isExactClip;

    public ClipParameter() {
    }

    /**
     * Shallow copy: clipRegion is the same Geometry object as the source's, so editing it in place
     * changes both. A null source throws NullPointerException.
     */
    public ClipParameter(ClipParameter source) {
        this.clipRegion = source.clipRegion;
        this.clipDatasourceName = source.clipDatasourceName;
        this.clipDatasetName = source.clipDatasetName;
        this.isClipInRegion = source.isClipInRegion;
        this.isExactClip = source.isExactClip;
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == this) {
            return true;
        }
        if (!(obj instanceof ClipParameter)) {
            return false;
        }
        ClipParameter target = (ClipParameter) obj;
        return new EqualsBuilder().isEquals();
    }

    @Override
    public int hashCode() {
        return new HashCodeBuilder(1211, 1213).toHashCode();
    }
}
