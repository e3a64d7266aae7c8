package com.torrerio.services;

import java.io.Serializable;

/**
 * 表示一个服务组件支持通过一定的策略判断服务的缓存结果是否过期的接口。
 *
 */
public interface ServerCacheSupport extends Serializable {
	/**
	 * Service 实现类可在当前线程中注册 ServerCacheSupport 实例.
	 */
	ThreadLocal<ServerCacheSupport> cacheSupport = new ThreadLocal<ServerCacheSupport>();

	/**
	 * 判断缓存是否过期。
	 *
	 * @return true 表示当前的缓存已经过期。
	 */
	public boolean isCacheExpired();

	/**
	 * 通知缓存被移除。
	 */
	public void notifyCacheRemoved();
}
