/*
 * Extends a tile's coordinates with a payload of generic type, a creation time and a tile type
 * that defaults to Image.
 */
package com.torrerio.services.tilesource;

import com.torrerio.services.components.commontypes.TileType;

/**
 * 瓦片信息
 *
 */
public class TileInfo<T> extends Tile {
    private static final long serialVersionUID = 4820503468891847070L;

    /**
     * 瓦片数据
     */
    public T tileData;

    /**
     * 瓦片创建时间。
     */
    public long createTime;
    
    /**
     * Subclasses override getType and setType to pin their own type.
     */
    private TileType type = TileType.Image;

    public TileType getType() {
        return type;
    }

    public void setType(TileType type) {
        this.type = type;
    }

    public TileInfo() {

    }

    public TileInfo(final Tile tile) {
        // The Tile copy constructor throws IllegalArgumentException on null; tileData and
        // createTime keep their defaults.
        super(tile);
    }
}
