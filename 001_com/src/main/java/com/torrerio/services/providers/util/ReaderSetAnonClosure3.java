/*
 * Wraps one reader and one spatial key in a Callable, so that reading a single-band tile can wait
 * until call() runs.
 */
package com.torrerio.services.providers.util;

import geotrellis.layer.SpatialKey;
import geotrellis.raster.Tile;
import geotrellis.store.Reader;

import java.util.concurrent.Callable;

public final  class ReaderSetAnonClosure3 implements Callable<Tile> {
  private final Reader reader;
  private final SpatialKey spatialKey;

  public ReaderSetAnonClosure3(ReaderSet outer, Reader reader, SpatialKey spatialKey) {
    this.reader = reader;
    this.spatialKey = spatialKey;
  }
  
  @Override
  public Tile call() {
    // The read result is cast to Tile, so a reader that yields any other type fails here with
    // ClassCastException.
    return (Tile)this.reader.read(this.spatialKey);
  }
}
