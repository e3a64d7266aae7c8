package com.torrerio.services.components.commontypes;

/**
 * 
 * MarkType 区分矢量切片是否有效的标记。
 */
public enum MarkType {
	INVALID,// 无效
	VALID, //有效
	/**
	 * NONE means the mark has not been set, as distinct from INVALID.
	 */
	NONE  //未设定
}
