package com.torrerio.services.components.commontypes;

/**
 * 栅格Function函数类型枚举。
 * <p>
 * iServer 支持多种栅格函数类型，该类是这些栅格函数类型的集合。
 * </p>
 * 
 */
public enum RasterFunctionType {
	/**
	 * NDVI函数。
	 */
	NDVI,
	/**
	 * Hillshade函数。
	 */
	HILLSHADE
}
