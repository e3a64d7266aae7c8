/*
 * A MongoDB tile source that overrides its parent to offer MVTTile as its only tile type.
 */
package com.torrerio.services.tilesource;

import com.torrerio.services.components.commontypes.TileType;

/**
 * MongoDB MVT数据集获取的tile支持的类型为MVTTile
 */
public class MongoDBMVTTilesourceInfo extends MongoDBTilesourceInfo {

    private static final long serialVersionUID = 481319808683773902L;

    @Override
    public TileType[] getSupportedTileTypes() {
        return new TileType[]{TileType.MVTTile};
    }
}
