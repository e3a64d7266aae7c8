package com.torrerio.services.components.tilecache;

import com.torrerio.services.components.MapException;
import com.torrerio.services.components.commontypes.Rectangle2D;
import com.torrerio.services.components.commontypes.VectorTileData;
import com.torrerio.services.components.commontypes.VectorTileParameter;
import com.torrerio.services.tilesource.TileSourceInfo;
import com.torrerio.services.tilesource.TilesetInfo;
import com.torrerio.services.tilesource.VectorTileInfo;

/**
 * <p>
 * 简要说明：矢量瓦片缓存接口
 * </p>
 * 
 */
public interface VectorTileCache<T extends TileSourceInfo> {

    /**
     * 返回指定参数对应的矢量瓦片缓存信息
     * 
     * @param parameter 矢量瓦片请求参数
     * @return 矢量瓦片缓存信息
     */
    public VectorTileInfo getVectorCache(VectorTileParameter parameter);

    /**
     * 缓存 tileData 与 tileParameter 对应的矢量瓦片
     * 
     * @param parameter 矢量瓦片请求参数
     * @param vectorData 要缓存的矢量瓦片对象
     */
    public void cacheVector(VectorTileParameter parameter, VectorTileData vectorData);

    /**
     * @return 获取缓存中所有vector类型的TilesetInfo
     */
    public TilesetInfo[] getVectorTilesetInfos(String mapName);

    /**
     * 清空指定的地图缓存
     * 
     * @param mapName 指定地图
     * @param updateBounds 清空的范围
     * @throws MapException 清空缓存失败时抛出
     */
    public void clear(String mapName, Rectangle2D updateBounds) throws MapException;

    /**
     * 释放瓦片缓存所用的资源
     */
    public void dispose();

}
