/*
 * A 3D box geometry that adds length, width and height to Geometry3D; the no-argument constructor
 * types it GEOBOX. The copy constructor delegates the inherited state to Geometry3D. equals
 * requires the exact same class, Geometry3D's approval and equal dimensions, and hashCode mixes
 * Geometry3D's hash with the three values.
 */
package com.torrerio.services.components.commontypes;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

/**
 * 三维长方体。
 */
public class GeoBox extends Geometry3D {

    /**
     * 序列化 ID
     */
    private static final long serialVersionUID = 5875672039155394494L;

    /**
     * 盒子的长度
     */
    public double length;
    /**
     * 盒子的宽度
     */
    public double width;
    /**
     * 盒子的高度
     */
    public double height;

    /**
     * 构造方法
     */
    public GeoBox() {
        this.type = GeometryType.GEOBOX;
    }

    /**
     * 深拷贝方式
     * 
     * @param geoBox
     *            盒子对象
     */
    public GeoBox(GeoBox geoBox) {
        // Geometry3D copies the inherited state first, then the three dimensions are copied by
        // value.
        super(geoBox);
        this.length = geoBox.length;
        this.width = geoBox.width;
        this.height = geoBox.height;
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == null) {
            return false;
        }
        if (obj == this) {
            return true;
        }
        // A subclass instance never compares equal to a GeoBox.
        if (obj.getClass() != getClass()) {
            return false;
        }
        GeoBox other = (GeoBox) obj;

        // Dimensions are compared by their double bit pattern, so 0.0 and -0.0 count as different
        // lengths. appendSuper makes Geometry3D's equals part of the result.
        EqualsBuilder builder = new EqualsBuilder();
        // @formatter:off 避免该注释被格式化
        return builder.appendSuper(super.equals(obj))
                .append(this.length, other.length)
                .append(this.width, other.width)
                .append(this.height, other.height)
                .isEquals();
        // @formatter:on
    }

    @Override
    public int hashCode() {
        // The seeds are odd, as HashCodeBuilder demands, and the three dimensions follow
        // Geometry3D's hash.
        HashCodeBuilder builder = new HashCodeBuilder(1025, 1027);
        builder.append(super.hashCode());
        builder.append(this.length);
        builder.append(this.width);
        builder.append(this.height);
        return builder.hashCode();
    }

}
