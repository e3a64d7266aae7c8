package com.torrerio.services.commontypes;

/**
 * 地图输出图片类型枚举类
 *  
 */
public class ImageFormat extends Enum {
	/** 默认 **/
	public static final ImageFormat DEFAULT = new ImageFormat(0);
	/** png 格式 **/
	public static final ImageFormat PNG = new ImageFormat(123);
	/** JPEG 格式 **/
	public static final ImageFormat JPG = new ImageFormat(122);
	/** Bitmap 格式 **/
	public static final ImageFormat BMP = new ImageFormat(121);
	/** TIFF 格式 **/
	public static final ImageFormat TIFF = new ImageFormat(124);
	/** GIF 格式 **/
	public static final ImageFormat GIF = new ImageFormat(125);
	/** EPS 格式 **/
	public static final ImageFormat EPS = new ImageFormat(126);
	
	/**
	 * 无参构造函数
	 */
	public ImageFormat()
	{
	}
	
	/**
	 * 构造函数
	 * @param value 图片类型枚举值
	 */
	private ImageFormat(int value)
	{
		// DEFAULT is 0 and the formats use 121 to 126 in a different order than they are declared.
		super(value);
	}
}
