package com.torrerio.services.components.tilecache;

import com.torrerio.services.tilesource.TileSourceInfo;

/**
 * <p>
 * 简要说明：UTFGrid 瓦片缓存接口的工厂类
 * </p>
 * <p>
 * 详细说明：通过工厂类获取瓦片缓存Cache 实例
 * </p>
 * 
 */
public interface UTFGridTileCacheFactory<T extends TileSourceInfo> {
    /**
     * 返回新创建的UTFGrid瓦片缓存实例
     * 
     * @param cacheConfig 缓存配置
     * @return 新创建的UTFGrid瓦片缓存实例
     */
    public UTFGridTileCache<T> newInstance(T cacheConfig);
}
