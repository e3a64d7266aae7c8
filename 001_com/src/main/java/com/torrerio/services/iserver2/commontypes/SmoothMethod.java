/*
 * Defines two Enum-based smoothing constants, BSPLINE with code 0 and POLISH with code 1; its
 * public constructor also accepts other codes.
 */
package com.torrerio.services.iserver2.commontypes;

/**
 * @explain 光滑方法枚举类。
 * @field B 样条曲线内插法。
 * @field 保留点插入法。
 */
class SmoothMethod extends Enum {

    private static final long serialVersionUID = 1L;

    public static final SmoothMethod BSPLINE = new SmoothMethod(0);
    public static final SmoothMethod POLISH = new SmoothMethod(1);

    public SmoothMethod(int value) {
        super(value);
    }
}
