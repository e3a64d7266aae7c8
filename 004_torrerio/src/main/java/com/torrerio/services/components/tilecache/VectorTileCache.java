package com.torrerio.services.components.tilecache;

import com.torrerio.services.components.MapException;
import com.torrerio.services.components.commontypes.Rectangle2D;
import com.torrerio.services.components.commontypes.TileType;
import com.torrerio.services.components.commontypes.VectorTileData;
import com.torrerio.services.components.commontypes.VectorTileParameter;
import com.torrerio.services.tilesource.MetaData;
import com.torrerio.services.tilesource.TileSourceInfo;
import com.torrerio.services.tilesource.TilesetInfo;
import com.torrerio.services.tilesource.VectorTileInfo;

/**
 * <p>
 * 矢量瓦片缓存接口
 * <p>
 *
 */
public interface VectorTileCache<T extends TileSourceInfo> {

    /**
     * 清空指定的缓存
     *
     * @param mapName 要清理的地图名称
     * @param region  指定的范围
     */
    public void clear(String mapName, Rectangle2D region) throws MapException;

    /**
     * 释放资源
     */
    public void dispose();

    /**
     * 缓存矢量瓦片
     */
    public void cacheVector(VectorTileParameter vectorTileParameter,VectorTileData vectorTile);

    /**
     * 获取矢量瓦片缓存
     */
    public VectorTileInfo getVectorCache(VectorTileParameter vectorTileParameter);

    /**
     * 获取缓存组信息
     */
    public TilesetInfo[] getVectorTilesetInfos(String mapName);

    /**
     * 获取指定瓦片的MetaData
     */
    public MetaData getMetaData(VectorTileParameter vectorTileParameter);


    /**
     * 是否支持某种类型的瓦片
     */
    public boolean support(TileType type);
}
