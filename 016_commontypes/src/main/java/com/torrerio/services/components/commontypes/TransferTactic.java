package com.torrerio.services.components.commontypes;

/**
 * 换乘策略
 *
 */
public enum TransferTactic {
	
	/**
	 * Declaration order sets each ordinal(), so reordering these constants changes those values.
	 */
	LESS_TIME,//少时间
	LESS_TRANSFER,//少换乘
	LESS_WALK,//少步行
	MIN_DISTANCE //最小距离
	
}
