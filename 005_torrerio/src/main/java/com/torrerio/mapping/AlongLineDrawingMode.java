/*
 * Lists five drawing modes for along-line labels as Enum constants numbered 0 to 4, pairing
 * whole-word or per-character drawing with either following the line direction or keeping a fixed
 * angle to it. Value and ugcValue match for each constant, and the private constructor prevents
 * any further instances.
 */
package com.torrerio.mapping;

/**
 *<p>功能：此类确定了 SuperMap iObjects Java 中当路线上标注的文字字符集不支持时的绘制模式。
 * <p/>
 * <p>详细描述：AlongLineDrawingMode指定当路线上标注的文字字符集不支持时的绘制模式。
 *  当标注使用的字符集在当前设备上不支持显示时，可以选用本枚举提供的五种绘制模式中的任何一种进行解决。
 */
public class AlongLineDrawingMode extends com.torrerio.data.Enum{

	private AlongLineDrawingMode(int value, int ugcValue) {
		super(value, ugcValue);
	}
	
	/**根据文字的情况自动绘制 */
	public static final AlongLineDrawingMode COMPATIBLE = new AlongLineDrawingMode(0, 0);

	/** 整词绘制，但是文字的整体方向保持和线方向一致*/
	public static final AlongLineDrawingMode WHOLEWORD = new AlongLineDrawingMode(1, 1);

	/** 每字独立绘制,文字的整体方向保持和线方向一致*/
	public static final AlongLineDrawingMode EACHWORD = new AlongLineDrawingMode(2, 2);

	/** 每字独立绘制，但是文字的整体方向和线方向的角度固定*/
	public static final AlongLineDrawingMode EACHWORD_A = new AlongLineDrawingMode(3, 3);
	
	/** 整词绘制，但是文字的整体方向和线方向的角度固定*/
	public static final AlongLineDrawingMode WHOLEWORD_A = new AlongLineDrawingMode(4, 4);
}
