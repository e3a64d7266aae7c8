package com.torrerio.services.rest.management;

/**
 * <p>Description: 清空缓存的类型</p>
 */
public enum CacheType {
	/**
	 * 图像缓存
	 */
	Image,
	/**
	 * 数据缓存
	 */
	UTFGrid,
	/**
	 * MVT缓存
	 */
	Vector,
	/**
	 * RestRequest缓存
	 */
	RestRequest,
	/**
	 * RealSpace缓存
	 */
	RealSpace;
}
