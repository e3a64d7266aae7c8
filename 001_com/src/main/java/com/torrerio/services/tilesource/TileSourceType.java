package com.torrerio.services.tilesource;

/**
 * Constants can be stored or compared by name, so renaming or reordering them can break persisted
 * configurations.
 */
public enum TileSourceType {
    /**
     * SMTiles 格式
     */
    SMTiles,

    /**
     * 使用 FastDFS 作为存储
     */
    FastDFS,

    /**
     * 使用 Hazelcast 作为存储
     */
    Hazelcast,
    UTFGrid,

    /** SVTiles 格式 */
    SVTiles,

    /** 远程服务 */
    Remote,

    /** UGCV5 */
    UGCV5,

    /** MongoDB */
    MongoDB,

    /**用户自定义TileSource*/
    UserDefined,

    /** GeoPackage */
    GeoPackage,

    /** MBTiles */
    MBTiles;
    }
