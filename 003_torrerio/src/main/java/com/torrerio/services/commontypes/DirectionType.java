/*
 * Compass directions EAST 0, SOUTH 1, WEST 2 and NORTH 3, plus NONE 255 for an unconstrained
 * direction.
 */
package com.torrerio.services.commontypes;

/**
 * @brief 方向类型，东南西北无方向。
 */
public class DirectionType extends Enum {

    /**
     * 方向类型构造函数。
     * 
     * @param value 方向类型值
     */
    private DirectionType(int value) {
        super(value);
    }

    /**
     * Leaves the value at 0, so a no-arg instance equals EAST and is named EAST.
     */
    public DirectionType() {
    }

    /**
     * 东方向
     */
    public static final DirectionType EAST  = new DirectionType(0);

    /**
     * 南方向
     */
    public static final DirectionType SOUTH = new DirectionType(1);

    /**
     * 西方向
     */
    public static final DirectionType WEST  = new DirectionType(2);

    /**
     * 北方向
     */
    public static final DirectionType NORTH = new DirectionType(3);

    /**
     * 方向不受约束
     */
    public static final DirectionType NONE  = new DirectionType(255);
}
