/*
 * Turns one (SpatialKey, MultibandTile) pair into a single band tile paired with its (x, y) pixel
 * offset. The offset comes from the key's column and row, minus the minimum column and row held by
 * the enclosing closure `outer`.
 */
package com.torrerio.services.providers.util;

import geotrellis.raster.MultibandTile;
import geotrellis.raster.Tile;
import geotrellis.layer.SpatialKey;

import scala.MatchError;
import scala.Predef;
import scala.Predef$;
import scala.Serializable;
import scala.Tuple2;
import scala.Tuple2$mcII$sp;
import scala.runtime.AbstractFunction1;

public final class BandOffsetMapper extends AbstractFunction1<Tuple2<SpatialKey, MultibandTile>, Tuple2<Tile, Tuple2<Object, Object>>> implements Serializable {
    public static final long serialVersionUID = 0L;
    /**
     * Supplies minCol$1 and minRow$1, which are read on every apply call rather than copied here.
     */
    private final ReaderSetAnonfunReadMultiBandTilesClosure2 outer;
    private final int band;

    @Override
    public final Tuple2<Tile, Tuple2<Object, Object>> apply(Tuple2<SpatialKey, MultibandTile> pair) {
        // For example, col 5 with minCol$1 3 gives an x offset of (5-3)*256 = 512.
        if(pair != null) {
            SpatialKey key = pair._1();
            MultibandTile multiBandTile = pair._2();
            // Pixel offset of this 256x256 tile inside the stitched tile
            return Predef.ArrowAssoc$.MODULE$.$minus$greater$extension(Predef$.MODULE$.ArrowAssoc(multiBandTile.band(this.band)), new Tuple2$mcII$sp((key.col() - this.outer.minCol$1) * 256, (key.row() - this.outer.minRow$1) * 256));
        } else {
            // A null pair has no match case, so it raises MatchError.
            throw new MatchError(pair);
        }
    }

    public BandOffsetMapper(ReaderSetAnonfunReadMultiBandTilesClosure2 outer, int band) {
        this.outer = outer;
        this.band = band;
    }
}
