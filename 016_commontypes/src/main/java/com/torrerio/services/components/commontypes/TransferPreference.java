package com.torrerio.services.components.commontypes;

/**
 * 换乘偏好
 *
 */
public enum TransferPreference {
	/**
	 * Declaration order sets each ordinal(), so reordering these constants changes those values.
	 */
	BUS,//公交
	NO_SUBWAY,//无地铁
	NONE,//无偏好
	SUBWAY//地铁
	
}
