/*
 * Contract for a map image cache backed by a tile source of type T. A cache is set up once with
 * init. It then stores and looks up encoded images keyed by map parameters and output options,
 * clears regions of a named map and lists that map's tilesets. dispose releases its resources.
 */
package com.torrerio.services.components.tilecache;

import com.torrerio.services.components.MapException;
import com.torrerio.services.components.commontypes.ImageOutputOption;
import com.torrerio.services.components.commontypes.MapParameter;
import com.torrerio.services.components.commontypes.Rectangle2D;
import com.torrerio.services.tilesource.TileSourceInfo;
import com.torrerio.services.tilesource.TilesetInfo;

public interface TileCache<T extends TileSourceInfo> {

    /**
     * 初始化瓦片缓存
     */
    public boolean init(T tileSourceInfo);

    /**
     * 删除指定地图在指定范围内的所有缓存
     */
    public void clear(String mapName, Rectangle2D bounds) throws MapException;

    /**
     * 保存图片到缓存中
     */
    public void cacheImage(MapParameter mapParameter, ImageOutputOption imageOutputOption, byte[] cache)
            throws MapException;

    /**
     * 获取指定的图片缓存
     */
    public byte[] getImageCache(MapParameter mapParameter, ImageOutputOption imageOutputOption) throws MapException;

    /**
     * 清理指定的缓存资源
     */
    public void dispose();

    /**
     * 获取该TileCache中对应的地图镶嵌组信息
     */
    public TilesetInfo[] getTilesetInfos(String mapName);
}
