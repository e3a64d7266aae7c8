/*
 * Fixed set of seven stretch methods, each a shared constant whose two integer values are equal,
 * from 0 for NONE to 6 for PERCENTCLIP; ImageStretchOption maps the same numbers to and from the
 * native layer.
 */
package com.torrerio.mapping;

/**
 * @Description 影像显示拉伸方式类。
 */

public class ImageStretchType extends com.torrerio.data.Enum {

	/**
	 * Private, so these seven constants are the only instances.
	 */
	private ImageStretchType(int value, int ugcValue) {
		super(value, ugcValue);
	}

	/**
	 * 不做拉伸
	 */
	public final static ImageStretchType NONE = new ImageStretchType(0,0);

	/**
	 * 标准差拉伸
	 */
	public final static ImageStretchType STANDARDDEVIATION = new ImageStretchType(
			1,1);

	/**
	 * 最小最大值拉伸
	 */
	public final static ImageStretchType MINIMUMMAXIMUM = new ImageStretchType(
			2,2);

	/**
	 * 直方图均衡拉伸
	 */
	public final static ImageStretchType HISTOGRAMEQUALIZATION = new ImageStretchType(
			3,3);

	/**
	 * 直方图规定化拉伸
	 */
	public final static ImageStretchType HISTOGRAMSPECIFICATION = new ImageStretchType(
			4,4);

	/**
	 * 高斯拉伸
	 */
	public final static ImageStretchType GAUSSIAN = new ImageStretchType(5,5);

	/**
	 * 百分比剪裁拉伸
	 */
	public final static ImageStretchType PERCENTCLIP = new ImageStretchType(6,6);
}
