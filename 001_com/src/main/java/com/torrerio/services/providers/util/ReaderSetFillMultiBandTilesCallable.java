/*
 * Cache loader that reads one key's multiband tile through the owning fill closure's ReaderSet,
 * using that closure's reader so cached and freshly read tiles come from the same source.
 */
package com.torrerio.services.providers.util;

import geotrellis.layer.SpatialKey;
import geotrellis.raster.MultibandTile;

import java.util.concurrent.Callable;

import scala.Option;

/**
 * Reads a multiband tile for the tile cache when it is not cached yet.
 */
public final class ReaderSetFillMultiBandTilesCallable
  implements Callable<Option<MultibandTile>>
{
  
	private final ReaderSetAnonfunFillMultiBandTilesClosure outer;
	private final SpatialKey spatialKey;

  public ReaderSetFillMultiBandTilesCallable(ReaderSetAnonfunFillMultiBandTilesClosure outer, SpatialKey spatialKey)
  {
    // Throwing null raises a NullPointerException, so a loader without its fill closure fails at
    // once.
    if (outer == null) {
      throw null;
    } else {
      this.outer = outer;
      this.spatialKey = spatialKey;}
  }
  
  @Override
  public Option<MultibandTile> call()
  {
    // Returns the Option as given, so an empty result is handed to the cache unchanged.
    return this.outer.readerSet().readMultiBandTileByKey(
      this.outer.rasterReader, this.spatialKey);
  }
}
