/*
 * Text geometry in pixel space: strings, per-text rotations and a text style, added on top of the
 * inherited point data, with value equality over both the inherited and the added fields.
 */
package com.torrerio.services.components.commontypes;

import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.HashCodeBuilder;

public class PixelGeometryText extends PixelGeometry {
    private static final long serialVersionUID = -6075350320913065499L;

    public String[] texts;

    public double[] rotations;

    public TextStyle textStyle;

    @Override
    public int hashCode() {
        // Array fields are hashed element by element. The coordinate type enters as its
        // String.valueOf text, so a null type hashes the same as the text "null".
        return new HashCodeBuilder(197, 199).append(points).append(parts).append(texts).append(textStyle)
                .append(String.valueOf(getCoordinateType())).append(cutEdges).append(rotations)
                .toHashCode();
    }

    @Override
    public boolean equals(Object object) {
        if (object == null) {
            return false;
        }
        if (object == this) {
            return true;
        }
        if (!(object instanceof PixelGeometryText)) {
            return false;
        }
        PixelGeometryText target = (PixelGeometryText)object;
        // The inherited fields are compared directly instead of through super.equals. Array fields
        // match only when both are null, or when they have equal length and equal elements in
        // order.
        return new EqualsBuilder().append(points, target.points).append(parts, target.parts)
                .append(texts, target.texts).append(textStyle, target.textStyle)
                .append(getCoordinateType(), target.getCoordinateType()).append(cutEdges, target.cutEdges)
                .append(rotations, target.rotations).isEquals();
    }
}
