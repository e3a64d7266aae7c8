/*
 * Enumerates how a label longer than the set length is handled: left as it is (0), cut off (1) or
 * wrapped onto new lines (2).
 */
package com.torrerio.services.iserver2.commontypes;

/**
 * 超长标签处理类
 */
class OverLengthLabelMode  extends Enum{

	private static final long serialVersionUID = 1L;
	/**
	 * 不做任何处理
	 */
	public static final OverLengthLabelMode NONE = new OverLengthLabelMode(0);
	/**
	 * 超过设定值舍去后面的
	 */
	public static final OverLengthLabelMode OMIT = new OverLengthLabelMode(1);
	/**
	 * 超过设定值换行显示
	 */
	public static final OverLengthLabelMode NEWLINE = new OverLengthLabelMode(2);

	public OverLengthLabelMode() {
	}

	private OverLengthLabelMode(int num) {
		super(num);
	}

}
