package com.torrerio.data.processing;

/**
 * Closed set with a private constructor, and each constant uses one number for both value and
 * ugcValue. The numbers are scattered, so neither declaration order nor a numeric range identifies
 * a format.
 */
public final class TileFormat extends com.torrerio.data.Enum {

	private TileFormat(int value, int ugcValue) {
		super(value, ugcValue);
	}

	/**
	 * PNG 格式图片。 PNG（"Portable Network Graphic"），便携式网络图片。其特点是压缩比高，色彩好，是网络上流行的最稳定的图片格式之一。 不支持动画。
	 */
	public static final TileFormat PNG = new TileFormat(123, 123);

	/**
	 * GIF 格式图片。 GIF（"Graphics Interchange Format"）图象互换格式，一个颇有历史的图片格式， 支持透明和背影，但颜色最多只有 256 种，所以不宜用在色彩丰富的自然图片。支持动画。
	 */
	public static final TileFormat GIF = new TileFormat(124, 124);

	/**
	 * JPG 格式图片。 JPEG（"Joint Picture's Expert Group"）联合图片专家组，是我们最熟悉的图片格式之一。 不支持透明和动画。
	 */
	public static final TileFormat JPG = new TileFormat(122, 122);

	/**
	 * 自动适应格式。含透明信息JPG延PNG，其他格式延JPG。
	 */
	public static final TileFormat JPG_PNG = new TileFormat(147, 147);

	/**
	 * PNG8 格式图片。位深8，色彩为 256 色 PNG 图片。
	 */
	public static final TileFormat PNG8 = new TileFormat(8888, 8888);

	/**
	 * DXTZ 格式。
	 */
	public static final TileFormat DXTZ = new TileFormat(126, 126);

	/**
	 * PVRZ 格式。
	 */
	public static final TileFormat PVRZ = new TileFormat(127, 127);

	/**
	 * KTXZ 格式。
	 */
	public static final TileFormat KTXZ = new TileFormat(128, 128);

	/**
	 * BIL 格式。
	 */
	public static final TileFormat BIL = new TileFormat(141, 141);

	/**
	 * PBF 格式。
	 */
	public static final TileFormat PBF = new TileFormat(208, 208);

}
