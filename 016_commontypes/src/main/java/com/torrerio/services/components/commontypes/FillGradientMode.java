package com.torrerio.services.components.commontypes;

/**
 * 几何对象渐变填充模式。
 */
public enum FillGradientMode {
    /** 不使用渐变填充。 */
	NONE,
    /** 线性渐变填充模式。 */
	LINEAR,
    /** 径向渐变填充模式。*/
	RADIAL,
    /** 圆锥形渐变填充模式。 */
    CONICAL,
    /** 方形渐变填充模式。 */
	SQUARE
}
