/*
 * Turns one (spatial key, multiband tile) pair into a (single-band tile, pixel offset) pair ready
 * for stitching. ReaderSetAnonfunReadMultiBandTilesClosure2 maps its key set through this function
 * once per band index, and this function reads that object's public minCol$1 and minRow$1, so each
 * offset is measured from the smallest key in the set.
 */
package com.torrerio.services.providers.util;

import geotrellis.layer.SpatialKey;
import geotrellis.raster.MultibandTile;
import geotrellis.raster.Tile;

import scala.MatchError;
import scala.Predef;
import scala.Predef$;
import scala.Serializable;
import scala.Tuple2;
import scala.Tuple2$mcII$sp;
import scala.runtime.AbstractFunction1;

public final class ReaderSet$$anonfun$readMultiBandTiles$2$$anonfun$5 extends AbstractFunction1<Tuple2<SpatialKey, MultibandTile>, Tuple2<Tile, Tuple2<Object, Object>>> implements Serializable {
    public static final long serialVersionUID = 0L;
    private final ReaderSetAnonfunReadMultiBandTilesClosure2 $outer;
    private final int i$1;

    @Override
    public final Tuple2<Tile, Tuple2<Object, Object>> apply(Tuple2<SpatialKey, MultibandTile> pair) {
        if (pair != null) {
            SpatialKey k = pair._1();
            MultibandTile t = pair._2();
            // The offset grows by 256 cells for each key step away from the minimum key; for
            // example, key (col 5, row 3) with minCol 4 and minRow 2 gives offset (256, 256), and
            // the minimum key itself gives (0, 0).
            return Predef.ArrowAssoc$.MODULE$.$minus$greater$extension(Predef$.MODULE$.ArrowAssoc(t.band(this.i$1)), new Tuple2$mcII$sp((k.col() - this.$outer.minCol$1) * 256, (k.row() - this.$outer.minRow$1) * 256));
        }
        throw new MatchError(pair);
    }

    public ReaderSet$$anonfun$readMultiBandTiles$2$$anonfun$5(ReaderSetAnonfunReadMultiBandTilesClosure2 $outer, int i$1) {
        if ($outer == null) {
            throw null;
        }
        this.$outer = $outer;
        this.i$1 = i$1;
    }
}
