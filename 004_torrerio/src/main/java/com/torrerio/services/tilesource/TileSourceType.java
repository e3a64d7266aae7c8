package com.torrerio.services.tilesource;

/**
 * 瓦片数据源的类型标识<br>
 * 
 */
public enum TileSourceType {
    /**
     * 本地smtiles
     */
    SMTiles,
    /**
     * 远端fastdfs
     */
    FastDFS,
    /**
     * Hazelcast
     */
    Hazelcast,
    /**
     * utfgrid tilesource
     */
    UTFGrid,
    /**
     * SVTiles
     */
    SVTiles,
    /**
     * 远程 
     */
    Remote,
    /**
     * ugc v5 tileset
     */
    UGCV5,
    /**
     * mongodb存储实现的
     */
    MongoDB,
    /**
     * 用户自定义方式实现
     */
    UserDefined,
    /**
     * GEOPACKAGE数据实现
     */
    GeoPackage,
    /**
     * MBTILES 数据实现
     */
    MBTiles,
    /**
     * GDP
     */
    GDP,
    /**
     * ots 存储切片
     */
    OTS,
    /**
     * ZXY 目录
     */
    ZXY,

    /**
     * Lookups of predefined types use the constant name as the Spring bean id, so renaming or
     * reordering constants affects provider lookup and persisted values.
     */
    MVTSQLite,

    /** OSGB 倾斜数据 */
    OSGB,

    /** 地形数据 */
    TERRAIN,

    /** 实景三维影像 */
    REALSPACEIMAGE
}
