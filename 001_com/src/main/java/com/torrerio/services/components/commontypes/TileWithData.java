/*
 * Tile that also carries the tile's raw image bytes in imageData.
 */
package com.torrerio.services.components.commontypes;

import com.torrerio.services.tilesource.Tile;

public class TileWithData extends Tile {
    private static final long serialVersionUID = 4820503468891847069L;
    /**
     * 瓦片的二进制数据。
     */
    public byte[] imageData;
}
