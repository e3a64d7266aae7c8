/*
 * Gradient kinds for region fill styles, coded 0 to 4: NONE, LINEAR, RADIAL, CONICAL and SQUARE.
 */
package com.torrerio.services.commontypes;

/**
 * @brief 面要素渐变风格的渐变类型
 * 
 */
public class FillGradientMode extends Enum {

    /**
     * 构造函数。
     *
     * @param value 面要素渐变风格的渐变类型的值
     */
    private FillGradientMode(int value) {
        super(value);
    }

    /**
     * Leaves the value at 0, so a no-arg instance equals NONE and reports that name.
     */
    public FillGradientMode() {
    }

    /**
     * 无渐变
     */
    public static final FillGradientMode NONE    = new FillGradientMode(0);

    /**
     * 线性渐变
     */
    public static final FillGradientMode LINEAR  = new FillGradientMode(1);

    /**
     * 射线渐变
     */
    public static final FillGradientMode RADIAL  = new FillGradientMode(2);

    /**
     * 圆锥渐变
     */
    public static final FillGradientMode CONICAL = new FillGradientMode(3);

    /**
     * 正方形渐变
     */
    public static final FillGradientMode SQUARE  = new FillGradientMode(4);

}
