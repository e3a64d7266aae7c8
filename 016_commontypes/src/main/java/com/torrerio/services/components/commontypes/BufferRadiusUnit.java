package com.torrerio.services.components.commontypes;

/**
 * Unit of the buffer radius. BufferAnalystParameter defaults to METER.
 */
public enum BufferRadiusUnit {
	/**
	 * 米
	 */
	METER,

	/**
	 * 千米
	 */
	KILOMETER,

	/**
	 * 英里
	 */
	MILE,

	/**
	 * 码
	 */
	YARD,

	/**
	 * 毫米
	 */
	MILLIMETER,

	/**
	 * 厘米
	 */
	CENTIMETER,

	/**
	 * 英寸
	 */
	INCH,

	/**
	 * 分米
	 */
	DECIMETER,

	/**
	 * 英尺
	 */
	FOOT;
}
