package com.torrerio.services.tilesource;

import com.torrerio.services.components.commontypes.TileType;
import com.torrerio.services.components.commontypes.VectorTileData;

/**
 * A vector tile with its data.
 */
public class VectorTileInfo extends TileInfo<VectorTileData> {

    private static final long serialVersionUID = 1L;

    public VectorTileInfo() {
    }

    public VectorTileInfo(Tile tile, VectorTileData data) {
        super(tile);
        this.tileData = data;
    }

    @Override
    public void setType(TileType type) {
        if (TileType.Vector.equals(type)) {
            super.setType(type);
        } else {
            throw new IllegalArgumentException();
        }
    }

    @Override
    public TileType getType() {
        // Always Vector whatever type is stored; setType accepts only Vector and throws
        // IllegalArgumentException for anything else, including null.
        return TileType.Vector;
    }
}
