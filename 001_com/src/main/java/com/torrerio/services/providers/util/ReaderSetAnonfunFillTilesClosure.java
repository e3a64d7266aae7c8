/*
 * Scala function applied to each spatial key, in order, that fills one slot of a shared array of
 * multiband tiles from single-band reads and grows a shared extent. Each key's tile comes from the
 * owning set's tileCacheBySingle under a (layer, key) cache key; on a miss the cache runs
 * ReaderSetFillTilesCallable, which reads through readTileByKey. The index, the last-found index
 * and the extent sit in refs shared with the caller, who reads them after the traversal. Index
 * must start at the first slot, the array must hold every key and the extent ref must hold an
 * Option.
 */
package com.torrerio.services.providers.util;

import java.util.concurrent.ExecutionException;

import geotrellis.layer.SpatialKey;
import geotrellis.layer.TileLayerMetadata;
import geotrellis.layer.package$;
import geotrellis.raster.MultibandTile;
import geotrellis.raster.MultibandTile$;
import geotrellis.raster.Tile;
import geotrellis.store.LayerId;
import geotrellis.store.Reader;
import geotrellis.vector.Extent;

import scala.Option;
import scala.Serializable;
import scala.runtime.AbstractFunction1;
import scala.runtime.BoxedUnit;
import scala.runtime.IntRef;
import scala.runtime.ObjectRef;

public final class ReaderSetAnonfunFillTilesClosure
extends AbstractFunction1 
implements Serializable {
	
		  public static final long serialVersionUID = 0L;
	 private final ReaderSet outer;
		  public final Reader rasterReader;
		  /**
		   * Next slot to write; it advances once per key, so slots follow call order.
		   */
		  private final IntRef index;
		  /**
		   * Union of every visited key's extent, counting keys whose tile is missing.
		   */
		  private final ObjectRef bigTileExtentOpt;
		  /**
		   * Slot of the latest key that had a tile; untouched for keys without one.
		   */
		  private final IntRef existTileIndex;
		  private final LayerId layerId;
		  private final MultibandTile[] tiles;
		  private final TileLayerMetadata tileMetadata;
		  
		  public ReaderSet readerSet()
		  {
		    return this.outer;
		  }
		  
		  public ReaderSetAnonfunFillTilesClosure(ReaderSet outer, 
				  Reader rasterReader, IntRef index, 
				  ObjectRef bigTileExtentOpt, IntRef existTileIndex, 
				  LayerId layerId, 
				  MultibandTile[] tiles, 
				  TileLayerMetadata tileMetadata) 
		  {
			  if (outer == null)
		      {
		        throw null;
		      }
			  this.outer = outer;
			  this.rasterReader = rasterReader;
			  this.index = index;
			  this.bigTileExtentOpt = bigTileExtentOpt;
			  this.existTileIndex = existTileIndex;
			  this.layerId = layerId;
			  this.tiles = tiles;
			  this.tileMetadata = tileMetadata;
		  }

	
	public void apply(SpatialKey spatialKey)
	{
	    ReaderSet.TileCacheKey tileCacheKey =
	      new ReaderSet.TileCacheKey(this.outer, this.layerId, spatialKey);
	    Option<Tile> tileOption;
	    try {
	      // Uses the single-band cache; the callable runs only when this cache key is not cached
	      // yet.
	      tileOption = (Option)this.outer.tileCacheBySingle()
	        .get(tileCacheKey, new ReaderSetFillTilesCallable(
		  this, spatialKey));
	    } catch (ExecutionException e) {
	      // A loader failure wrapped in ExecutionException is rethrown unchecked through rethrow.
	      throw ReaderSet$class.<RuntimeException>rethrow(e);
	    }
	    // A missing tile stores null, which keeps slots aligned with keys.
	    if (tileOption.isEmpty()) {
	      this.tiles[this.index.elem] = null;
	    } else {
	      // The single band is wrapped as a one-band MultibandTile, so both fill paths produce the
	      // same array type.
	      Tile[] bands ={tileOption.get()};
	      this.tiles[this.index.elem] = MultibandTile$.MODULE$.apply(bands);
	      this.existTileIndex.elem = this.index.elem;
	    }
	    // The extent is taken from the metadata's key transform whether or not the tile exists.
	    Extent extent = package$.MODULE$.tileLayerMetadataToMapKeyTransform(this.tileMetadata).keyToExtent(spatialKey);
	    // The first key seeds the extent and each later one expands it; for example, extents
	    // (0,0,10,10) and (0,10,10,20) give (0,0,10,20).
	    if (((Option)this.bigTileExtentOpt.elem).isEmpty())
	    {
	      this.bigTileExtentOpt.elem =  (scala.Option)new scala.Some(extent);
	    }
	    else
	    {
	      this.bigTileExtentOpt.elem = new scala.Some(((Extent)((Option)this.bigTileExtentOpt.elem).get()).expandToInclude(extent));
	    }
	    // Incremented after the writes above, so existTileIndex names the slot just filled.
	    this.index.elem +=1;
	}

	public final Object apply(Object v1) {
		apply((SpatialKey) v1);
		return BoxedUnit.UNIT;
	}
	    
	  

}
