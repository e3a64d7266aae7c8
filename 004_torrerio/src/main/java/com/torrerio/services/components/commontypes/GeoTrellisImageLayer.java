/*
 * Describes an image layer tagged GEOTRELLISIMAGELAYER. It adds a visible scale range, a
 * resampling display mode and an opacity value to the base Layer settings. copy() goes through the
 * copy constructor, and equality and hashing extend the Layer versions with these four fields.
 */
package com.torrerio.services.components.commontypes;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

/**
 * @see Layer
 *
 */
public class GeoTrellisImageLayer extends Layer {
    /**
     *获取或设置图层支持的最小比例尺。
     *小于该比例尺时图层内容不再显示。
     *该值通过(0,INFINITY)的值表示缩小的比例尺，
     *通过(INFINITY，0)的值代表放大的比例尺。
     *默认为0，表示图层内容可以被无限的缩小。
     *
     */
    public double minScale;

    /**
     * 获取或设置图层支持的最大比例尺。
     * 大于该比例尺时图层内容不再显示。
     * 该值通过(0,INFINITY)的值表示缩小的比例尺，通过(INFINITY，0)的值代表放大的比例尺。
     */
    public double maxScale;

    /**
     * 图层显示模式(重采样过滤类型)
     */
    public LayerDisplayMode displayMode;
    /**
     * 图层透明度参数，值范围0-255
     */
    public int alpha = 255;

    public GeoTrellisImageLayer() {
        super();
        // The type tag is assigned after super() returns, so this is the value the object keeps.
        this.type = LayerType.GEOTRELLISIMAGELAYER;
    }

    public GeoTrellisImageLayer(GeoTrellisImageLayer geoTrellisImageLayer) {
        super(geoTrellisImageLayer);
        this.minScale = geoTrellisImageLayer.minScale;
        this.maxScale = geoTrellisImageLayer.maxScale;
        this.displayMode = geoTrellisImageLayer.displayMode;
        this.alpha = geoTrellisImageLayer.alpha;
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == null) {
            return false;
        }
        if (obj == this) {
            return true;
        }
        // Only an object of exactly this class can be equal; a plain Layer or a subclass instance
        // is rejected.
        if (obj.getClass() != getClass()) {
            return false;
        }

        GeoTrellisImageLayer rhs = (GeoTrellisImageLayer) obj;
        return new EqualsBuilder()
                .appendSuper(super.equals(obj))
                .append(this.maxScale, rhs.maxScale)
                .append(this.minScale, rhs.minScale)
                .append(this.displayMode, rhs.displayMode)
                .append(this.alpha, rhs.alpha)
                .isEquals();
    }

    @Override
    public int hashCode() {
        // displayMode goes in through Enum.hashCode, which is identity-based, so equal layers hash
        // alike within one JVM run but the value can differ between runs.
        return (new HashCodeBuilder(1007, 1009))
                .appendSuper(super.hashCode())
                .append(this.minScale)
                .append(this.maxScale)
                .append(this.displayMode)
                .append(this.alpha)
                .toHashCode();
    }

    @Override
    public Layer copy() {
        return new GeoTrellisImageLayer(this);
    }
}
