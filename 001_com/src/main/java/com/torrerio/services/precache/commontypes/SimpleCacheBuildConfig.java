/*
 * Holds the parameters for building a cache at one scale, with tile extents and bounds kept as
 * BigDecimal for precise arithmetic; callers set the public fields directly. toString renders a
 * semicolon-separated summary and prints null for absent parts, so callers can log an incomplete
 * config.
 */
package com.torrerio.services.precache.commontypes;

import com.torrerio.services.components.commontypes.CacheVersion;
import com.torrerio.services.components.commontypes.ImageOutputOption;
import com.torrerio.services.components.commontypes.Rectangle;
import com.torrerio.services.components.commontypes.Rectangle2D;
import com.torrerio.services.components.commontypes.StorageType;

import java.io.Serializable;
import java.math.BigDecimal;

/**
 * 简单预制缓存构建配置信息类
 */
public class SimpleCacheBuildConfig implements Serializable {

    private static final long serialVersionUID = -8829533293665477381L;

    /** 缓存比例尺 */
    public double scale;

    /** 缓存输出图片的格式 */
    public ImageOutputOption option;

    /** 缓存输出图片的像素大小 */
    public Rectangle size;

    /** 缓存输出图片的瓦片的坐标系宽度 */
    public BigDecimal tileBoundsWidth;

    /** 缓存输出图片的瓦片的坐标系高度 */
    public BigDecimal tileBoundsHeight;

    /** 缓存输出区域 */
    public BigDecimalRectangle2D bounds;

    /** 上一次的缓存区域 */
    public BigDecimalRectangle2D lastBounds;

    /**
     * 索引缓存范围
     */
    public Rectangle2D indexBounds;

    /** 比例尺对应切片缓存等级，即zoom */
    public int level;

    /** 输出文件路径 */
    public String cacheOutputPath;

    /** 存储类型 */
    public StorageType storeType;

    /** 缓存版本 */
    public CacheVersion cacheVersion;

    /** 缓存类型，本地切片 (LOCAL) 或全球切片(GLOBAL) */
    public TileType tileType;

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        // Each section follows the pattern Name:value; in a fixed order, so a scale of 5000.0
        // gives "Scale:5000.0;" at the start.
        sb.append("Scale:").append(scale).append(';');

        sb.append("Size:");
        if (size == null) {
            sb.append("null");
        } else {
            sb.append(size.getWidth()).append('x').append(size.getHeight());
        }
        sb.append(';');

        sb.append("Format:").append(option != null && option.format != null ? option.format.name() : "null")
                .append(';');

        // Tile extents are reduced to doubles for display, so digits beyond double precision are
        // not shown; each side prints null independently.
        sb.append("TileBounds:").append(tileBoundsWidth == null ? "null" : tileBoundsWidth.doubleValue()).append('x')
                .append(tileBoundsHeight == null ? "null" : tileBoundsHeight.doubleValue()).append(';');

        // Bounds prints through its double-based Rectangle2D form, while lastBounds is left out of
        // the string.
        sb.append("Bounds:").append(bounds == null ? "null" : bounds.toRectangle2D().toString()).append(';');

        sb.append("IndexBounds:").append(indexBounds == null ? "null" : indexBounds.toString()).append(';');

        sb.append("OutputPath:").append(cacheOutputPath).append(';');

        sb.append("StoreType:").append(storeType == null ? "null" : storeType.name()).append(';');

        sb.append("CacheVersion:").append(cacheVersion == null ? "null" : cacheVersion.name()).append(';');

        // 仅 5.0 版本缓存区分瓦片类型，其余一律按本地切片输出
        if (CacheVersion.VERSION_50.equals(cacheVersion) && tileType != null) {
            sb.append("TileType:").append(tileType.name()).append(';');
        } else {
            // A null cacheVersion, a non-5.0 version or a null tileType all land here, so a 5.0
            // GLOBAL config prints TileType:GLOBAL while any other version prints TileType:LOCAL.
            sb.append("TileType:LOCAL;");
        }

        sb.append("level:").append(level).append(';');

        return sb.toString();
    }

}
