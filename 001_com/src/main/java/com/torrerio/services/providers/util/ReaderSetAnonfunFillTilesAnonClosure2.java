/*
 * Defers one single-band tile read as a Callable: call() passes the captured key and the closure's
 * rasterReader to the readerSet's readTileByKey and returns its Option.
 */
package com.torrerio.services.providers.util;

import geotrellis.raster.Tile;
import geotrellis.layer.SpatialKey;

import java.util.concurrent.Callable;

import scala.Option;

public final class ReaderSetAnonfunFillTilesAnonClosure2 implements Callable<Option<Tile>> {
    private final ReaderSetAnonfunFillTilesClosure fillFunction;
    private final SpatialKey key;

    @Override // java.util.concurrent.Callable
    public Option<Tile> call() {
        return this.fillFunction.readerSet().readTileByKey(this.fillFunction.rasterReader, this.key);
    }

    public ReaderSetAnonfunFillTilesAnonClosure2(ReaderSetAnonfunFillTilesClosure fillFunction, SpatialKey spatialKey) {
        // Rejects a null closure up front with a NullPointerException; the key is stored without
        // any check.
        if (fillFunction == null) {
            throw null;
        }
        this.fillFunction = fillFunction;
        this.key = spatialKey;
    }
}
