package com.torrerio.services.components.commontypes;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

/**
 * 单波段显示的 GeoTrellis 影像图层。
 *
 * @see GeoTrellisImageLayer
 */
public class SingleBandImageLayer extends GeoTrellisImageLayer {
    /**
     * 显示的波段序号。
     */
    public int bandIndex;

    /**
     * 颜色表（GeoTrellis 颜色表字符串，如 "0:ff0000ff;100:00ff00ff"），为空时用默认色带。
     */
    public String colorMap;

    public SingleBandImageLayer() {
        super();
        // A new layer shows one band, index 0, with a null color map, which means the default
        // color ramp.
        this.displayMode = LayerDisplayMode.SINGLE;
    }

    public SingleBandImageLayer(SingleBandImageLayer singleBandImageLayer) {
        super(singleBandImageLayer);
        this.bandIndex = singleBandImageLayer.bandIndex;
        // Sharing the string is enough for a separate copy, since strings cannot change.
        this.colorMap = singleBandImageLayer.colorMap;
    }

    @Override
    public boolean equals(Object obj) {
        if (!super.equals(obj)) {
            return false;
        }
        SingleBandImageLayer rhs = (SingleBandImageLayer) obj;
        return new EqualsBuilder().append(this.bandIndex, rhs.bandIndex).append(this.colorMap, rhs.colorMap).isEquals();
    }

    @Override
    public int hashCode() {
        // Hashes the same fields equals compares, on top of the superclass hash, so equal layers
        // hash alike.
        return new HashCodeBuilder(1011, 1013).appendSuper(super.hashCode()).append(this.bandIndex).append(this.colorMap)
                .toHashCode();
    }

    @Override
    public Layer copy() {
        return new SingleBandImageLayer(this);
    }
}
