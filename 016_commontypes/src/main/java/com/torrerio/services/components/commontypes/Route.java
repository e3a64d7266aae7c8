package com.torrerio.services.components.commontypes;

import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.HashCodeBuilder;

/**
 * A route: a line with measures, its length and measure range, and the line and region it can be turned into.
 */
public class Route extends Geometry {

    private static final long serialVersionUID = 1L;

    public double length;

    public double maxM;

    public double minM;

    public Geometry line;

    public Geometry region;

    public Route() {
    }

    /**
     * The line and region are rebuilt with new Geometry(...). The copy therefore holds its own
     * objects, which are plain Geometry even when the source held a subclass.
     */
    public Route(Route source) {
        super(source);
        this.length = source.length;
        this.maxM = source.maxM;
        this.minM = source.minM;
        this.line = source.line == null ? null : new Geometry(source.line);
        this.region = source.region == null ? null : new Geometry(source.region);
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == this) {
            return true;
        }
        if (!(obj instanceof Route)) {
            return false;
        }
        Route target = (Route) obj;
        // appendSuper folds in the equality of Geometry first, so the base geometry must match as
        // well.
        return new EqualsBuilder().appendSuper(super.equals(obj)).append(length, target.length).append(maxM, target.maxM).append(minM, target.minM).append(line, target.line).append(region, target.region).isEquals();
    }

    @Override
    public int hashCode() {
        return new HashCodeBuilder(1207, 1209).appendSuper(super.hashCode()).append(length).append(maxM).append(minM).append(line).append(region).toHashCode();
    }
}
