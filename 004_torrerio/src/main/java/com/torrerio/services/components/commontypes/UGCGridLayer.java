/*
 * Describes a grid (raster) layer as a UGCLayer subtype that carries value-to-color rendering
 * settings, special-value handling, spacing, brightness, contrast and resampling choices.
 * Construction, copying, hashing and equality each run the UGCLayer part first and then extend it
 * with this class's own fields. The copy constructor deep-copies every Color and Style it finds,
 * so a copied layer can be edited without touching the source. The colors array and the
 * colorDictionary map are separate fields that the caller must keep in step, because nothing here
 * links one to the other.
 */
package com.torrerio.services.components.commontypes;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Map.Entry;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

/**
 * <p>
 * 表示一个栅格图层。
 * </p>
 *
 */
public class UGCGridLayer extends UGCLayer {

    /** 序列化版本号。 */
    private static final long serialVersionUID = 1631923140980885563L;

    /**
     * 离散栅格数据单值专题图的值域和渲染颜色的对应关系。
     * <p>
     * 如果用户修改了 {@link #colorDictionary} 的值，也必须修改相应 {@link #colors}的值。
     * {@link #colorDictionary} 和 {@link #colors} 应分别设置，应注意二者的顺序，即 colors[i] 应和
     * DataValueArray[i] 中的相应 value 值对应，进行修改时需自行保证相同的顺序，否则会引起渲染错误。
     * </p>
     */
    public com.torrerio.services.components.commontypes.Color[] colors;
    /**
     * 离散栅格数据单值专题图的值域和渲染颜色的对应关系。
     * <p>
     * 因为应用于离散栅格图层，Key 应为 Double， Value 应为 {@link com.torrerio.services.components.commontypes.Color 颜色}。
     * </p>
     * <p>
     * 如果用户修改了 {@link #colorDictionary} 的值，也必须修改相应 {@link #colors} 的值。
     * {@link #colorDictionary} 和 {@link #colors}应分别设置，应注意二者的顺序，即
     * {@link #colors}[i] 应和 DataValueArray[i] 中的相应 value 值对应，进行修改时需请自行保证相同的顺序，否则会引起渲染错误。
     * </p>
     */
    public Map<Double, com.torrerio.services.components.commontypes.Color> colorDictionary;
    /**
     * 连续栅格数据单值专题图的值域变化时的渲染颜色渐变模式，即从最小颜色至最大颜色。
     */
    public com.torrerio.services.components.commontypes.ColorGradientType colorGradientType;

    /**
     * 特殊值。指定的值落在此范围内的栅格将使用特殊颜色渲染。
     * 
     * @see #specialColor
     */
    public double specialValue;

    /**
     * 特殊颜色。栅格图层中，指定{@link #specialValue} 范围内的栅格将使用特殊颜色渲染。
     * 
     * @see #specialValue
     */
    public com.torrerio.services.components.commontypes.Color specialColor;
    /**
     * 栅格数据的掩模，渲染栅格数据时，使用该风格来表示背景栅格单元。
     */
    public Style dashStyle;

    /**
     * 获取或设置栅格单元的宽度，以地图坐标单位表示。
     */
    public double horizontalSpacing;

    /**
     * 栅格数据的掩模，渲染栅格数据时，使用该风格来表示非背景栅格单元。
     * <p>
     * 渲染前景栅格单元和背景栅格单元时使用不同的风格，有利于体现栅格表面的变化，提高渲染出的图形的层次感。
     * </p>
     */
    public Style solidStyle;

    /**
     * 获取或设置该图层的栅格类型。
     */
    public GridType gridType;

    /**
     * 获取或设置栅格单元的高度，以地图坐标表示。
     */
    public double verticalSpacing;

    /**
     * 是否固定显示大小。标识渲染图层时是否固定图层中栅格单元的显示大小，即显示像素个数。
     */
    public boolean sizeFixed;
    /** 该栅格图层的亮度。 */
    public int brightness;
    /** 该栅格图层的对比度。 */
    public int contrast;

    /**
     * 获取或者设置栅格图层是否将特殊值设置为透明。
     * 
     * @see #specialValue
     */
    public boolean specialValueTransparent;

    /** 该栅格图层的图像内插法类型，即重采样方式。*/
    public ImageInterpolationMode imageInterpolationMode;

    /**
     * The implicit UGCLayer() call runs first and sets a DatasetVectorInfo dataset and
     * LayerType.UGC. This body then marks the layer as GRID. Every numeric and boolean field
     * declared in this class keeps its Java default (0, 0.0 or false) until it is assigned.
     */
    public UGCGridLayer() {
        ugcLayerType =UGCLayerType.GRID;
    }

    /**
     * <p>克隆 <code>UGCGridLayer</code>。
     *
     *@param ugcGridLayer 要克隆的对象。
     *
     *@throws NullPointerException ugcGridLayer 为 null。
     */
    public UGCGridLayer(UGCGridLayer ugcGridLayer) {
        // The UGCLayer copy constructor copies the shared base fields, including ugcLayerType, so
        // a copied grid layer stays GRID without setting that here.
        super(ugcGridLayer);
        if (ugcGridLayer.colors == null) {
            colors = null;
        } else {
            // Builds a new array of the same length and gives each element its own Color copy, so
            // editing a copy's colors never changes the source. For a source of length 3 whose
            // element 1 is null, the copy also has length 3 with index 1 left null, which keeps
            // each index paired with the same data value.
            colors = new com.torrerio.services.components.commontypes.Color[ugcGridLayer.colors.length];
            for (int i = 0; i < colors.length; i++) {
                if (ugcGridLayer.colors[i] != null) {
                    colors[i] = new com.torrerio.services.components.commontypes.Color(ugcGridLayer.colors[i]);
                }
            }
        }
        if (ugcGridLayer.colorDictionary == null) {
            colorDictionary = null;
        } else {
            // Inside a constructor this field has no value yet, so a new HashMap is built. Each
            // Double key is reused as is, since Double is immutable, and each value gets its own
            // Color copy.
            if (colorDictionary == null) {
                colorDictionary = new HashMap<Double, com.torrerio.services.components.commontypes.Color>();
            } else {
                colorDictionary.clear();
            }
            Iterator<Entry<Double, com.torrerio.services.components.commontypes.Color>> iterator = ugcGridLayer.colorDictionary
                    .entrySet().iterator();
            while (iterator.hasNext()) {
                Entry<Double, com.torrerio.services.components.commontypes.Color> entry = iterator.next();
                colorDictionary.put(entry.getKey(), new com.torrerio.services.components.commontypes.Color(entry
                        .getValue()));
            }
        }
        // Enum values are shared by reference. The two Style fields and specialColor below get new
        // objects, so the copy owns its own styling.
        colorGradientType = ugcGridLayer.colorGradientType;
        if (ugcGridLayer.dashStyle == null) {
            dashStyle = null;
        } else {
            dashStyle = new Style(ugcGridLayer.dashStyle);
        }
        horizontalSpacing = ugcGridLayer.horizontalSpacing;
        sizeFixed = ugcGridLayer.sizeFixed;
        if (ugcGridLayer.solidStyle == null) {
            solidStyle = null;
        } else {
            solidStyle = new Style(ugcGridLayer.solidStyle);
        }
        if (ugcGridLayer.specialColor == null) {
            specialColor = null;
        } else {
            specialColor = new com.torrerio.services.components.commontypes.Color(ugcGridLayer.specialColor);
        }
        specialValue = ugcGridLayer.specialValue;
        gridType = ugcGridLayer.gridType;
        verticalSpacing = ugcGridLayer.verticalSpacing;
        brightness = ugcGridLayer.brightness;
        contrast = ugcGridLayer.contrast;
        specialValueTransparent = ugcGridLayer.specialValueTransparent;
        imageInterpolationMode = ugcGridLayer.imageInterpolationMode;
    }

    /**
     * 创建一个和源 <code>UGCGridLayer</code> 一样的实例和与之相等的实例。
     *
     * @return 实例对象的拷贝。
     */
    @Override
    public Layer copy() {
        return new UGCGridLayer(this);
    }

    /**
     * 获取当前 {@code UGCGridLayer} 哈希值。
     * <p>
     * 返回的哈希值一般用来构建以该类型作为键值对中键的哈希表。 如果两个对象相等，这两个对象的哈希值也应该相等。
     *
     * @return 当前 {@code UGCGridLayer} 的哈希值。
     * @see #hashCode()
     */
    @Override
    public int hashCode() {
        // Seeds 255 and 257 start the hash, and the UGCLayer hash is folded in first. The colors
        // array and the colorDictionary map are hashed by their contents rather than by identity,
        // so copies made by the copy constructor can hash alike.
        HashCodeBuilder builder = new HashCodeBuilder(255, 257).append(super.hashCode()).append(this.colors)
                .append(this.colorDictionary).append(this.specialValue).append(this.specialColor)
                .append(this.dashStyle).append(this.horizontalSpacing).append(this.solidStyle)
                .append(this.verticalSpacing).append(this.sizeFixed);
        builder.append(this.brightness);
        builder.append(this.contrast);
        builder.append(this.specialValueTransparent);
        builder.append(this.imageInterpolationMode);

        // gridType and colorGradientType are hashed through name(), which gives the same value on
        // every JVM run, unlike Enum.hashCode. A null value adds nothing to the hash rather than
        // failing.
        if (gridType != null) {
            builder.append(this.gridType.name());
        }
        if (colorGradientType != null) {
            builder.append(this.colorGradientType.name());
        }
        return builder.toHashCode();
    }

    /**
     * 判定对象与当前的 {@code UGCGridLayer} 是否相等。
     * <p>
     * 如果对象是 {@code UGCGridLayer}，并且与当前 {@code UGCGridLayer} 的属性相同则返回{@code true}。
     *
     * @param obj 要比较的对象。
     * @return 如果对象与当前的 {@code UGCGridLayer} 一致则返回{@code true}，否则返回 {@code false}。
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
        // UGCGridLayer.
        if (!(obj instanceof UGCGridLayer)) {
            return false;
        }
        UGCGridLayer temp = (UGCGridLayer) obj;
        // The UGCLayer comparison goes in first, and once any step is false, EqualsBuilder keeps
        // the result false. colors is compared element by element in order, so the same colors in
        // a different order are unequal. colorDictionary uses Map equality, which ignores entry
        // order.
        return new org.apache.commons.lang3.builder.EqualsBuilder().appendSuper(super.equals(obj))
                .append(this.colors, temp.colors).append(this.colorDictionary, temp.colorDictionary)
                .append(this.specialValue, temp.specialValue).append(this.specialColor, temp.specialColor)
                .append(this.dashStyle, temp.dashStyle).append(this.horizontalSpacing, temp.horizontalSpacing)
                .append(this.solidStyle, temp.solidStyle).append(this.gridType, temp.gridType)
                .append(this.colorGradientType, temp.colorGradientType).append(this.verticalSpacing, temp.verticalSpacing)
                .append(this.sizeFixed,temp.sizeFixed)
                .append(this.brightness,temp.brightness)
                .append(this.contrast,temp.contrast)
                .append(this.specialValueTransparent,temp.specialValueTransparent)
                .append(this.imageInterpolationMode,temp.imageInterpolationMode).isEquals();
    }
}
