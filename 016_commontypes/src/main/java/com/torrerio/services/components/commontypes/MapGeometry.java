/*
 * A vector geometry whose coordinates are held in a flat double array and whose coordinate type is
 * restricted to Map. setCoordinateType throws IllegalArgumentException for any other value,
 * including null. pointsLength reports the raw array length. equals and hashCode both cover
 * points, parts, type, cut edges and the coordinate type.
 */
package com.torrerio.services.components.commontypes;

import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.HashCodeBuilder;
import org.apache.commons.lang3.ArrayUtils;

public class MapGeometry extends VectorGeometry {
    private static final long serialVersionUID = 8827045927894136005L;
    /**
     * 组成该几何对象的点的坐标数组。
     */
    public double[] points;

    @Override
    public CoordinateType getCoordinateType() {
        return super.getCoordinateType();
    }

    @Override
    public void setCoordinateType(CoordinateType type) {
        // CoordinateType.Map.equals(type) is false for null, so a null argument also takes the
        // exception branch.
        if (CoordinateType.Map.equals(type)) {
            super.setCoordinateType(type);
        } else {
            throw new IllegalArgumentException();
        }
    }

    @Override
    public int pointsLength() {
        // ArrayUtils.getLength returns 0 for a null array and otherwise counts array entries, so
        // an array of 8 doubles gives 8.
        return ArrayUtils.getLength(points);
    }

    @Override
    public int hashCode() {
        HashCodeBuilder builder = new HashCodeBuilder(193, 195);
        // The coordinate type is hashed through String.valueOf, so a null type contributes the
        // string "null".
        builder.append(points).append(parts).append(type).append(cutEdges).append(String.valueOf(getCoordinateType()));

        return builder.toHashCode();
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == null) {
            return false;
        }

        if (obj == this) {
            return true;
        }

        if (!(obj instanceof MapGeometry)) {
            return false;
        }

        MapGeometry rhs = (MapGeometry) obj;
        return new EqualsBuilder().append(this.points, rhs.points).append(this.parts, rhs.parts)
                .append(this.type, rhs.type).append(this.getCoordinateType(), rhs.getCoordinateType())
                .append(this.cutEdges, rhs.cutEdges).isEquals();
    }
}
