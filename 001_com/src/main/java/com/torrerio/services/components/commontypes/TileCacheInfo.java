package com.torrerio.services.components.commontypes;

/**
 * 当前地图缓存切片信息的描述类。包含用于描述缓存切片信息的各类参数。
 */
public class TileCacheInfo {
    /** 缓存投影坐标系统 */
    public SpatialReference spatialReference;
    /** 缓存切片的原点 */
    public Point2D tileOrigin;
    /** 切片数据列数 */
    public int tileCols;
    /** 切片数据行数 */
    public int tileRows;
    /**
     * <p>
     * 缓存切片的分辨率。
     * </p>
     */
    public double dpi;
    /**
     * <p>
     * 缓存切片的精确分辨率。
     * </p>
     */
    public double preciseDPI;
    /** 缓存切片不同层级的相关信息 */
    public LODInfo[] lodInfos;
}
