/*
 * Holds the tiling settings for one scale: scale denominator, resolution, tile extent in
 * geographic units, and cache and exclusion regions. The copy constructor builds new region
 * geometries into fresh arrays. equals and hashCode cover all six fields with Apache Commons
 * builders, so equal configs hash alike.
 */
package com.torrerio.services.components.commontypes;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.LinkedList;
import java.util.List;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

/**
 * 待切片的比例尺的一些参数配置
 */
public class ScaleBuildConfig implements Serializable {
    private static final long serialVersionUID = 850003567684593108L;
    /**
     * 比例尺分母
     */
    public double scaleDenominator;
    /**
     * 比例尺分母对应的分辨率
     */
    public double resolution;
    /**
     * 瓦片宽度对应范围的宽度（地理坐标）
     */
    public BigDecimal tileBoundsWidth;
    /**
     * 瓦片高度对应范围的高度（地理坐标）
     */
    public BigDecimal tileBoundsHeight;
    /**
     * 此比例尺下限制范围为缓存范围,缓存范围的内部区域可再被设置为排除区域,缓存范围可含多个不相交的几何面对象。
     */
    public Geometry[] cacheRegions;
    /**
     * 此比例尺下的排除区域,排除区域可含多个不相交的几何面对象。排除区域可能会出现在缓存区域的内部。
     */
    public Geometry[] excludeRegions;

    public ScaleBuildConfig() {

    }

    /**
     * Primitive fields are copied by value; the BigDecimal fields are shared, which is harmless
     * because BigDecimal is immutable.
     */
    public ScaleBuildConfig(ScaleBuildConfig scaleConfig) {
        this.scaleDenominator = scaleConfig.scaleDenominator;
        this.resolution = scaleConfig.resolution;
        this.tileBoundsHeight = scaleConfig.tileBoundsHeight;
        this.tileBoundsWidth = scaleConfig.tileBoundsWidth;
        this.cacheRegions = copyGeometryArray(scaleConfig.cacheRegions);
        this.excludeRegions = copyGeometryArray(scaleConfig.excludeRegions);
    }

    /**
     * Returns null for a null source; otherwise copies each non-null geometry and drops null
     * entries, so [g1, null, g2] yields a two-element array and an empty source yields an empty
     * array.
     */
    private Geometry[] copyGeometryArray(Geometry[] source) {
        List<Geometry> list = new LinkedList<Geometry>();
        if (source != null) {
            for (Geometry geometry : source) {
                if (null != geometry) {
                    list.add(new Geometry(geometry));
                }
            }
            return list.toArray(new Geometry[list.size()]);
        }
        return null;
    }

    @Override
    public boolean equals(Object obj) {
        return obj == this || (preEqual(obj) && equalTo(obj));
    }

    private boolean preEqual(Object obj) {
        // The superclass is Object, so this is always true and super.equals is never called.
        return ScaleBuildConfig.class.getSuperclass().equals(Object.class) || super.equals(obj);
    }

    private boolean equalTo(Object objToEqual) {
        ScaleBuildConfig other = null;
        if (objToEqual instanceof ScaleBuildConfig) {
            other = (ScaleBuildConfig) objToEqual;
        } else {
            return false;
        }
        EqualsBuilder builder = new EqualsBuilder();
        // EqualsBuilder compares doubles by their bit patterns, so NaN equals NaN while 0.0 and
        // -0.0 differ.
        builder.append(this.scaleDenominator, other.scaleDenominator);
        builder.append(this.resolution, other.resolution);
        // BigDecimal equality includes scale, so widths of 1.0 and 1.00 make two configs unequal.
        builder.append(this.tileBoundsWidth, other.tileBoundsWidth);
        builder.append(this.tileBoundsHeight, other.tileBoundsHeight);
        // Region arrays are compared element by element through Geometry.equals, so the order of
        // regions matters.
        builder.append(this.cacheRegions, other.cacheRegions);
        builder.append(this.excludeRegions, other.excludeRegions);
        return builder.isEquals();
    }

    @Override
    public int hashCode() {
        HashCodeBuilder builder = new HashCodeBuilder(1312241641, 1312241643);
        builder.append(this.scaleDenominator);
        builder.append(this.resolution);
        builder.append(this.tileBoundsWidth);
        builder.append(this.tileBoundsHeight);
        builder.append(this.cacheRegions);
        builder.append(this.excludeRegions);
        return builder.toHashCode();
    }


}
