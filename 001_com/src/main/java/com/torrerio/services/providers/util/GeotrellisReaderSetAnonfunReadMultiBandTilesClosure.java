/*
 * Replaces an empty slot of a shared tile array with a nodata tile built by the outer reader set
 * from the layer's cell type, the given band count and the layout's tile column count. It handles
 * one array index per call, so a pass over every index leaves no null slots for later steps.
 */
package com.torrerio.services.providers.util;

import geotrellis.layer.TileLayerMetadata;
import geotrellis.raster.MultibandTile;

import scala.Serializable;
import scala.runtime.AbstractFunction1$mcVI$sp;
import scala.runtime.BoxedUnit;
import scala.runtime.BoxesRunTime;

/**
 * Fills missing tiles with nodata multiband tiles
 *
 */

  public final class GeotrellisReaderSetAnonfunReadMultiBandTilesClosure extends AbstractFunction1$mcVI$sp implements Serializable {
    public static final long serialVersionUID = 0L;
    private final GeotrellisReaderSet outer;
    private final TileLayerMetadata tileMeatadata;
    private final MultibandTile[] tiles;
    private final int actualBandCount;

    public final void apply(int tileIndex) {
      this.apply$mcVI$sp(tileIndex);
    }

    public void apply$mcVI$sp(int tileIndex) {
      // Tiles that were read stay untouched; only null slots are filled.
      if(this.tiles[tileIndex] == null) {
        this.tiles[tileIndex] = this.outer.nodataMultiBandTile(this.tileMeatadata.cellType(), this.actualBandCount, this.tileMeatadata.layout().tileCols());
      }

    }

    public final BoxedUnit apply(Object v1) {
      this.apply(BoxesRunTime.unboxToInt(v1));
      return BoxedUnit.UNIT;
    }

    public GeotrellisReaderSetAnonfunReadMultiBandTilesClosure(GeotrellisReaderSet outer, TileLayerMetadata tileMeatadata, MultibandTile[] tiles, int actualBandCount) {
      this.outer = outer;
      this.tileMeatadata = tileMeatadata;
      this.tiles = tiles;
      this.actualBandCount = actualBandCount;
    }
  }
