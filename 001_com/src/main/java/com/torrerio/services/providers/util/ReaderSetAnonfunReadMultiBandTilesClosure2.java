/*
 * Builds one cropped single-band tile for each band index. For band i, it maps every (key,
 * multiband tile) pair through ReaderSet$$anonfun$readMultiBandTiles$2$$anonfun$5 to get (band
 * tile, pixel offset) pairs. It stitches those into one raster that covers the whole key range,
 * crops it from the big tile's extent to the view extent, and stores the result in bandTiles$1[i].
 * minCol$1 and minRow$1 are public because the per-pair function reads them.
 */
package com.torrerio.services.providers.util;

import geotrellis.raster.Tile;
import geotrellis.raster.package$;
import geotrellis.raster.stitch.Stitcher;
import geotrellis.vector.Extent;

import scala.Option;
import scala.Predef$;
import scala.Serializable;
import scala.collection.immutable.Set;
import scala.collection.immutable.Set$;
import scala.runtime.AbstractFunction1$mcVI$sp;
import scala.runtime.BoxedUnit;
import scala.runtime.BoxesRunTime;

public final class ReaderSetAnonfunReadMultiBandTilesClosure2 extends AbstractFunction1$mcVI$sp implements Serializable {
    public static final long serialVersionUID = 0L;
    private final Extent viewExtent$1;
    private final Option bigTileExtentOpt$1;
    public final int minCol$1;
    public final int minRow$1;
    private final int maxCol$1;
    private final int maxRow$1;
    private final Set pairs$1;
    private final Tile[] bandTiles$1;

    public final void apply(int i) {
        apply$mcVI$sp(i);
    }

    public void apply$mcVI$sp(int i) {
        Set grids = (Set) this.pairs$1.map(new ReaderSet$$anonfun$readMultiBandTiles$2$$anonfun$5(this, i), Set$.MODULE$.canBuildFrom());
        // Both bounds count as included, at 256 cells per key, so minCol 4 and maxCol 6 give a
        // width of 3 × 256 = 768.
        int realWidth = (this.maxCol$1 - this.minCol$1 + 1) * 256;
        int realHeight = (this.maxRow$1 - this.minRow$1 + 1) * 256;
        Tile bigTile = (Tile) ((Stitcher) Predef$.MODULE$.implicitly(Stitcher.TileStitcher$.MODULE$)).stitch(grids, realWidth, realHeight);
        // get throws when bigTileExtentOpt$1 is empty, so the caller must supply a defined extent
        // before this runs.
        Extent extent = (Extent) this.bigTileExtentOpt$1.get();
        Tile tile = (Tile) package$.MODULE$.withSinglebandTileCropMethods(bigTile).crop(extent, this.viewExtent$1);
        this.bandTiles$1[i] = tile;
    }

    public final BoxedUnit apply(Object v1) {
        apply(BoxesRunTime.unboxToInt(v1));
        return BoxedUnit.UNIT;
    }

    public ReaderSetAnonfunReadMultiBandTilesClosure2(ReaderSet $outer, Extent viewExtent$1, Option bigTileExtentOpt$1, int minCol$1, int minRow$1, int maxCol$1, int maxRow$1, Set pairs$1, Tile[] bandTiles$1) {
        this.viewExtent$1 = viewExtent$1;
        this.bigTileExtentOpt$1 = bigTileExtentOpt$1;
        this.minCol$1 = minCol$1;
        this.minRow$1 = minRow$1;
        this.maxCol$1 = maxCol$1;
        this.maxRow$1 = maxRow$1;
        this.pairs$1 = pairs$1;
        this.bandTiles$1 = bandTiles$1;
    }
}
