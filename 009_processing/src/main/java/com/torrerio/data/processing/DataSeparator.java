/*
 * Defines three fixed separator constants, space, comma and colon, each passing the same number as
 * both arguments to the Enum base constructor.
 */
package com.torrerio.data.processing;

public final class DataSeparator extends com.torrerio.data.Enum {
	private DataSeparator(int index, int ugcIndex) {
		super(index, ugcIndex);
	}
	/**
	 * 空格符。
	 */
	public static final DataSeparator SPACE = new DataSeparator(0, 0);
	/**
	 * 逗号。
	 */
	public static final DataSeparator COMMA = new DataSeparator(1, 1);
	/**
	 * 冒号。
	 */
	public static final DataSeparator COLON = new DataSeparator(2, 2);
}
