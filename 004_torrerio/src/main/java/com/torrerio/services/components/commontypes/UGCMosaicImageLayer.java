/*
 * Holds how a mosaic image layer is rendered: displayed bands, colour space, transparency,
 * contrast and brightness, background and special values with their colours, a value-to-colour
 * table, caching switches and the resampling mode. The default constructor only marks the layer as
 * MOSAICIMAGE, leaving every other field here at null, 0 or false. The copy constructor, used by
 * copy(), gives the new layer its own band array and Color objects but shares the colors array and
 * colorDictionary map with the source. equals and hashCode cover the parent's state plus all
 * twenty fields declared here.
 */
package com.torrerio.services.components.commontypes;

import java.util.Map;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

/**
 * 镶嵌数据图层。
 *
 */
public class UGCMosaicImageLayer extends UGCLayer {

    private static final long serialVersionUID = 4815493970915977205L;
    /**
     * 显示的波段索引数组。
     */
    public int[] displayBandIndexes;
    /**
     * 颜色空间类型。
     */
    public ColorSpaceType colorSpaceType;
    /**
     * 所设的镶嵌数据集图层的透明色。
     */
    public Color transparentColor;
    /**
     * 是否支持透明色。如果为 true 则使用当前的透明色显示镶嵌数据集图层，否则无论当前设置了什么透明色，均不进行透明处理。<br>
     * 缺省值为 false。
     */
    public boolean transparent;
    /**
     * 用来调节图像的对比度。
     */
    public int contrast;
    /**
     * 用来调节图像的亮度。
     */
    public int brightness;
    /**
     * 设置像素透明色容限。
     * <p>
     * 表示当图像的像素与透明色的每个颜色分量的绝对差值小于或等于该容限值时，即认为其像素与透明色相同。
     * 只有进行透明色处理的图层使用该字段才有效。
     */
    public int transparentColorTolerance;
    /**
     * 当影像为 32 位浮点数时，需要的背景值。
     */
    public double backgroundValue;
    /**
     * 是否使背景值透明。<br>
     * 缺省为 false。
     */
    public boolean backgroundValueTransparent;
    /**
     * 背景值对应的颜色。
     */
    public Color backgroundValueColor;
    /**
     * 镶嵌数据源为 32 位浮点数时的无值数据。
     */
    public double specialValue;
    /**
     * 特殊值颜色。
     * <p>
     * 对于影像数据中符合“GRID 值=特殊值”的像素，不用灰阶颜色，而用该颜色来显示。
     */
    public Color specialValueColor;
    /**
     * 是否使用特殊值后面的颜色值来透明显示。
     * <p>
     * 即不显示无值数据。缺省为 false。
     */
    public boolean specialValueTransparent;
    /**
     * 颜色表。
     */
    public Map<Double, Color> colorDictionary;
    /**
     * 是否使用块缓存。使用块缓存可以提高访问数据的速度，但是需要占用服务器内存。
     * <p>
     * 缺省值：不使用块缓存。
     */
    public boolean useBlockCache;
    /**
     * 块缓存个数。
     */
    public int blockCacheCount;
    /**
     * 是否使用文件句柄缓存，可以加速后续读取速度，但是占用服务器内存。
     * <p>
     * 缺省为 false
     */
    public boolean useFileHandleCache;
    /**
     * 是否直接访问文件。
     * <p>
     * 默认为 false。
     */
    public boolean paintByFile;
    /**
     * 采样方式
     */
    public ImageInterpolationMode imageInterpolationMode;
    /**
     * Array of colours. Copy construction shares this array rather than duplicating it, and equals
     * and hashCode treat it by contents, element by element.
     */
    public Color[] colors;

    /**
     * 构造函数。
     */
    public UGCMosaicImageLayer() {
        super();
        // Only the layer kind is set, so transparent, backgroundValueTransparent,
        // specialValueTransparent, useBlockCache, useFileHandleCache and paintByFile all start
        // false, as their field comments describe.
        this.ugcLayerType = UGCLayerType.MOSAICIMAGE;
    }

    /**
     * 复制构造函数。<p>
     *
     * @param mosaicLayer 指定的工程图层类型对象。
     */
    public UGCMosaicImageLayer(UGCMosaicImageLayer mosaicLayer) {
        super(mosaicLayer);

        this.brightness = mosaicLayer.brightness;
        this.colorSpaceType = mosaicLayer.colorSpaceType;
        // colors and colorDictionary are assigned by reference, so the copy and the source share
        // one array and one map. Changing colors[0] through either layer is seen by both.
        this.colors = mosaicLayer.colors;
        this.colorDictionary = mosaicLayer.colorDictionary;
        this.contrast = mosaicLayer.contrast;
        this.transparentColorTolerance = mosaicLayer.transparentColorTolerance;
        this.imageInterpolationMode = mosaicLayer.imageInterpolationMode;

        // The band indexes go element by element into a new array of the same length. For example,
        // {3, 2, 1} becomes a separate {3, 2, 1}, so later edits to either array stay local. A
        // null source stays null.
        if (mosaicLayer.displayBandIndexes == null) {
            this.displayBandIndexes = null;
        } else {
            this.displayBandIndexes = new int[mosaicLayer.displayBandIndexes.length];
            for (int i = 0; i < this.displayBandIndexes.length; i++) {
                this.displayBandIndexes[i] = mosaicLayer.displayBandIndexes[i];
            }
        }

        this.transparent = mosaicLayer.transparent;
        // Each present Color is duplicated through Color's copy constructor, here and for the
        // background and special-value colours below. A null colour is carried over as null, which
        // also avoids passing null to that constructor.
        if (mosaicLayer.transparentColor == null) {
            this.transparentColor = null;
        } else {
            this.transparentColor = new Color(mosaicLayer.transparentColor);
        }

        this.backgroundValue = mosaicLayer.backgroundValue;
        this.backgroundValueTransparent = mosaicLayer.backgroundValueTransparent;
        if (mosaicLayer.backgroundValueColor != null) {
            this.backgroundValueColor = new Color(mosaicLayer.backgroundValueColor);
        } else {
            this.backgroundValueColor = null;
        }

        this.specialValue = mosaicLayer.specialValue;
        this.specialValueTransparent = mosaicLayer.specialValueTransparent;
        if (mosaicLayer.specialValueColor != null) {
            this.specialValueColor = new Color(mosaicLayer.specialValueColor);
        } else {
            this.specialValueColor = null;
        }

        this.useBlockCache = mosaicLayer.useBlockCache;
        this.blockCacheCount = mosaicLayer.blockCacheCount;
        this.useFileHandleCache = mosaicLayer.useFileHandleCache;
        this.paintByFile = mosaicLayer.paintByFile;
    }

    @Override
    public Layer copy() {
        return new UGCMosaicImageLayer(this);
    }

    @Override
    public int hashCode() {
        // Seeds 261 and 263 are both odd, as HashCodeBuilder requires. Arrays are hashed by their
        // contents and the map by its own hashCode, which matches the content-based comparison in
        // equals.
        HashCodeBuilder hash = new HashCodeBuilder(261, 263).append(super.hashCode())
                .append(this.displayBandIndexes)
                .append(this.transparentColor)
                .append(this.colors)
                .append(this.transparent)
                .append(this.contrast)
                .append(this.brightness)
                .append(this.transparentColorTolerance)
                .append(this.backgroundValueTransparent)
                .append(this.backgroundValue)
                .append(this.backgroundValueColor)
                .append(this.specialValue)
                .append(this.specialValueColor)
                .append(this.specialValueTransparent)
                .append(this.imageInterpolationMode)
                .append(this.useBlockCache)
                .append(this.blockCacheCount)
                .append(this.useFileHandleCache)
                .append(this.paintByFile)
                .append(this.colorDictionary);

        // colorSpaceType contributes through its name only when it is set, so name() is never
        // called on null. Objects that are equal under equals have the same colorSpaceType and so
        // make the same contribution.
        if (this.colorSpaceType != null) {
            hash.append(this.colorSpaceType.name());
        }
        return hash.toHashCode();
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == null) {
            return false;
        }

        if (obj == this) {
            return true;
        }
        if (!(obj instanceof UGCMosaicImageLayer)) {
            return false;
        }
        UGCMosaicImageLayer otherObj = (UGCMosaicImageLayer) obj;
        // The parent's result is checked first and evaluation stops at the first mismatch. Arrays
        // are compared element by element, so two layers holding distinct but identical
        // displayBandIndexes arrays still match. Doubles such as backgroundValue are compared by
        // bit pattern, so NaN matches NaN.
        return new EqualsBuilder().appendSuper(super.equals(obj))
                .append(this.displayBandIndexes, otherObj.displayBandIndexes)
                .append(this.colorSpaceType, otherObj.colorSpaceType)
                .append(this.transparentColor, otherObj.transparentColor)
                .append(this.transparent, otherObj.transparent)
                .append(this.contrast, otherObj.contrast)
                .append(this.brightness, otherObj.brightness)
                .append(this.transparentColorTolerance, otherObj.transparentColorTolerance)
                .append(this.backgroundValue, otherObj.backgroundValue)
                .append(this.backgroundValueTransparent, otherObj.backgroundValueTransparent)
                .append(this.backgroundValueColor, otherObj.backgroundValueColor)
                .append(this.specialValue, otherObj.specialValue)
                .append(this.specialValueTransparent, otherObj.specialValueTransparent)
                .append(this.specialValueColor, otherObj.specialValueColor)
                .append(this.imageInterpolationMode, otherObj.imageInterpolationMode)
                .append(this.useBlockCache, otherObj.useBlockCache)
                .append(this.blockCacheCount, otherObj.blockCacheCount)
                .append(this.useFileHandleCache, otherObj.useFileHandleCache)
                .append(this.paintByFile, otherObj.paintByFile)
                .append(this.colors, otherObj.colors)
                .append(this.colorDictionary, otherObj.colorDictionary)
                .isEquals();
    }
}
