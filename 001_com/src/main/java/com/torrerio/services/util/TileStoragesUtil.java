package com.torrerio.services.util;

import com.torrerio.services.tilesource.PutTileFailedException;
import com.torrerio.services.tilesource.TileInfo;
import com.torrerio.services.tilesource.Tileset;

/**
 * 
 * 瓦片相关工具类
 *
 */
public final class TileStoragesUtil {

    /**
     * 放入瓦片
     * @param tileset 瓦片集
     * @param tileInfo 瓦片信息
     * @throws PutTileFailedException 放入瓦片可能会抛出的异常
     */
    @SuppressWarnings({ "unchecked", "rawtypes" })
    public static void putTile(Tileset<?, ?> tileset, TileInfo<?> tileInfo) throws PutTileFailedException {
        // Passes the tile straight to the tileset; any PutTileFailedException reaches the caller
        // unchanged.
        ((Tileset) tileset).put(tileInfo);
    }
}
