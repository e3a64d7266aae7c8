/*
 * Describes an image (multiband raster) layer as a UGCLayer subtype, holding band selection, color
 * space, transparency, background and special-value colors, resampling mode and cache switches.
 * The copy constructor first copies the UGCLayer part and then copies each field of this class. It
 * gives the band array and each Color their own copies, so the copy and the source can change
 * independently. hashCode and equals both fold in the UGCLayer result before comparing this
 * class's fields.
 */
package com.torrerio.services.components.commontypes;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

/**
 * <p>
 * 影像图层。
 *
 */
public class UGCImageLayer extends UGCLayer {

    /** 序列化版本号。 */
    private static final long serialVersionUID = -2820780748222247536L;

    /** 影像渲染时的通道索引。 */
    public int[] displayBandIndexes;

    /** 影像渲染时的颜色空间模式。 */
    public com.torrerio.services.components.commontypes.ColorSpaceType colorSpaceType;

    /** 影像渲染时的透明色。 */
    public com.torrerio.services.components.commontypes.Color transparentColor;

    /** 是否启用透明色。 */
    public boolean transparent;

    /** 对比度。 */
    public int contrast;
    /** 亮度。 */
    public int brightness;

    /** 指定透明色的容差值。 */
    public int transparentColorTolerance;

    /** 指定背景色对应的影像灰度值。 */
    public double backgroundValue;

    /** 指定背景色对应的影像灰度值是否透明显示。 */
    public boolean backgroundValueTransparent;

    /** 指定制图时背景值对应的颜色。 */
    public com.torrerio.services.components.commontypes.Color backgroundValueColor;

    /** 指定特殊值范围。指定的范围内的值填充指定特殊值颜色。 */
    public double specialValue;

    /** 特殊值范围内像素的填充颜色。 */
    public com.torrerio.services.components.commontypes.Color specialValueColor;

    /** 指定特殊值范围内像素值是否透明显示。 */
    public boolean specialValueTransparent;

    /** 具体的表示影像渲染时采用的内插法的对象。 */
    public ImageInterpolationMode imageInterpolationMode;

    /** 影像是否使用块缓存。 */
    public boolean useBlockCache;

    /** 块缓存的总数。 */
    public int blockCacheCount;

    /** 影像是否使用文件句柄缓存。 */
    public boolean useFileHandleCache;

    /** 影像是否按照文件渲染。 */
    public boolean paintByFile;

    /**
     * The implicit UGCLayer() call runs first and sets a DatasetVectorInfo dataset and
     * LayerType.UGC. This body then tags the layer as IMAGE. The int, double and boolean fields
     * start at 0, 0.0 and false, so blockCacheCount is 0 and every cache flag is off until set.
     */
    public UGCImageLayer(){
        ugcLayerType = UGCLayerType.IMAGE;
    }

    /**
     * <p>
     * 克隆 <code>UGCImageLayer</code>。
     * 
     * @param ugcImageLayer
     *            要克隆的对象。
     * 
     * @throws NullPointerException
     *             ugcImageLayer 为 null。
     */
    public UGCImageLayer(UGCImageLayer ugcImageLayer) {
        // The base copy brings over ugcLayerType, so the copy stays IMAGE. colorSpaceType and
        // imageInterpolationMode are enums and are shared by reference below.
        super(ugcImageLayer);
        this.brightness = ugcImageLayer.brightness;
        this.colorSpaceType = ugcImageLayer.colorSpaceType;
        this.contrast = ugcImageLayer.contrast;
        this.transparentColorTolerance = ugcImageLayer.transparentColorTolerance;
        this.imageInterpolationMode = ugcImageLayer.imageInterpolationMode;
        // A null band list stays null rather than becoming an empty array, because equals and
        // hashCode treat those two cases differently.
        if (ugcImageLayer.displayBandIndexes == null) {
            this.displayBandIndexes = null;
        } else {
            // Copies into a fresh array, so later edits to one layer's bands do not show in the
            // other. For source bands {2, 1, 0}, the copy is a new int[3] holding 2, 1, 0 in the
            // same order, and order matters because equals compares position by position.
            this.displayBandIndexes = new int[ugcImageLayer.displayBandIndexes.length];
            for (int i = 0; i < this.displayBandIndexes.length; i++) {
                this.displayBandIndexes[i] = ugcImageLayer.displayBandIndexes[i];
            }
        }
        this.transparent = ugcImageLayer.transparent;
        if (ugcImageLayer.transparentColor == null) {
            this.transparentColor = null;
        } else {
            // Each of the three Color fields is copied the same way: a non-null source gets its
            // own Color copy, and a null source stays null.
            this.transparentColor = new com.torrerio.services.components.commontypes.Color(
                    ugcImageLayer.transparentColor);
        }
        this.backgroundValue = ugcImageLayer.backgroundValue;
        this.backgroundValueTransparent = ugcImageLayer.backgroundValueTransparent;
        if (ugcImageLayer.backgroundValueColor != null) {
            this.backgroundValueColor = new com.torrerio.services.components.commontypes.Color(
                    ugcImageLayer.backgroundValueColor);
        } else {
            this.backgroundValueColor = null;
        }
        this.specialValue = ugcImageLayer.specialValue;
        this.specialValueTransparent = ugcImageLayer.specialValueTransparent;
        if (ugcImageLayer.specialValueColor != null) {
            this.specialValueColor = new com.torrerio.services.components.commontypes.Color(
                    ugcImageLayer.specialValueColor);
        } else {
            this.specialValueColor = null;
        }
        this.useBlockCache = ugcImageLayer.useBlockCache;
        this.blockCacheCount = ugcImageLayer.blockCacheCount;
        this.useFileHandleCache = ugcImageLayer.useFileHandleCache;
        this.paintByFile = ugcImageLayer.paintByFile;
    }

    /**
     * 创建一个和源 <code>UGCImageLayer</code> 一样的实例和与之相等的实例。
     * 
     * @return 实例对象的拷贝。
     */
    @Override
    public Layer copy() {
        return new UGCImageLayer(this);
    }

    /**
     * 获取当前 {@code UGCImageLayer} 哈希值。
     * <p>
     * 返回的哈希值一般用来构建以该类型作为键值对中键的哈希表。 如果两个对象相等，这两个对象的哈希值也应该相等。
     * 
     * @return 当前 {@code UGCImageLayer} 的哈希值。
     * @see #hashCode()
     */
    @Override
    public int hashCode() {
        // Seeds 261 and 263 start the hash, and the UGCLayer hash comes first. displayBandIndexes
        // is hashed by its contents, so equal band lists give equal hashes.
        HashCodeBuilder builder = new HashCodeBuilder(261, 263).append(super.hashCode()).append(this.displayBandIndexes)
                .append(this.transparentColor).append(this.transparent).append(this.contrast).append(this.brightness)
                .append(this.transparentColorTolerance).append(this.backgroundValueTransparent)
                .append(backgroundValue).append(this.backgroundValueColor).append(this.specialValue)
                .append(this.specialValueColor).append(this.specialValueTransparent).append(this.imageInterpolationMode)
                .append(this.useBlockCache).append(this.blockCacheCount).append(this.useFileHandleCache)
                .append(this.paintByFile);
        // colorSpaceType is hashed through name(), which gives the same value on every JVM run. A
        // null value is skipped rather than failing.
        if (colorSpaceType != null) {
            builder.append(this.colorSpaceType.name());
        }

        return builder.toHashCode();
    }

    /**
     * 判定对象与当前的 {@code UGCImageLayer} 是否相等。
     * <p>
     * 如果对象是 {@code UGCImageLayer}，并且与当前 {@code UGCImageLayer} 的属性相同则返回{@code true}。
     * 
     * @param obj
     *            要比较的对象。
     * @return 如果对象与当前的 {@code UGCImageLayer} 一致则返回{@code true}，否则返回 {@code false}。
     * @see #equals(Object)
     */
    @Override
    public boolean equals(Object obj) {
        if (obj == null) {
            return false;
        }
        if (obj == this) {
            return true;
        }
        // The instanceof test, unlike an exact class check, accepts any object that is a
        // UGCImageLayer.
        if (!(obj instanceof UGCImageLayer)) {
            return false;
        }
        UGCImageLayer temp = (UGCImageLayer) obj;
        // The UGCLayer comparison is appended first, and a false result there keeps the whole
        // result false. Band indexes are compared element by element, so {0, 1, 2} and {2, 1, 0}
        // are unequal, and double fields such as backgroundValue and specialValue are compared
        // through their raw bit patterns by EqualsBuilder.
        return new org.apache.commons.lang3.builder.EqualsBuilder().appendSuper(super.equals(obj))
                .append(this.displayBandIndexes, temp.displayBandIndexes).append(this.colorSpaceType, temp.colorSpaceType)
                .append(this.transparentColor, temp.transparentColor).append(this.transparent, temp.transparent)
                .append(this.contrast, temp.contrast).append(this.brightness, temp.brightness)
                .append(this.transparentColorTolerance, temp.transparentColorTolerance)
                .append(this.backgroundValue, temp.backgroundValue)
                .append(this.backgroundValueTransparent, temp.backgroundValueTransparent)
                .append(this.backgroundValueColor, temp.backgroundValueColor).append(this.specialValue, temp.specialValue)
                .append(this.specialValueTransparent, temp.specialValueTransparent)
                .append(this.specialValueColor, temp.specialValueColor)
                .append(this.imageInterpolationMode, temp.imageInterpolationMode).append(this.useBlockCache, temp.useBlockCache)
                .append(this.blockCacheCount, temp.blockCacheCount).append(this.useFileHandleCache, temp.useFileHandleCache)
                .append(this.paintByFile, temp.paintByFile).isEquals();
    }
}
