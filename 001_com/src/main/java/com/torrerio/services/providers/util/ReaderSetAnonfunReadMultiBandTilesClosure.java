/*
 * Fills the gaps in a MultibandTile array in place. For each index, a null slot is replaced by a
 * nodata tile from ReaderSet.nodataMultiBandTile, built from the layer's cell type, the actual
 * band count and the layout's tile column count. Slots that already hold a tile are left alone,
 * and the caller sees the filled array afterwards.
 */
package com.torrerio.services.providers.util;

import geotrellis.layer.TileLayerMetadata;
import geotrellis.raster.MultibandTile;

import scala.Serializable;
import scala.runtime.AbstractFunction1$mcVI$sp;
import scala.runtime.BoxedUnit;
import scala.runtime.BoxesRunTime;

public final class ReaderSetAnonfunReadMultiBandTilesClosure extends AbstractFunction1$mcVI$sp implements Serializable {
    public static final long serialVersionUID = 0L;
    private final ReaderSet $outer;
    private final TileLayerMetadata tileMetadata$1;
    private final MultibandTile[] tiles$1;
    private final int actualBandCount$1;

    public final void apply(int index) {
        apply$mcVI$sp(index);
    }

    public void apply$mcVI$sp(int index) {
        // An index outside the array throws ArrayIndexOutOfBoundsException before any tile is
        // built.
        if (this.tiles$1[index] == null) {
            this.tiles$1[index] = this.$outer.nodataMultiBandTile(this.tileMetadata$1.cellType(), this.actualBandCount$1, this.tileMetadata$1.layout().tileCols());
        }
    }

    public final BoxedUnit apply(Object v1) {
        apply(BoxesRunTime.unboxToInt(v1));
        return BoxedUnit.UNIT;
    }

    public ReaderSetAnonfunReadMultiBandTilesClosure(ReaderSet $outer, TileLayerMetadata tileMetadata$1, MultibandTile[] tiles$1, int actualBandCount$1) {
        if ($outer == null) {
            throw null;
        }
        this.$outer = $outer;
        this.tileMetadata$1 = tileMetadata$1;
        this.tiles$1 = tiles$1;
        this.actualBandCount$1 = actualBandCount$1;
    }
}
