package com.torrerio.services.commontypes;

/**
 * 投影方式类型。
 */
public class ProjectionType extends Enum {

    /**
     * Numbered 0 to 2 in declaration order.
     */
    public static final ProjectionType PRJ_ALBERS = new ProjectionType(0);
    public static final ProjectionType PRJ_EQUIDISTANT_AZIMUTHAL = new ProjectionType(1);
    public static final ProjectionType PRJ_MERCATOR = new ProjectionType(2);

    public ProjectionType() {
    }

    private ProjectionType(int value) {
        super(value);
    }
}
