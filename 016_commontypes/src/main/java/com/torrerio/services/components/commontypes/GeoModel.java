/*
 * Adds a 3D bounding box and a name to Geometry3D, and compares them only against objects of
 * exactly the same class.
 */
package com.torrerio.services.components.commontypes;

import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.HashCodeBuilder;

public class GeoModel extends Geometry3D {
    private static final long serialVersionUID = 4636043627290270115L;

    /**
     * 三维外包矩形
     */
    public BoundingBox3D boundingBox;

    /**
     * 模型名称，用于同数据集中的其他 GeoModel 相区分，表达其具体的意义。如：“楼房”、“桥梁”、“公园”
     */
    public String name;

    @Override
    public Rectangle2D getBounds() {
        return null;
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == null) {
            return false;
        }

        if (obj == this) {
            return true;
        }

        // Comparing getClass means an instance of a GeoModel subclass is never equal to a plain
        // GeoModel.
        if (obj.getClass() != getClass()) {
            return false;
        }
        GeoModel geoModel = (GeoModel) obj;
        // appendSuper makes the result false as soon as Geometry3D's equals fails. The bounding
        // box and the name are then compared null-safely with their own equals.
        return new EqualsBuilder().appendSuper(super.equals(obj)).append(this.boundingBox, geoModel.boundingBox)
                .append(this.name, geoModel.name).isEquals();

    }

    @Override
    public int hashCode() {
        return new HashCodeBuilder(1025, 1027).append(super.hashCode()).append(this.boundingBox).append(this.name)
                .hashCode();
    }
}
