/*
 * Models a rounded rectangle by its center, width, height, the two semi-axes of the corner ellipse
 * and a rotation angle. The copy constructor gives the new object its own Point2D. Equality and
 * hashing first take in the fields inherited from Geometry and then the six shape fields.
 */
package com.torrerio.services.components.commontypes;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

/**
 * @see GeoRectangle
 *
 */
public class GeoRoundRectangle extends Geometry {
    private static final long serialVersionUID = 1L;
    /**
     * 圆角矩形的中心点
     */
    public Point2D center;
    /**
     * 圆角矩形的高度
     */
    public double height;
    /**
     * 圆角矩形的宽度
     */
    public double width;
    /**
     * 圆角矩形圆角所在椭圆在 X 方向的半轴
     */
    public double radiusX;
    /**
     * 圆角矩形圆角所在椭圆在 Y 方向的半轴
     */
    public double radiusY;
    /**
     * 圆角矩形的旋转角度
     */
    public double rotation;

    public GeoRoundRectangle() {
        // Only the type tag is set; center stays null and every number stays zero until assigned.
        type = GeometryType.ROUNDRECTANGLE;
    }

    public GeoRoundRectangle(int id, Point2D center, double height, double width, double radiusX, double radiusY,
                             double rotation) {
        // The implicit no-argument Geometry constructor runs first, so id and type are assigned
        // here directly instead of being copied from a source.
        this.id = id;
        this.type = GeometryType.ROUNDRECTANGLE;
        this.center = center;
        this.height = height;
        this.width = width;
        this.radiusX = radiusX;
        this.radiusY = radiusY;
        this.rotation = rotation;
    }

    public GeoRoundRectangle(GeoRoundRectangle geoRoundRectangle) {
        super(geoRoundRectangle);
        if (geoRoundRectangle.center != null) {
            // The center is duplicated so that moving one rectangle does not move the other; a
            // null center stays null.
            this.center = new Point2D(geoRoundRectangle.center);
        }

        this.height = geoRoundRectangle.height;
        this.width = geoRoundRectangle.width;
        this.radiusX = geoRoundRectangle.radiusX;
        this.radiusY = geoRoundRectangle.radiusY;
        this.rotation = geoRoundRectangle.rotation;
    }

    @Override
    public Point2D getCenter() {
        return center;
    }

    @Override
    public boolean equals(Object obj) {
        return obj == this || preEqual(obj) && equalTo(obj);
    }

    private boolean preEqual(Object obj) {
        // The superclass is Geometry, not Object, so the result always comes from Geometry.equals,
        // and the inherited fields must match before the shape fields are compared.
        return GeoRoundRectangle.class.getSuperclass().equals(Object.class) || super.equals(obj);
    }

    private boolean equalTo(Object objToEqual) {
        if (!(objToEqual instanceof GeoRoundRectangle)) {
            return false;
        }

        GeoRoundRectangle rectangle = (GeoRoundRectangle) objToEqual;
        EqualsBuilder builder = new EqualsBuilder();
        builder.append(this.center, rectangle.center);
        // EqualsBuilder compares doubles by their bit patterns, so NaN matches NaN while 0.0 and
        // -0.0 differ.
        builder.append(this.height, rectangle.height);
        builder.append(this.width, rectangle.width);
        builder.append(this.radiusX, rectangle.radiusX);
        builder.append(this.radiusY, rectangle.radiusY);
        builder.append(this.rotation, rectangle.rotation);
        return builder.isEquals();
    }

    @Override
    public int hashCode() {
        HashCodeBuilder hashCodeBuilder = new HashCodeBuilder(3212119, 3212121);
        // The inherited hash is mixed in first, in line with equals, which also checks the
        // Geometry fields.
        hashCodeBuilder.append(super.hashCode());
        hashCodeBuilder.append(center);
        hashCodeBuilder.append(height);
        hashCodeBuilder.append(width);
        hashCodeBuilder.append(radiusX);
        hashCodeBuilder.append(radiusY);
        hashCodeBuilder.append(rotation);
        return hashCodeBuilder.toHashCode();
    }
}
