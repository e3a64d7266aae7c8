package com.torrerio.services.components.commontypes;

import org.apache.commons.lang3.ArrayUtils;
import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

/**
 * 多波段组合显示的 GeoTrellis 影像图层。
 *
 * @see GeoTrellisImageLayer
 */
public class MultiBandImageLayer extends GeoTrellisImageLayer {
    /**
     * 组合显示的色彩空间。
     */
    public ColorSpaceType colorSpaceType;

    /**
     * 依次作为红、绿、蓝显示的波段序号。
     */
    public int[] displayBandIndexes;

    public MultiBandImageLayer() {
        super();
        // A new layer shows its bands combined. The color space and band indexes stay null until
        // set.
        this.displayMode = LayerDisplayMode.COMBINE;
    }

    public MultiBandImageLayer(MultiBandImageLayer multiBandImageLayer) {
        super(multiBandImageLayer);
        this.colorSpaceType = multiBandImageLayer.colorSpaceType;
        // Clones the band array so that the copy and the source can change band order apart.
        // ArrayUtils.clone gives null for null.
        this.displayBandIndexes = ArrayUtils.clone(multiBandImageLayer.displayBandIndexes);
    }

    @Override
    public boolean equals(Object obj) {
        if (!super.equals(obj)) {
            return false;
        }
        MultiBandImageLayer rhs = (MultiBandImageLayer) obj;
        // EqualsBuilder compares the int arrays element by element, so equal band orders match
        // even in separate arrays.
        return new EqualsBuilder().append(this.colorSpaceType, rhs.colorSpaceType)
                .append(this.displayBandIndexes, rhs.displayBandIndexes).isEquals();
    }

    @Override
    public int hashCode() {
        // Hashes the same fields equals compares, with the array hashed by its content, so equal
        // layers hash alike.
        return new HashCodeBuilder(1015, 1017).appendSuper(super.hashCode()).append(this.colorSpaceType)
                .append(this.displayBandIndexes).toHashCode();
    }

    @Override
    public Layer copy() {
        return new MultiBandImageLayer(this);
    }
}
