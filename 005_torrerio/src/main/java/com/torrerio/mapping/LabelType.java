package com.torrerio.mapping;

/**
 * <p>
 * 矩阵标签专题图中cell的类型，非公开
 * </p>
 */
class LabelType extends com.torrerio.data.Enum {
	/**
	 * Both the Java value and the native value are passed. In this enum the two are always equal.
	 */
	private LabelType(int value, int ugcValue) {
		super(value, ugcValue);
	}

	/**
	 * <p>
	 * 表示cell中显示的是字符
	 * </p>
	 */
	public final static LabelType TEXT = new LabelType(0, 0);
	/**
	 * <p>
	 * 表示cell中显示的是Symbol
	 * </p>
	 */
	public final static LabelType SYMBOL = new LabelType(1, 1);

	/**
	 * <p>
	 * 表示cell中显示的是Picture
	 * </p>
	 */
	public final static LabelType PICTURE = new LabelType(2, 2);

	/**
	 * <p>
	 * 表示cell中显示的是Table
	 * </p>
	 */
	public final static LabelType TABLE = new LabelType(3, 3);
}
