package com.torrerio.services.components.commontypes;

import com.torrerio.services.tilesource.ImageMetaData;
import com.torrerio.services.tilesource.TileSourceInfo;

/**
 * An import record for tile data, adding the tile source, tileset name and image metadata to the
 * common import fields.
 */
public class TilesDataInfo extends ImportDataInfo {

    private static final long serialVersionUID = 8496169964003903799L;
    public TileSourceInfo tileSourceInfo;

    public String tilesetName;

    public ImageMetaData metaData;

}
