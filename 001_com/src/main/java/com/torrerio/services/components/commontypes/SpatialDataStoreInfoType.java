package com.torrerio.services.components.commontypes;

/**
 * 空间数据仓库信息枚举。
 */
public enum SpatialDataStoreInfoType {
	/**
	 * oracle 数据仓库。
	 */
	ORCL
}
