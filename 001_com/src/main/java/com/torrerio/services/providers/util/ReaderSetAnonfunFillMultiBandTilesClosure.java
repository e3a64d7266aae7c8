/*
 * Scala function applied to each spatial key of a request, in order, to fill one slot of a shared
 * tile array and grow a shared extent. Each key's tile is looked up in the owning set's tileCache
 * under a (layer, key) cache key; on a miss the cache runs ReaderSetFillMultiBandTilesCallable,
 * which reads through readMultiBandTileByKey. The index, the last-found index and the extent live
 * in IntRef and ObjectRef holders shared with the caller, so their final values are the result.
 * The caller must start index at the first slot, size the array for every key and seed the extent
 * ref with an Option.
 */
package com.torrerio.services.providers.util;

import java.util.concurrent.ExecutionException;

import geotrellis.layer.SpatialKey;
import geotrellis.layer.TileLayerMetadata;
import geotrellis.layer.package$;
import geotrellis.raster.MultibandTile;
import geotrellis.store.LayerId;
import geotrellis.store.Reader;
import geotrellis.vector.Extent;

import scala.Option;
import scala.Serializable;
import scala.Some;
import scala.runtime.AbstractFunction1;
import scala.runtime.BoxedUnit;
import scala.runtime.IntRef;
import scala.runtime.ObjectRef;

public final  class ReaderSetAnonfunFillMultiBandTilesClosure 
extends AbstractFunction1 
implements Serializable {
	
		  public static final long serialVersionUID = 0L;
	 	private final ReaderSet outer;
		  public final Reader rasterReader;
		  /**
		   * Next slot to write; it advances by one per key, so keys fill the array in call order.
		   */
		  private final IntRef index;
		  /**
		   * Slot of the latest key whose tile was found; left unchanged when a key has no tile.
		   */
		  private final IntRef existTileIndex;
		  /**
		   * Union of the extents of all keys seen, whether or not their tiles exist.
		   */
		  private final ObjectRef bigTileExtentOpt;
		  private final LayerId layerId;
		  private final MultibandTile[] tiles;
		  private final TileLayerMetadata tileMetadata;
		  
		  public ReaderSet readerSet()
		  {
		    return this.outer;
		  }
		  
		  public ReaderSetAnonfunFillMultiBandTilesClosure(ReaderSet outer, Reader rasterReader, IntRef index, IntRef existTileIndex, ObjectRef bigTileExtentOpt, LayerId layerId, MultibandTile[] tiles, TileLayerMetadata tileMetadata)
		  {
			  if (outer == null)
		      {
		        throw null;
		      } else {
		    	
		        this.outer = outer;
		        this.rasterReader = rasterReader;this.index = index;this.existTileIndex = existTileIndex;this.bigTileExtentOpt = bigTileExtentOpt;this.layerId = layerId;this.tiles = tiles;this.tileMetadata = tileMetadata;
		        }
		    }

	  
		public void apply(SpatialKey spatialKey) {
			
			ReaderSet.TileCacheKey tileCacheKey =
				      new ReaderSet.TileCacheKey(this.outer, this.layerId, spatialKey);
				    Option<MultibandTile> tileOption;
				    try {
				      // The callable runs only when this cache key is not already cached.
				      tileOption = (Option)this.outer.tileCache()
				        .get(tileCacheKey, new ReaderSetFillMultiBandTilesCallable(this, spatialKey));
				    } catch (ExecutionException e) {
				      // A loader failure arrives wrapped in ExecutionException and is rethrown
				      // unchecked through rethrow.
				      throw ReaderSet$class.<RuntimeException>rethrow(e);
				    }
				    // A missing tile leaves null in its slot, so slot positions keep matching key
				    // order.
				    if (tileOption.isEmpty()) {
				      this.tiles[this.index.elem] = null;
				    } else {
				      this.tiles[this.index.elem] = tileOption.get();
				      this.existTileIndex.elem = this.index.elem;
				    }
				    // The extent comes from the metadata's key transform, even for a missing tile.
				    Extent extent = package$.MODULE$.tileLayerMetadataToMapKeyTransform(this.tileMetadata).keyToExtent(spatialKey);
				    // The first key seeds the extent and later ones expand it; for example,
				    // extents (0,0,10,10) and (10,0,20,10) give (0,0,20,10).
				    if (((Option)this.bigTileExtentOpt.elem).isEmpty())
				    {
				      this.bigTileExtentOpt.elem = (scala.Option)new Some(extent);
				    }
				    else
				    {
				      this.bigTileExtentOpt.elem = (scala.Option)new Some(((Extent)((Option)this.bigTileExtentOpt.elem).get()).expandToInclude(extent));
				    }
				    // Advanced last, so the slot written above and the one recorded in
				    // existTileIndex agree.
				    this.index.elem += 1;
			
		}

		public final Object apply(Object v1) {
			apply((SpatialKey) v1);
			return BoxedUnit.UNIT;
		}
}
