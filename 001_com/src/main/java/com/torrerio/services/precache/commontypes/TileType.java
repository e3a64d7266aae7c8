package com.torrerio.services.precache.commontypes;

/**
 * 瓦片的坐标系类型
 */
public enum TileType {
    /**
     * global
     */
    GLOBAL,
    /**
     * local
     */
    LOCAL
}
