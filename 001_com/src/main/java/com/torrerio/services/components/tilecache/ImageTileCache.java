package com.torrerio.services.components.tilecache;

import com.torrerio.services.components.MapException;
import com.torrerio.services.components.commontypes.ImageOutputOption;
import com.torrerio.services.components.commontypes.MapParameter;
import com.torrerio.services.components.commontypes.Point2D;
import com.torrerio.services.components.commontypes.Rectangle2D;
import com.torrerio.services.tilesource.ImageTileInfo;
import com.torrerio.services.tilesource.TileSourceInfo;
import com.torrerio.services.tilesource.TilesetInfo;

/**
 * 瓦片缓存接口
 * 
 */
public interface ImageTileCache<T extends TileSourceInfo> {

    /**
     * 缓存地图图片
     * 
     * @throws MapException
     */
    void cacheImage(MapParameter mapParamter, ImageOutputOption imageoption, byte[] image) throws MapException;

    /**
     * 读取缓存
     * 
     * @throws MapException
     */
    ImageTileInfo getImageCache(MapParameter mapParameter, ImageOutputOption imageoption) throws MapException;

    /**
     * 获取缓存的关联信息（如对应的map，传入的属性等）
     * 
     * @param mapName 地图名称
     * @return 数组可能为空数组（但不为null），如果底层缓存没有成功初始化则会返回null
     */
    TilesetInfo[] getTilesetInfos(String mapName);

    /**
     * 清除瓦片缓存
	 * @param mapName 地图名称
	 * @param bounds 要清除的地图范围
     * @throws MapException
     */
    void clear(String mapName, Rectangle2D bounds) throws MapException;

    /**
     * 释放操作
     */
    void dispose();

    boolean isAvailable();

    /**
     * The tile origin of the cached tileset that the given map image would be stored in, or null
     * when there is none yet.
     */
    Point2D getCompatibleTileOrigin(MapParameter mapParameter, ImageOutputOption imageoption);
}
