package com.torrerio.mapping;

/**
 * @description 图像输出文件类型。
 */

public class ImageType extends com.torrerio.data.Enum {
	/**
	 * Private, so the constants below are the only instances. Each uses one number for both value
	 * and ugcValue: vector formats 32 to 34, TIFF 103, bitmaps 121 to 124.
	 */
	private ImageType(int value, int ugcValue) {
		super(value, ugcValue);
	}

	/**
	 * EPS 矢量格式。
	 */
	public static final ImageType EPS = new ImageType(32, 32);

	/**
	 * PDF 矢量格式。
	 */
	public static final ImageType PDF = new ImageType(33, 33);

	/**
	 * EMF 矢量格式。
	 */
	public static final ImageType EMF = new ImageType(34, 34);

	/**
	 * TIFF 栅格格式。
	 */
	public static final ImageType TIFF = new ImageType(103, 103);
	
	/**
	 *BMP位图。
	 */
	public static final ImageType BMP = new ImageType(121, 121);
	
	/**
	 * JPG位图。
	 */
	public static final ImageType JPG = new ImageType(122, 122);
	
	/**
	 * PNG 位图
	 */
	public static final ImageType PNG = new ImageType(123, 123);
	
	/**
	 * GIF 位图
	 */
	public static final ImageType GIF = new ImageType(124, 124);
}
