/*
 * Lists the background shapes a label can have as fixed instances of the value-holding Enum base.
 * NONE to TRIANGLE are numbered 0 through 5 and MARKER is 100; JsonEncoder writes these integers,
 * not the names.
 */
package com.torrerio.services.iserver2.commontypes;

/**
 * 定义标注背景的形状种类。
 */
class LabelBackShape extends Enum {

    /**
     * 序列化版本号
     */
    private static final long serialVersionUID = 1L;

    /**
     * 空背景。
     */
    public static final LabelBackShape NONE = new LabelBackShape(0);

    /**
     * 矩形背景。
     */
    public static final LabelBackShape RECT = new LabelBackShape(1);

    /**
     * 圆角矩形背景。
     */
    public static final LabelBackShape ROUNDRECT = new LabelBackShape(2);

    /**
     * 椭圆背景。
     */
    public static final LabelBackShape ELLIPSE = new LabelBackShape(3);

    /**
     * 菱形背景。
     */
    public static final LabelBackShape DIAMOND = new LabelBackShape(4);

    /**
     * 三角形背景。
     */
    public static final LabelBackShape TRIANGLE = new LabelBackShape(5);

    /**
     * 标注背景。
     */
    public static final LabelBackShape MARKER = new LabelBackShape(100);

    /**
     * 默认构造函数。
     */
    public LabelBackShape() {

    }

    /**
     * 内部构造函数。
     *
     * @param value 枚举值。
     */
    private LabelBackShape(int value) {
        // Because this constructor is private, only the constants declared here carry an explicit
        // value.
        super(value);
    }
}
