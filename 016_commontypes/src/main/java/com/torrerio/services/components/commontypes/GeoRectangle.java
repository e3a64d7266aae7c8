package com.torrerio.services.components.commontypes;

import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.HashCodeBuilder;

/**
 * A rectangle given by its center, height, width and rotation (degrees).
 */
public class GeoRectangle extends Geometry {

    private static final long serialVersionUID = 1L;

    public Point2D center;

    public double height;

    public double width;

    public double rotation;

    public GeoRectangle() {
        type = GeometryType.RECTANGLE;
    }

    public GeoRectangle(int id, Point2D center, double height, double width, double rotation) {
        this.id = id;
        this.type = GeometryType.RECTANGLE;
        this.center = center;
        this.height = height;
        this.width = width;
        this.rotation = rotation;
    }

    public GeoRectangle(GeoRectangle geoRectangle) {
        super(geoRectangle);
        if (geoRectangle.center != null) {
            this.center = new Point2D(geoRectangle.center);
        }
        this.height = geoRectangle.height;
        this.width = geoRectangle.width;
        this.rotation = geoRectangle.rotation;
    }

    @Override
    public Point2D getCenter() {
        return center;
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == this) {
            return true;
        }
        if (!(obj instanceof GeoRectangle) || !super.equals(obj)) {
            return false;
        }
        GeoRectangle target = (GeoRectangle) obj;
        return new EqualsBuilder().append(center, target.center).append(height, target.height).append(width, target.width)
                .append(rotation, target.rotation).isEquals();
    }

    @Override
    public int hashCode() {
        return new HashCodeBuilder(1255, 1257).append(super.hashCode()).append(center).append(height).append(width).append(rotation)
                .toHashCode();
    }
}
