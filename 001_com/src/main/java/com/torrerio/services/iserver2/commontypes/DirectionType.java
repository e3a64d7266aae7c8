/*
 * Lists map-library directions as Enum constants with integer codes: EAST 0, SOUTH 1, WEST 2,
 * NORTH 3, and NONE 255 for an unspecified direction.
 */
package com.torrerio.services.iserver2.commontypes;

/**
 * 地图库的方向类型
 */
class DirectionType extends Enum {

    private static final long serialVersionUID = 1L;
    /**
     * 不指定方向
     */
    public static final DirectionType NONE = new DirectionType(255);
    /**
     * 方向向东
     */
    public static final DirectionType EAST = new DirectionType(0);
    /**
     * 方向向北
     */
    public static final DirectionType NORTH = new DirectionType(3);
    /**
     * 方向向南
     */
    public static final DirectionType SOUTH = new DirectionType(1);
    /**
     * 方向向西
     */
    public static final DirectionType WEST = new DirectionType(2);

    public DirectionType() {
    }

    private DirectionType(int value) {
        super(value);
    }

}
