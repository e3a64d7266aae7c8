/*
 * Enumerates turn kinds as typed constants on the Enum base, each carrying an int code: END to
 * BACK take 0 to 4, and NONE takes 255.
 */
package com.torrerio.services.iserver2.commontypes;

class TurnType extends Enum {
	private static final long serialVersionUID = 1L;

	/**
	 * 对应与无转向
	 */
	public static final TurnType NONE = new TurnType(255);
	/**
	 * 对应与尽头转向
	 */
	public static final TurnType END = new TurnType(0);
	/**
	 * 对应与向左转
	 */
	public static final TurnType LEFT = new TurnType(1);
	/**
	 * 对应与向右转
	 */
	public static final TurnType RIGHT = new TurnType(2);
	/**
	 * 对应与向前直行
	 */
	public static final TurnType AHEAD = new TurnType(3);
	/**
	 * 对应与掉头
	 */
	public static final TurnType BACK = new TurnType(4);

	/**
	 * Private, so only the constants above are built with a code.
	 */
	private TurnType(final int value) {
		// 枚举数据类型的私有构造函数
		super(value);
	}

	/**
	 * Creates an instance without passing any code to the base class.
	 */
	public TurnType() {
		// 空构造函数
	}
}
