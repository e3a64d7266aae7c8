/*
 * Handles one spatial key of a layer during a multiband read. It fetches the tile through the
 * outer reader set's tile cache, stores it in the shared tile array at the running index, and
 * widens the running combined extent by the key's extent. The index, the last index that holds a
 * real tile and the extent option are reference cells shared with the caller. Calls must therefore
 * run one after another, in key order, for array slots to line up with keys.
 */
package com.torrerio.services.providers.util;

import geotrellis.layer.SpatialKey;
import geotrellis.layer.TileLayerMetadata;
import geotrellis.layer.package$;
import geotrellis.raster.MultibandTile;
import geotrellis.store.LayerId;
import geotrellis.store.Reader;
import geotrellis.vector.Extent;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;

import scala.Option;
import scala.Serializable;
import scala.Some;
import scala.runtime.AbstractFunction1;
import scala.runtime.BoxedUnit;
import scala.runtime.IntRef;
import scala.runtime.ObjectRef;

/**
 * Reads multi band tiles through the tile cache and grows the combined extent
 *
 */
  public final class GeotrellisReaderSetAnonfunReadMultiBandTilesClosure3 extends AbstractFunction1 implements Serializable {
    public static final long serialVersionUID = 0L;
    private final GeotrellisReaderSet outer;
    private final LayerId layerId;
    private final TileLayerMetadata tileMeatadata;
    public final Reader rasterReader;
    private final MultibandTile[] tiles;
    private final IntRef index;
    private final ObjectRef bigTileExtentOpt;
    private final IntRef existTileIndex;

    public final void apply(final SpatialKey spatialKey) {
      GeotrellisReaderSet.TileCacheKey cachekey = outer.new TileCacheKey(layerId, spatialKey);
      Option tile;
      try {
        // On a cache miss the loader reads the tile from the layer; the cached value is an Option,
        // so an empty result is cached too and is not read again.
        tile = (Option)outer.tileCache().get(cachekey, new Callable<Option<MultibandTile>>() {
          @Override
          public Option<MultibandTile> call() {
            return outer.readMultiBandTileByKey(rasterReader, spatialKey);
          }
        });
      } catch (ExecutionException e) {
        // Loader failures come wrapped in ExecutionException and are handed to the outer helper,
        // which throws instead of returning.
        throw GeotrellisReaderSet$class.<RuntimeException>rethrow(e);
      }

      if(tile.isEmpty()) {
        // A missing tile leaves a null slot and leaves existTileIndex unchanged, so existTileIndex
        // keeps the last index that had data.
        this.tiles[this.index.elem] = null;
      } else {
        this.tiles[this.index.elem] = (MultibandTile)tile.get();
        this.existTileIndex.elem = this.index.elem;
      }

      Extent tkey = package$.MODULE$.tileLayerMetadataToMapKeyTransform(this.tileMeatadata).keyToExtent(spatialKey);
      // The first key sets the extent and later keys expand it, so after keys (0,0) and (1,0) it
      // covers both tiles. This runs for missing tiles too, so the extent spans every requested
      // key.
      if(((Option)this.bigTileExtentOpt.elem).isEmpty()) {
        this.bigTileExtentOpt.elem = new Some(tkey);
      } else {
        this.bigTileExtentOpt.elem = new Some(((Extent)((Option)this.bigTileExtentOpt.elem).get()).expandToInclude(tkey));
      }

      // The index advances for every key, found or not, so array slot i always matches the i-th
      // key processed.
      ++this.index.elem;
    }

    public final Object apply(Object v1) {
      this.apply((SpatialKey)v1);
      return BoxedUnit.UNIT;
    }

    public GeotrellisReaderSetAnonfunReadMultiBandTilesClosure3(GeotrellisReaderSet outer, LayerId layerId, TileLayerMetadata tileMeatadata, Reader rasterReader, MultibandTile[] tiles, IntRef index, ObjectRef bigTileExtentOpt, IntRef existTileIndex) {
      this.outer = outer;
      this.layerId = layerId;
      this.tileMeatadata = tileMeatadata;
      this.rasterReader = rasterReader;
      this.tiles = tiles;
      this.index = index;
      this.bigTileExtentOpt = bigTileExtentOpt;
      this.existTileIndex = existTileIndex;
    }

  }
