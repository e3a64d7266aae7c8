package com.torrerio.services.components.tilecache;

import com.torrerio.services.components.commontypes.Rectangle2D;
import com.torrerio.services.components.commontypes.UTFGridParameter;
import com.torrerio.services.components.commontypes.UTFGridResult;
import com.torrerio.services.tilesource.TileSourceInfo;
import com.torrerio.services.tilesource.TilesetInfo;
import com.torrerio.services.tilesource.UTFGridTileInfo;

/**
 * <p>
 * 简要说明：UTFGrid 瓦片缓存接口
 * </p>
 * 
 */
public interface UTFGridTileCache<T extends TileSourceInfo> {

    /**
     * 返回指定参数对应的UTFGrid缓存信息
     * 
     * @param parameter UTFGrid瓦片请求参数
     * @return UTFGrid瓦片缓存信息
     */
    public UTFGridTileInfo getUTFGridCache(UTFGridParameter parameter);

    /**
     * 缓存tileData 与 tileParameter 对应的UTFGrid
     * 
     * @param parameter UTFGrid瓦片请求参数
     * @param utfgridData 要缓存的UTFGrid对象
     */
    public void cacheUTFGrid(UTFGridParameter parameter, UTFGridResult utfgridData);

    /**
     * @return 获取缓存中所有utfgrid类型的TilesetInfo
     */
    public TilesetInfo[] getUTFGridTilesetInfos(String mapName);

    /**
     * 清空指定的地图缓存
     * 
     * @param mapName 指定地图
     * @param updateBounds 清空的范围
     */
    public void clear(String mapName, Rectangle2D updateBounds);

    /**
     * 释放瓦片缓存所用的资源
     */
    public void dispose();

}
