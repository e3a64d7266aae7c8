package com.torrerio.services.components.spi;

import com.torrerio.services.components.commontypes.RestProviderCacheConfig;

/**
 * REST 服务提供商配置信息，相当于数据库连接字符串。
 */
public interface RestProviderSetting {
    /** 获取服务令牌 */
    String getToken();

    /** 获取 HTTP Referer 头部信息 */
    String getHTTPReferer();

    /** 获取 REST 服务的根地址 */
    String getRestServiceRootURL();

    /** 获取是否使用缓存， true 表示使用缓存； false 表示不使用缓存 */
    boolean getUseCache();

    /** 获取缓存配置 */
    RestProviderCacheConfig getCacheConfig();
}
