package com.torrerio.services.components.commontypes;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

/**
 * The parameters of the NDVI raster function: the bands of red and near-infrared light the index
 * is computed from, and the color map it is rendered with (blank: the default rendering).
 */
public class NDVIParameter extends RasterFunctionParameter {
    /**
     * By default band 0 is read as red and band 1 as near-infrared. A blank color map means the
     * default rendering.
     */
    public int redIndex = 0;
    public int nirIndex = 1;
    public String colorMap = "";

    public NDVIParameter() {
    }

    public NDVIParameter(NDVIParameter ndviParameter) {
        super(ndviParameter);
        this.redIndex = ndviParameter.redIndex;
        this.nirIndex = ndviParameter.nirIndex;
        // Sharing the string is enough for an independent copy, since strings cannot change.
        this.colorMap = ndviParameter.colorMap;
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == this) {
            return true;
        }
        if (!(obj instanceof NDVIParameter)) {
            return false;
        }
        NDVIParameter other = (NDVIParameter) obj;
        // Compares type, both band indexes and the color map. Swapping redIndex and nirIndex makes
        // the parameters unequal.
        return new EqualsBuilder().append(this.type, other.type).append(this.redIndex, other.redIndex)
                .append(this.nirIndex, other.nirIndex).append(this.colorMap, other.colorMap).isEquals();
    }

    @Override
    public int hashCode() {
        HashCodeBuilder hashCodeBuilder = new HashCodeBuilder(1249, 1251);
        hashCodeBuilder.append(redIndex).append(nirIndex).append(colorMap);
        // Hashes type by its name and skips it when null. Equal parameters have the same type, so
        // they still hash alike.
        if (type != null) {
            hashCodeBuilder.append(type.name());
        }
        return hashCodeBuilder.toHashCode();
    }
}
