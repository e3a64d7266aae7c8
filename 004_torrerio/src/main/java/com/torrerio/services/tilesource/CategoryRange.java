package com.torrerio.services.tilesource;

import java.io.Serializable;

import org.apache.commons.lang.builder.HashCodeBuilder;
import org.apache.commons.lang3.builder.EqualsBuilder;

/**
 * The range of the category values of an OSGB (point cloud) cache.
 */
public class CategoryRange implements Serializable {
    private static final long serialVersionUID = 1L;

    public double maxCategory;

    public double minCategory;

    public CategoryRange() {
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == this) {
            return true;
        }
        if (!(obj instanceof CategoryRange)) {
            return false;
        }
        CategoryRange other = (CategoryRange) obj;
        // EqualsBuilder compares doubles by their bits, so NaN equals NaN while 0.0 and -0.0
        // differ; hashCode appends the same two fields to stay consistent.
        return new EqualsBuilder().append(this.maxCategory, other.maxCategory).append(this.minCategory, other.minCategory)
                .isEquals();
    }

    @Override
    public int hashCode() {
        return new HashCodeBuilder(1329, 1331).append(this.maxCategory).append(this.minCategory).toHashCode();
    }
}
