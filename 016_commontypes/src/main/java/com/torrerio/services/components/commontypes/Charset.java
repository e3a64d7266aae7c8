package com.torrerio.services.components.commontypes;

/**
 * 字符编码类型
 */
public enum Charset {
	/**
	 * ANSI字符编码
	 */
	ANSI,

	/**
	 * 阿拉伯语系编码
	 */
	ARABIC,

	/**
	 * 波罗的海诸国编码
	 */
	BALTIC,

	/**
	 * 中文繁体编码（大五码）
	 */
	CHINESEBIG5,

	/**
	 * 俄语语系编码
	 */
	CYRILLIC,

	/**
	 * 默认字符编码
	 */
	DEFAULT,

	/**
	 * 东欧语系编码
	 */
	EASTEUROPE,

	/**
	 * 中文简体编码（国标码）
	 */
	GB18030,

	/**
	 * 希腊语系编码
	 */
	GREEK,

	/**
	 * 韩文编码
	 */
	HANGEUL,

	/**
	 * 希伯莱语系编码
	 */
	HEBREW,

	/**
	 * 强制韩文编码
	 */
	JOHAB,

	/**
	 * 韩文字符编码
	 */
	KOREAN,

	/**
	 * 苹果(MAC)编码
	 */
	MAC,

	/**
	 * OEM编码
	 */
	OEM,

	/**
	 * 俄语编码
	 */
	RUSSIAN,

	/**
	 * 日文编码
	 */
	SHIFTJIS,

	/**
	 * 国际预定义符号编码
	 */
	SYMBOL,

	/**
	 * 泰文编码
	 */
	THAI,

	/**
	 * 土耳其语系编码
	 */
	TURKISH,

	/**
	 * Unicode编码
	 */
	UNICODE,

	/**
	 * UTF32编码
	 */
	UTF32,

	/**
	 * UTF7编码
	 */
	UTF7,
	/**
	 * UTF8编码
	 */
	UTF8,

	/**
	 * 越南编码
	 */
	VIETNAMESE,

	/**
	 * Windows(ANSI)编码
	 */
	WINDOWS1252,

	/**
	 * ASCII编码
	 */
	XIA5,

	/**
	 * ASCII德国，法国NS3.4.4提供
	 */
	XIA5GERMAN,

	/**
	 * ASCII挪威，挪威NS3.4.2提供。
	 */
	XIA5NORWEGIAN,

	/**
	 * ASCII瑞典，瑞典SIS 4902400提供。
	 */
	XIA5SWEDISH;

}
