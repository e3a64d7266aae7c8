package com.torrerio.services.components.commontypes;

/**
 * 换乘方案途经的线路类型
 *
 */
public enum TransferLineType {
	/**
	 * Declaration order sets each ordinal(), so reordering these constants changes those values.
	 */
	BIDIRECTION,//两向
	LOOP,//环型
	UNDIRECTION
	
}
