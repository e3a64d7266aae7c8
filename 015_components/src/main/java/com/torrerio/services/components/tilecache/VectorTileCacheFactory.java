package com.torrerio.services.components.tilecache;

import com.torrerio.services.tilesource.TileSourceInfo;

/**
 * <p>
 * 简要说明：矢量瓦片缓存的工厂类
 * </p>
 * <p>
 * 详细说明：通过工厂类获取瓦片缓存Cache 实例
 * </p>
 * 
 */
public interface VectorTileCacheFactory<T extends TileSourceInfo> {
    /**
     * 返回新创建的Tile缓存实例
     * 
     * @param cacheConfig 缓存配置
     * @return 新创建的Tile缓存实例
     */
    public VectorTileCache<T> newInstance(T cacheConfig);
}
