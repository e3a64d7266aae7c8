/*
 * Defines four Enum-based buffer side constants with codes NONE -1, MIDDLE 0, LEFT 1 and RIGHT 2,
 * so the no-side value sits below zero.
 */
package com.torrerio.services.iserver2.commontypes;

/**
 * @explain 缓冲区分析左右缓冲方式类。
 * @field 无封闭方向。
 * @field 中间。
 * @field 左侧。
 * @field 右侧。
 */
class SideType extends Enum {

    private static final long serialVersionUID = 1L;

    public static final SideType NONE = new SideType(-1);
    public static final SideType MIDDLE = new SideType(0);
    public static final SideType LEFT = new SideType(1);
    public static final SideType RIGHT = new SideType(2);

    public SideType() {
    }

    private SideType(int value) {
        super(value);
    }
}
