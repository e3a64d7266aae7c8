/*
 * Public-field holder for one WMTS layer as WMTSClient parses it from a capabilities document,
 * with equals and hashCode taking every field into account. Arrays are compared and hashed by
 * content, so two layers parsed from identical XML are equal.
 */
package com.torrerio.services.providers;

import com.torrerio.services.components.commontypes.BoundsWithCRS;

import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.HashCodeBuilder;

public class WMTSMapLayer {

    public String identifier = null;

    /**
     * Holds the first entry of formats as WMTSClient fills it.
     */
    public String format = null;

    public String[] formats = null;

    public String tileMatrixSet = null;

    public BoundsWithCRS wgs84BoundingBox = null;

    public BoundsWithCRS[] boundingBoxes = null;

    public String[] tileMatrixSets = null;

    public String[] styles;

    @Override
    public boolean equals(Object obj) {
        if (obj == this) {
            return true;
        }

        if (!(obj instanceof WMTSMapLayer)) {
            return false;
        }

        WMTSMapLayer layer = (WMTSMapLayer) obj;

        // commons-lang EqualsBuilder compares the arrays element by element, using
        // BoundsWithCRS.equals for the bounding boxes.
        return new EqualsBuilder().append(this.boundingBoxes, layer.boundingBoxes)
                .append(this.format, layer.format).append(this.formats, layer.formats)
                .append(this.identifier, layer.identifier).append(this.styles, layer.styles)
                .append(this.tileMatrixSet, layer.tileMatrixSet)
                .append(this.tileMatrixSets, layer.tileMatrixSets)
                .append(this.wgs84BoundingBox, layer.wgs84BoundingBox).isEquals();
    }

    @Override
    public int hashCode() {
        // Hashes the same eight fields that equals compares, arrays by content, so equal layers
        // give equal hash codes.
        return new HashCodeBuilder(123, 125).append(this.identifier).append(this.format)
                .append(this.formats).append(this.tileMatrixSet).append(this.wgs84BoundingBox)
                .append(this.boundingBoxes).append(this.tileMatrixSets).append(this.styles)
                .toHashCode();
    }

}
