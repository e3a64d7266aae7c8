/*
 * Builds one stitched tile for a given band index from a set of key-to-multiband-tile pairs, and
 * writes it into a shared band tile array at that index. Each key's band is placed at a pixel
 * offset measured from the minimum column and row and scaled by the sample size. The output size
 * spans the whole key range. Calling it once per band index fills the array band by band.
 */
package com.torrerio.services.providers.util;

import geotrellis.layer.SpatialKey;
import geotrellis.raster.MultibandTile;
import geotrellis.raster.Tile;
import geotrellis.raster.stitch.Stitcher;

import scala.MatchError;
import scala.Predef;
import scala.Predef$;
import scala.Serializable;
import scala.Tuple2;
import scala.Tuple2$mcII$sp;
import scala.collection.Set;
import scala.collection.Set$;
import scala.runtime.AbstractFunction1;
import scala.runtime.AbstractFunction1$mcVI$sp;
import scala.runtime.BoxedUnit;
import scala.runtime.BoxesRunTime;

/**
 * Stitches the tiles of one band together
 *
 */
  public final class GeotrellisReaderSetAnonfunReadMultiBandTilesClosure2 extends AbstractFunction1$mcVI$sp implements Serializable {
    public static final long serialVersionUID = 0L;
    public final int sampleSize;
    public final int minCol;
    public final int minRow;
    private final int maxCol;
    private final int maxRow;
    private final Set pairs;
    private final Tile[] bandTiles;

    public final void apply(int bandIndex) {
      this.apply$mcVI$sp(bandIndex);
    }

    public void apply$mcVI$sp(final int bandIndex) {
      // Places each key's band tile at its pixel offset within the stitched tile
      Set tilePositions = (Set)this.pairs.map(new AbstractFunction1<Tuple2<SpatialKey, MultibandTile>, Tuple2<Tile, Tuple2<Object, Object>>>() {
        @Override
        public final Tuple2<Tile, Tuple2<Object, Object>> apply(Tuple2<SpatialKey, MultibandTile> keyAndTile) {
          if(keyAndTile != null) {
            SpatialKey key = keyAndTile._1();
            MultibandTile tile = keyAndTile._2();
            // Offset example: with minCol 10, minRow 4 and sampleSize 256, key (12, 5) lands at
            // pixel (512, 256).
            return Predef.ArrowAssoc$.MODULE$.$minus$greater$extension(Predef$.MODULE$.ArrowAssoc(tile.band(bandIndex)), new Tuple2$mcII$sp((key.col() - minCol) * sampleSize, (key.row() - minRow) * sampleSize));
          } else {
            // A null pair has no key to place, so it fails with MatchError.
            throw new MatchError(keyAndTile);
          }
        }
      }, Set$.MODULE$.canBuildFrom());
      // The range is inclusive, so columns 10 through 12 give 3 columns, and with sampleSize 256
      // the stitched width is 768.
      int totalCols = this.maxCol - this.minCol + 1;
      int totalRows = this.maxRow - this.minRow + 1;
      // Assumes each band tile is sampleSize pixels on each side, matching the offsets computed
      // above.
      Tile bandTile = (Tile)((Stitcher) Predef$.MODULE$.implicitly(Stitcher.TileStitcher$.MODULE$)).stitch(tilePositions, this.sampleSize * totalCols, this.sampleSize * totalRows);
      this.bandTiles[bandIndex] = bandTile;
    }

    public final BoxedUnit apply(Object v1) {
      this.apply(BoxesRunTime.unboxToInt(v1));
      return BoxedUnit.UNIT;
    }

    public GeotrellisReaderSetAnonfunReadMultiBandTilesClosure2(GeotrellisReaderSet outer, int sampleSize, int minCol, int minRow, int maxCol, int maxRow, Set pairs, Tile[] bandTiles) {
      this.sampleSize = sampleSize;
      this.minCol = minCol;
      this.minRow = minRow;
      this.maxCol = maxCol;
      this.maxRow = maxRow;
      this.pairs = pairs;
      this.bandTiles = bandTiles;
    }

  }
