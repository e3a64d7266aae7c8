package com.torrerio.services.precache.commontypes;

import com.torrerio.services.components.commontypes.CacheVersion;
import com.torrerio.services.components.commontypes.OutputFormat;
import com.torrerio.services.components.commontypes.Rectangle;
import com.torrerio.services.components.commontypes.Rectangle2D;
import com.torrerio.services.components.commontypes.StorageType;

import java.io.Serializable;

import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.HashCodeBuilder;

/**
 * 预制缓存构建配置类 此类主要包含需要预缓存的地图名，缓存比例尺、存放路径等信息，详细字段含义如下：<br/>
 * <ul>
 * <li><b>bounds</b>：<br/>
 * 指定需要预制缓存的区域范围，通过 {@link Rectangle2D} 表示。<br/>
 * 
 * <li><b>mbtiles</b>：<br/>
 * 自动构建紧凑型小膜块（Mbtile）缓存。
 * 
 * <li><b>getUTFgrid</b>：<br/>
 * 是否获取图层全部 UTFGrid 信息，当 IsGenerateImage 字段为 true 时，此字段无效。
 *
 * <li><b>gridLayerName</b>： <br/>
 * 指定获取 UTFGrid 信息图层名，当 IsGenerateImage 字段为 true ，或 getUTFgrid 字段为
 * true 时，此字段无效。
 * </ul>
 */
public class BuildConfig implements Serializable {

    private static final long serialVersionUID = -671233184911992812L;

    /** 配置 ID */
    public String configID;

    /** 地图名称 */
    public String mapName;

    /** 缓存输出路径 */
    public String workspacePath;

    /** 存储类型 */
    public StorageType storeType;

    /** 缓存版本 */
    public CacheVersion cacheVersion;

    /** 缓存方案文件名称 */
    public String schemeFileName;

    /** 自动构建紧凑型小膜块（Mbtile）缓存，默认为 false */
    public boolean mbtiles;

    /** 是否生成图片，默认为 true */
    public boolean isGenerateImage = true;

    /** 是否获取图层全部 UTFGrid 信息，当 IsGenerateImage 字段为 true 时，此字段无效 */
    public boolean getUTFgrid;

    /** 是否获取矢量缓存 */
    public boolean getVectorTile;

    /**
     * 指定获取 UTFGrid 信息图层名，当 IsGenerateImage 字段为 true ，或 getUTFgrid 字段为
     * true 时，此字段无效
     */
    public String gridLayerName = null;

    /**
     * 有效像素,默认二，当 IsGenerateImage 字段为 true ，或
     * getUTFgrid 字段为 true 时，此字段无效。
     */
    public int pixCell = 2;

    /** 缓存输出图层ID */
    public String layersID = null;

    /** 缓存比例尺数组 */
    public double[] scales;

    /** 缓存区域 */
    public Rectangle2D[] bounds;

    /** 缓存输出图片的分辨率 */
    public Rectangle size;

    /** 缓存输出图片的格式 */
    public OutputFormat format;

    /** 输出图片透明标识 */
    public boolean transparent;

    /** 缓存层级数组 */
    public int[] levels;

    /** 缓存类型，本地切片 (LOCAL) 或全球切片(GLOBAL) */
    public TileType tileType;

    /**
     * 构造函数
     */
    public BuildConfig() {
    }

    /**
     * 通过指定 BuildConfig 对象，初始化 BuildConfig 实例。
     * 
     * @param buildConfig
     *            指定的 BuildConfig 对象。
     * @exception java.lang.IllegalArgumentException
     *                当 buildConfig 为 null 时抛出的异常。
     */
    public BuildConfig(BuildConfig buildConfig) {

        if (buildConfig == null) {
            throw new IllegalArgumentException();
        }

        this.configID = buildConfig.configID;
        this.mapName = buildConfig.mapName;
        this.storeType = buildConfig.storeType;
        this.cacheVersion = buildConfig.cacheVersion;
        this.tileType = buildConfig.tileType;
        if (buildConfig.scales != null) {
            this.scales = new double[buildConfig.scales.length];
            System.arraycopy(buildConfig.scales, 0, this.scales, 0, this.scales.length);
        }
        if (buildConfig.levels != null) {
            this.levels = new int[buildConfig.levels.length];
            System.arraycopy(buildConfig.levels, 0, this.levels, 0, this.levels.length);
        }

        if (buildConfig.size != null) {
            this.size = new Rectangle(buildConfig.size);
        }
        if (buildConfig.bounds != null) {
            this.bounds = new Rectangle2D[buildConfig.bounds.length];
            for (int i = 0; i < this.bounds.length; i++) {
                if (buildConfig.bounds[i] != null) {
                    this.bounds[i] = new Rectangle2D(buildConfig.bounds[i]);
                }
            }
        }

        this.format = buildConfig.format;
        this.transparent = buildConfig.transparent;
        this.workspacePath = buildConfig.workspacePath;
        this.schemeFileName = buildConfig.schemeFileName;
        this.mbtiles = buildConfig.mbtiles;
        this.isGenerateImage = buildConfig.isGenerateImage;
        this.getUTFgrid = buildConfig.getUTFgrid;
        this.gridLayerName = buildConfig.gridLayerName;
        this.pixCell = buildConfig.pixCell;
        this.layersID = buildConfig.layersID;
        this.getVectorTile = buildConfig.getVectorTile;
    }

    @Override
    public boolean equals(Object obj) {
        return (obj == this || (preEqual(obj) && equalTo(obj)));
    }

    private boolean preEqual(Object obj) {
        boolean preEqual = true;
        if (!BuildConfig.class.getSuperclass().equals(java.lang.Object.class)) {
            preEqual = super.equals(obj);
        }
        return preEqual;
    }

    private boolean equalTo(Object objToEqual) {
        if (!(objToEqual instanceof BuildConfig)) {
            return false;
        }
        BuildConfig another = (BuildConfig) objToEqual;
        EqualsBuilder builder = new EqualsBuilder();
        builder.append(this.configID, another.configID);
        builder.append(this.mapName, another.mapName);
        builder.append(this.scales, another.scales);
        builder.append(this.size, another.size);
        builder.append(this.bounds, another.bounds);
        builder.append(this.format, another.format);
        builder.append(this.transparent, another.transparent);
        builder.append(this.workspacePath, another.workspacePath);
        builder.append(this.storeType, another.storeType);
        builder.append(this.cacheVersion, another.cacheVersion);
        builder.append(this.schemeFileName, another.schemeFileName);
        builder.append(this.tileType, another.tileType);
        builder.append(this.levels, another.levels);
        builder.append(this.mbtiles, another.mbtiles);
        builder.append(this.isGenerateImage, another.isGenerateImage);
        builder.append(this.getUTFgrid, another.getUTFgrid);
        builder.append(this.gridLayerName, another.gridLayerName);
        builder.append(this.pixCell, another.pixCell);
        builder.append(this.layersID, another.layersID);
        builder.append(this.getVectorTile, another.getVectorTile);
        return builder.isEquals();
    }

    @Override
    public int hashCode() {
        HashCodeBuilder builder = new HashCodeBuilder(1411, 1413);
        builder.append(this.configID);
        builder.append(this.mapName);
        builder.append(this.scales);
        builder.append(this.size);
        builder.append(this.bounds);
        builder.append(this.format);
        builder.append(this.transparent);
        builder.append(this.workspacePath);
        builder.append(this.storeType);
        builder.append(this.cacheVersion);
        builder.append(this.schemeFileName);
        builder.append(this.tileType);
        builder.append(this.levels);
        builder.append(this.mbtiles);
        builder.append(this.isGenerateImage);
        builder.append(this.getUTFgrid);
        builder.append(this.gridLayerName);
        builder.append(this.pixCell);
        builder.append(this.layersID);
        builder.append(this.getVectorTile);
        return builder.toHashCode();
    }
}
