/*
 * Cache loader that reads one key's single-band tile through the owning fill closure's ReaderSet,
 * using the reader that closure holds.
 */
package com.torrerio.services.providers.util;

import geotrellis.layer.SpatialKey;
import geotrellis.raster.Tile;

import java.util.concurrent.Callable;

import scala.Option;

/**
 * Reads a single-band tile for the tile cache when it is not cached yet.
 */
public final class ReaderSetFillTilesCallable
  implements Callable<Option<Tile>>
{
  
	private final ReaderSetAnonfunFillTilesClosure outer;
	private final SpatialKey spatialKey;

  public ReaderSetFillTilesCallable(ReaderSetAnonfunFillTilesClosure outer, SpatialKey spatialKey)
  {
    // Throwing null raises a NullPointerException, so a missing fill closure fails at
    // construction.
    if (outer == null) {
      throw null;
    } else {
      this.outer = outer;
      this.spatialKey = spatialKey;}
  }
  
  @Override
  public Option<Tile> call()
  {
    // The Option is handed to the cache unchanged, including when it is empty.
    return this.outer.readerSet().readTileByKey(this.outer.rasterReader, this.spatialKey);
  }
}
