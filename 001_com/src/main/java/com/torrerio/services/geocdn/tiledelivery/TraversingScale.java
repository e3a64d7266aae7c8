/*
 * Adds to a scale level's description how many of its tiles are done and the next tile index.
 */
package com.torrerio.services.geocdn.tiledelivery;

import com.torrerio.services.components.commontypes.TileIndex;

public class TraversingScale extends TraverseScaleInfo {
    public long completed;

    public TileIndex nextIndex;

    public TraversingScale() {
    }

    public TraversingScale(TraverseScaleInfo traverseScaleInfo) {
        super(traverseScaleInfo);
    }

    public TraversingScale copy() {
        TraversingScale traversingScale = new TraversingScale(this);
        traversingScale.completed = this.completed;
        // The base fields go through the copy constructor, but nextIndex is assigned by reference,
        // so the copy and its source share one TileIndex object.
        traversingScale.nextIndex = this.nextIndex;
        return traversingScale;
    }
}
