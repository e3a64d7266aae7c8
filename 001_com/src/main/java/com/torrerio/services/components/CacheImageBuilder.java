/*
 * Builds cache data for one simplified configuration, reporting through a stepped listener, and
 * can be stopped.
 */
package com.torrerio.services.components;

import com.torrerio.services.precache.commontypes.SimpleCacheBuildConfig;

interface CacheImageBuilder {
	/**
	 * 缓存数据生成
	 * @param cacheBuildConfig
	 * @param steppedListener
	 */
	void build(SimpleCacheBuildConfig cacheBuildConfig, CacheImageBuildSteppedListener steppedListener);

	/**
	 * 终止影像生成
	 */
	void stop();
}
