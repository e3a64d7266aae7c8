/*
 * Wraps one tile read as a Callable, so the read can run later or on another thread; the reader
 * and the key are fixed at construction.
 */
package com.torrerio.services.providers.util;

import geotrellis.layer.SpatialKey;
import geotrellis.raster.MultibandTile;
import geotrellis.store.Reader;

import java.util.concurrent.Callable;

/**
 * Reads the multiband tile at one spatial key
 */
  public final class GeotrellisReaderSetAnonClosure implements Callable<MultibandTile> {
    private final Reader rasterReader;
    private final SpatialKey spatialKey;

    @Override
    public MultibandTile call() {
      // The cast throws ClassCastException if the layer's tiles are not multiband.
      return (MultibandTile)this.rasterReader.read(this.spatialKey);
    }

    public GeotrellisReaderSetAnonClosure(GeotrellisReaderSet outer, Reader rasterReader, SpatialKey spatialKey) {
      this.rasterReader = rasterReader;
      this.spatialKey = spatialKey;
    }
  }
