/*
 * Describes how an image layer is shown, adding to the UGCLayer fields the bands to display, the
 * color space, a transparent color with its tolerance, and brightness and contrast. The copy
 * constructor lets UGCLayer copy the inherited part, then duplicates the band array and the
 * transparent color so the copy owns them; copy() returns such a clone. equals and hashCode extend
 * the parent's results with the same seven fields.
 */
package com.torrerio.services.components.commontypes;

import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.HashCodeBuilder;

/** 图像图层信息。 */
public class UGCImageLayer extends UGCLayer
{
    private static final long serialVersionUID = -2820780748222247536L;
    /**
     * 图像图层要显示的波段索引,即图像图层要显示的图像图层波段。
     * 没有波段索引或波段索引无效时，使用数据集默认的显示波段。
     */
    public int[] displayBandIndexes;
    /** 图像图层颜色空间模式 */
    public ColorSpaceType colorSpaceType;
    /** 表示当前图层中透明的颜色，即当掩模色设置为透明时，需要设置透明的掩模色。 */
    public Color transparentColor;
    /** 表示设置栅格或图片是否透明。该属性只针对栅格或图片中单值的透明设置，由单个像素的颜色值决定是否透明，与图层是否透明无关；默认为不透明。 */
    public boolean transparent;
    /**
     * 表示当前图层的对比度, 范围为 (-94, 100）。 对比度:
     * 像素亮度的对比范围，表现在图像上颜色中黑白比例的不同。下面基于像素的RGB值介绍一下对比度的算法：
     * <ul>
     * <li>若 RGB 值为正，则 RGB*101/(101-对比度值)；</li>
     * <li>若 RGB 值为负，则 RGB*(101-对比度值)/101。 计算时，新的 RGB 值需要将其限定在(-256, 255）范围内。</li>
     * </ul>
     */
    public int contrast;
    /**
     * 表示当前图层的亮度, 范围为 (-255, 255）。 亮度: 像素亮度的改变范围，表现在图像上颜色明亮度的变化。
     * 下面基于像素的 RGB 值介绍一下亮度的算法： 若 RGB 值为正，则 RGB+亮度； 若 RGB 值为负，则 RGB 不变。
     */
    public int brightness;
    /**
     * 表示栅格在透明时的容差值，与透明颜色配合使用。 容差值变大时，容差值范围内的颜色也不显示出来； 容差值变小时，容差值范围内的颜色也会显示出来。
     */
    public int transparentColorTolerance;

    public UGCImageLayer()
    {
        super();
        // Runs UGCLayer's setup first, then sets the layer type to IMAGE.
        this.ugcLayerType = UGCLayerType.IMAGE;
    }

    /**
     * 类{@link UGCImageLayer} 的复制构造函数
     * 
     * @param other 需要复制的{@link UGCImageLayer} 对象
     */
    public UGCImageLayer(UGCImageLayer other)
    {
        // The parent copies the inherited fields before the image-specific ones are assigned.
        super(other);
        this.brightness = other.brightness;
        this.colorSpaceType = other.colorSpaceType;
        this.contrast = other.contrast;
        this.transparentColorTolerance = other.transparentColorTolerance;
        if (other.displayBandIndexes == null)
        {
            this.displayBandIndexes = null;
        }
        else
        {
            // Copies the band indexes one by one into a new array of the same length, so later
            // edits to either array leave the other alone.
            this.displayBandIndexes = new int[other.displayBandIndexes.length];
            for (int i = 0; i < this.displayBandIndexes.length; i++)
            {
                this.displayBandIndexes[i] = other.displayBandIndexes[i];
            }
        }

        this.transparent = other.transparent;

        // A null color stays null; otherwise a new Color is built from the source's.
        if (other.transparentColor == null)
        {
            this.transparentColor = null;
        }
        else
        {
            this.transparentColor = new Color(other.transparentColor);
        }
    }

    @Override
    public Layer copy()
    {
        return new UGCImageLayer(this);
    }

    @Override
    public int hashCode()
    {
        // Seeds 261 and 263 are odd, as required, and the parent's hash comes first. The band
        // array is hashed by content, so {0,1,2} held in two separate arrays gives the same code.
        HashCodeBuilder builder = new HashCodeBuilder(261, 263)
                .append(super.hashCode())
                .append(displayBandIndexes)
                .append(transparentColor)
                .append(transparent)
                .append(contrast)
                .append(brightness)
                .append(transparentColorTolerance);
        // The color space is hashed by name, because its identity hash can differ between runs; a
        // null value adds nothing.
        if (colorSpaceType != null)
        {
            builder.append(colorSpaceType.name());
        }

        return builder.toHashCode();
    }

    @Override
    public boolean equals(Object obj)
    {
        if (obj == null)
        {
            return false;
        }
        if (obj == this)
        {
            return true;
        }
        if (!(obj instanceof UGCImageLayer))
        {
            return false;
        }
        UGCImageLayer rhs = (UGCImageLayer) obj;
        // appendSuper adds the UGCLayer comparison. Bands are compared element by element, and
        // colorSpaceType by identity.
        EqualsBuilder builder = new EqualsBuilder()
                .appendSuper(super.equals(obj))
                .append(displayBandIndexes, rhs.displayBandIndexes)
                .append(colorSpaceType, rhs.colorSpaceType)
                .append(transparentColor, rhs.transparentColor)
                .append(transparent, rhs.transparent)
                .append(contrast, rhs.contrast)
                .append(brightness, rhs.brightness)
                .append(transparentColorTolerance, rhs.transparentColorTolerance);

        return builder.isEquals();
    }

}
