/*
 * Lists length and angle units as typed constants on the Enum base, each carrying an int code
 * passed to the base constructor. Nothing in this class converts between units.
 */
package com.torrerio.services.iserver2.commontypes;

class Units extends Enum {
	private static final long serialVersionUID = 1L;
	/**
	 * 1米。
	 */
	public static final Units METER = new Units(10000);
	/**
	 * 1千米。
	 */
	public static final Units KILOMETER = new Units(10000000);
	/**
	 * 1英里。
	 */
	public static final Units MILE = new Units(16090000);
	/**
	 * 1码。
	 */
	public static final Units YARD = new Units(9144);
	/**
	 * 1度。
	 */
	public static final Units DEGREE = new Units(1001745329);
	/**
	 * 1毫米。
	 */
	public static final Units MILLIMETER = new Units(10);
	/**
	 * 1厘米。
	 */
	public static final Units CENTIMETER = new Units(100);
	/**
	 * 1英寸。
	 */
	public static final Units INCH = new Units(254);
	/**
	 * 1分米。
	 */
	public static final Units DECIMETER = new Units(1000);
	/**
	 * 1英尺。
	 */
	public static final Units FOOT = new Units(3048);
	/**
	 * 1秒。
	 */
	public static final Units SECOND = new Units(1000000485);
	/**
	 * 1分。
	 */
	public static final Units MINUTE = new Units(1000029089);
	/**
	 * 1弧度。
	 */
	public static final Units RADIAN = new Units(1100000000);

	/**
	 * Private, so only the constants declared above are built with a code.
	 */
	private Units(final int value) {
		// 枚举数据类型的私有构造函数
		super(value);
	}

	/**
	 * Builds an instance without handing any code to the base class.
	 */
	public Units() {
		// 空构造函数
	}
}
