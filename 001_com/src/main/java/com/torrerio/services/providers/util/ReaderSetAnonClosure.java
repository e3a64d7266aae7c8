/*
 * Wraps one reader and one spatial key in a Callable, so that reading a single multiband tile can
 * wait until call() runs.
 */
package com.torrerio.services.providers.util;

import geotrellis.layer.SpatialKey;
import geotrellis.raster.MultibandTile;
import geotrellis.store.Reader;

import java.util.concurrent.Callable;

public final  class ReaderSetAnonClosure implements Callable<MultibandTile> {
  private final Reader reader;
  private final SpatialKey spatialKey;

  public ReaderSetAnonClosure(ReaderSet outer, Reader reader, SpatialKey spatialKey) {
    this.reader = reader;
    this.spatialKey = spatialKey;
  }
  
  @Override
  public MultibandTile call() {
    // The read result is cast to MultibandTile, so a reader that yields any other type fails here
    // with ClassCastException.
    return (MultibandTile)this.reader.read(this.spatialKey);
  }
}
