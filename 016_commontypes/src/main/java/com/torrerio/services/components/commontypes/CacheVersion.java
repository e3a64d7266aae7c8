package com.torrerio.services.components.commontypes;

/**
 * 缓存的版本
 */
public enum CacheVersion {
	/**
	 * 默认
	 */
	DEFAULT,

	/**
	 * 原 V3.1 的模式
	 * 
	 */
	VERSION_31,

	/**
	 * V4.0 的新的保存模式
	 * 
	 */
	VERSION_40,


    /**
     * V5.0 的新的保存模式
     *
     */
    VERSION_50;
}
