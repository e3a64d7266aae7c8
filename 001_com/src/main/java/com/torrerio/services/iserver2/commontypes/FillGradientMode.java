/*
 * Defines the fill gradient modes NONE(0), LINEAR(1), RADIAL(2), CONICAL(3) and SQUARE(4), which
 * the base class resolves by reflection.
 */
package com.torrerio.services.iserver2.commontypes;

/**
 * <p>Title: FillGradientMode</p>
 * <p>Description: 填充渐变类型。</p>
 */
class FillGradientMode extends Enum {
	private static final long	serialVersionUID	= 1L;

	/**
	 * The value starts at 0, the same as NONE. So a newly constructed instance already resolves to
	 * the name "NONE" and equals that constant.
	 */
	public FillGradientMode() {
	}

	/**
	 * <p>构造函数</p>
	 * 
	 */
	private FillGradientMode(int value) {
		super(value);
	}

	/**
	 *<p>无渐变模式。</p>
	 * 
	 */
	public static final FillGradientMode	NONE	= new FillGradientMode(0);

	/**
	 *<p>线性渐变模式。</p>
	 * 
	 */
	public static final FillGradientMode	LINEAR	= new FillGradientMode(1);

	/**
	 *<p>辐射渐变模式。</p>
	 * 
	 */
	public static final FillGradientMode	RADIAL	= new FillGradientMode(2);

	/**
	 *<p>圆锥渐变模式。</p>
	 * 
	 */
	public static final FillGradientMode	CONICAL	= new FillGradientMode(3);

	/**
	 *<p>四方渐变模式。</p>
	 * 
	 */
	public static final FillGradientMode	SQUARE	= new FillGradientMode(4);
}
