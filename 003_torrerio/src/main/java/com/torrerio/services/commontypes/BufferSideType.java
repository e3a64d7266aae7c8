/*
 * Which sides of a line are buffered: LEFT 1, RIGHT 2, FULL 0.
 */
package com.torrerio.services.commontypes;

/**
 * @brief 缓冲区左右的样式。
 */

public class BufferSideType extends Enum {

    /**
     * 构造函数。
     *
     * @param value 缓冲类型的值。
     */
    private BufferSideType(int value) {
        super(value);
    }

    /**
     * Leaves the value at 0, so the instance compares equal to FULL and is named FULL.
     */
    public BufferSideType() {
    }

    /**
     * 左
     */
    public static final BufferSideType LEFT  = new BufferSideType(1);

    /**
     * 右
     */
    public static final BufferSideType RIGHT = new BufferSideType(2);

    /**
     * 全部
     */
    public static final BufferSideType FULL  = new BufferSideType(0);
}
