package com.torrerio.services.components.commontypes;

public enum TileType {
    /**
     * Kinds of tile.
     */
    Image,
    Vector,
    UTFGrid,
    MVTTile,
    RealspaceImage,
    Terrain,
    OSGB,
    ThreeDTiles
}
