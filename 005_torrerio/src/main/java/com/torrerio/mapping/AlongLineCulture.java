/*
 * Holds the two text-culture constants, English with value 0 and Chinese with value 1, each
 * passing the same number as value and ugcValue to the shared Enum base.
 */
package com.torrerio.mapping;

/**
 *<p>功能：此类指定路线上文字的特征（Culture），即中文还是英文。</p>
 * <p>详细描述：AlongLineCulture类指定路线上文字的特征（Culture）。
 *  AlongLineCulture 枚举中指定了两种文字特征，分别为中文和英文。该枚举用于对不同语言字符支持进行设置。
 *  </p>
 *
 */
public class AlongLineCulture extends com.torrerio.data.Enum{

	private AlongLineCulture(int value, int ugcValue) {
		super(value, ugcValue);
	}
	
	/**英文 */
	public static final AlongLineCulture ENGLISH = new AlongLineCulture(0, 0);

	/** 中文*/
	public static final AlongLineCulture CHINESE = new AlongLineCulture(1, 1);
}
