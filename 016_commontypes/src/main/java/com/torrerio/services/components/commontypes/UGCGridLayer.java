/*
 * Describes how a grid layer is drawn, adding to the UGCLayer fields a value-to-color table, grid
 * spacing and styles, brightness, contrast and special-value handling. The copy constructor lets
 * UGCLayer copy the inherited part, then clones each Color and Style so the copy owns its own
 * instances; copy() returns such a clone. equals and hashCode extend the UGCLayer results with the
 * fields declared here.
 */
package com.torrerio.services.components.commontypes;

import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.HashCodeBuilder;

/**
 * UGC栅格图层。
 *
 */
public class UGCGridLayer extends UGCLayer
{
    private static final long serialVersionUID = 1631923140980885563L;

    /**
     * 对于单值栅格数据集该参数表示栅格值与颜色的对应映射表 ，可以是连续的也可以是不连续的。
     * key表示栅格值,value表示颜色值。根据不同的栅格数据类型有不同的含义，具体如下：
     * <ul>
     * <li>对UG_GRID,UG_CELL类型的栅格数据集，为栅格值对应的颜色。</li>
     * <li>对UG_LONG类型的栅格数据集，为把栅格值范围等分为几段后的每段对应的颜色，第0段就是大于0、不大于分的第一个段长值 ,
     * 其余依次类推。</li>
     * <li>对UG_BYTE类型的栅格数据集，为255种亮度级别从低到高分别对应的颜色。</li>
     * </ul>
     */
    public Map<Double, Color> colorDictionary;
    /** 栅格图层格网线的水平间距 */
    public double horizontalSpacing;
    /**
     * 非填充风格，对于等值线线表数据集，设置等值线显示颜色，等值面区域边界线的颜色；对于激流线面数据集，设置不描绘区域（流向区域）边界线的颜色；
     * 对于向量数据集，设置不满足距离条件区域边界线的颜色；对于栅格分段专题图数据集，设置栅格分段专题图区域边界颜色；点数据集和线数据集无效。
     */
    public Style dashStyle;
    /** 颜色渐变类型 */
    public ColorGradientType colorGradientType;

    /** 填充风格 */
    public Style solidStyle;
    /** 格网的类型 */
    public GridType gridType;
    /** 栅格图层格网线的垂直间距 */
    public double verticalSpacing;
    /**
     * 设置地图中格网大小固定的显示方式。
     * 值为true，地图中格网线的间距、格网单元的大小不会随着地图视图的缩放大小而缩放；值为false，地图中格网线的间距、格网单元的大小会随着地图视图的缩放大小而缩放。
     * <p>
     * 仅对栅格数据集和矢量数据集的格网类型有效；对于等值线数据集有效，仅用于控制等值线符号（即等值线起始点和终止点处所显示符号）是否随地图缩放；等值面数据集无效。
     * </p>
     */
    public boolean sizeFixed;
    /**
     * 表示当前图层的亮度, 范围为 (-255, 255）。 亮度: 像素亮度的改变范围，表现在图像上颜色明亮度的变化。
     * 下面基于像素的 RGB 值介绍一下亮度的算法： 若 RGB 值为正，则 RGB+亮度； 若 RGB 值为负，则 RGB 不变。
     */
    public int brightness;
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
     * 格网值为特殊值时的颜色。
     */
    public Color specialColor;
    
    /**
     * 控制特殊值是否渲染，true代表渲染，false代表不渲染。
     */
    public boolean specialValueTransparent;
    
    /**
     * 格网的特殊值。
     */
    public double specialValue;
    
    /** 栅格图层渲染风格颜色 */
    public Color[] colors;
    
    public UGCGridLayer()
    {
        // Runs UGCLayer's setup first, then sets the layer type to GRID.
        super();
        this.ugcLayerType = UGCLayerType.GRID;
    }

    /**
     * 类UGCGridLayer 的复制构造函数
     * 
     * @param other 需要复制的UGCGridLayer对象
     */
    public UGCGridLayer(UGCGridLayer other)
    {
        // The inherited fields are copied first, so the assignments below handle only the fields
        // declared here.
        super(other);
        if (other.colors == null)
        {
            this.colors = null;
        }
        else
        {
            // The new array has the source's length; null slots stay null and every other slot
            // gets a new Color.
            this.colors = new Color[other.colors.length];
            for (int i = 0; i < this.colors.length; i++)
            {
                if (other.colors[i] != null)
                {
                    this.colors[i] = new Color(other.colors[i]);
                }
            }
        }
        if (other.colorDictionary == null)
        {
            this.colorDictionary = null;
        }
        else
        {
            // Creates a HashMap when the field is null, otherwise empties the existing map so no
            // stale entries survive. Keys are Double values shared as they are, and each color is
            // cloned.
            if (this.colorDictionary == null)
            {
                this.colorDictionary = new HashMap<Double, Color>();
            }
            else
            {
                this.colorDictionary.clear();
            }
            for (Map.Entry<Double, Color> entry : other.colorDictionary.entrySet())
            {
                this.colorDictionary.put(entry.getKey(), new Color(entry.getValue()));
            }
        }
        // Enum values are shared, since each constant exists only once.
        this.colorGradientType = other.colorGradientType;
        if (other.dashStyle == null)
        {
            this.dashStyle = null;
        }
        else
        {
            this.dashStyle = new Style(other.dashStyle);
        }
        this.horizontalSpacing = other.horizontalSpacing;
        this.sizeFixed = other.sizeFixed;
        if (other.solidStyle == null)
        {
            this.solidStyle = null;
        }
        else
        {
            this.solidStyle = new Style(other.solidStyle);
        }
        
        if (other.specialColor == null)
        {
            this.specialColor = null;
        }
        else
        {
            this.specialColor = new Color(other.specialColor);
        }
        
        this.specialValue = other.specialValue;
        this.gridType = other.gridType;
        this.verticalSpacing = other.verticalSpacing;
        this.brightness = other.brightness;
        this.contrast = other.contrast;
        this.specialValueTransparent = other.specialValueTransparent;
    }

    /**
     * Returns a full clone made by the copy constructor, typed as Layer.
     */
    @Override
    public Layer copy()
    {
        return new UGCGridLayer(this);
    }
    @Override
    public int hashCode()
    {
        // Seeds 255 and 257 are both odd, as HashCodeBuilder requires, and the parent's hash is
        // folded in first. Doubles are hashed through their bit pattern.
        HashCodeBuilder builder = new HashCodeBuilder(255, 257)
                .append(super.hashCode())
                .append(colors)
                .append(colorDictionary)
                .append(specialValue)
                .append(specialColor)
                .append(dashStyle)
                .append(horizontalSpacing)
                .append(solidStyle)
                .append(verticalSpacing)
                .append(sizeFixed)
                .append(brightness)
                .append(contrast)
                .append(specialValueTransparent);
        // Enums are hashed by name because an enum's own hashCode is identity-based and can change
        // from one JVM run to the next. A null enum adds nothing.
        if (gridType != null)
        {
            builder.append(gridType.name());
        }
        if (colorGradientType != null)
        {
            builder.append(colorGradientType.name());
        }

        return builder.toHashCode();

    }

    @Override
    public boolean equals(Object obj)
    {
        // Null and foreign types are rejected before the cast; any subclass of UGCGridLayer passes
        // the instanceof test.
        if (obj == null)
        {
            return false;
        }
        if (obj == this)
        {
            return true;
        }
        if (!(obj instanceof UGCGridLayer))
        {
            return false;
        }
        UGCGridLayer rhs = (UGCGridLayer) obj;
        // appendSuper folds in the UGCLayer comparison. Doubles are compared by bit pattern, so a
        // NaN special value equals NaN while 0.0 and -0.0 differ. Enums compare by identity, which
        // agrees with hashing them by name.
        EqualsBuilder builder = new EqualsBuilder()
                .appendSuper(super.equals(obj))
                .append(colors, rhs.colors)
                .append(colorDictionary, rhs.colorDictionary)
                .append(specialValue, rhs.specialValue)
                .append(specialColor, rhs.specialColor)
                .append(dashStyle, rhs.dashStyle)
                .append(horizontalSpacing, rhs.horizontalSpacing)
                .append(solidStyle, rhs.solidStyle)
                .append(gridType, rhs.gridType)
                .append(colorGradientType, rhs.colorGradientType)
                .append(verticalSpacing, rhs.verticalSpacing)
                .append(sizeFixed, rhs.sizeFixed)
                .append(brightness, rhs.brightness)
                .append(contrast, rhs.contrast)
                .append(specialValueTransparent, rhs.specialValueTransparent);

        return builder.isEquals();
    }
}
