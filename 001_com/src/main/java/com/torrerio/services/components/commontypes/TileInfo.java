package com.torrerio.services.components.commontypes;

/**
 * Describes tiling: coordinate system, origin, column and row counts, resolution, levels and
 * format.
 */
public class TileInfo {
    /**
     * 切片的坐标系统
     */
    public SpatialReference spatialReference;
    /** 切片数据原点 */
    public Point2D tileOrigin;
    /** 切片列数据数量 */
    public int tileCols;
    /** 切片行数据数量 */
    public int tileRows;
    /**
     * <p>
     * 切片的分辨率。
     * </p>
     */
    public double dpi;
    /**
     * 切片数据包含的图像级别信息。
     */
    public LODInfo[] lodInfos;
    /**
     * 切片格式
     */
    public String format;
}
