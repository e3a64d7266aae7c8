/*
 * Describes one scale level of a traversal: its tile total, resolution, scale denominator and tile
 * matrix. The copy constructor copies the numbers and, when present, builds a new TileMatrix from
 * the source's; a null matrix stays null.
 */
package com.torrerio.services.geocdn.tiledelivery;

import com.torrerio.services.components.commontypes.TileMatrix;

public class TraverseScaleInfo {

    public long total;

    public double resolution;

    public double scaleDenominator;

    public TileMatrix tileMatrix;

    public TraverseScaleInfo() {
    }

    public TraverseScaleInfo(TraverseScaleInfo traverseScaleInfo) {
        this.total = traverseScaleInfo.total;
        this.resolution = traverseScaleInfo.resolution;
        this.scaleDenominator = traverseScaleInfo.scaleDenominator;
        if (traverseScaleInfo.tileMatrix != null) {
            this.tileMatrix = new TileMatrix(traverseScaleInfo.tileMatrix);
        }
    }
}
