/*
 * Defers one multiband tile read as a Callable: call() passes the captured key and the originating
 * closure's rasterReader to that closure's readerSet and returns the Option the read yields.
 */
package com.torrerio.services.providers.util;

import geotrellis.raster.MultibandTile;
import geotrellis.layer.SpatialKey;

import java.util.concurrent.Callable;

import scala.Option;

public final class ReaderSetAnonfunFillMultiBandTilesAnonClosure4 implements Callable<Option<MultibandTile>> {
    private final ReaderSetAnonfunFillMultiBandTilesClosure fillFunction;
    private final SpatialKey key;

    @Override // java.util.concurrent.Callable
    public Option<MultibandTile> call() {
        return this.fillFunction.readerSet().readMultiBandTileByKey(this.fillFunction.rasterReader, this.key);
    }

    public ReaderSetAnonfunFillMultiBandTilesAnonClosure4(ReaderSetAnonfunFillMultiBandTilesClosure fillFunction, SpatialKey spatialKey) {
        // Throwing null raises a NullPointerException, so a missing closure fails at construction
        // rather than later inside call().
        if (fillFunction == null) {
            throw null;
        }
        this.fillFunction = fillFunction;
        this.key = spatialKey;
    }
}
