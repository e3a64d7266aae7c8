/*
 * Defers a multiband tile read to the owning ReaderSet's readMultiBandTileByKey, which returns an
 * Option instead of a cast tile.
 */
package com.torrerio.services.providers.util;

import geotrellis.layer.SpatialKey;
import geotrellis.raster.MultibandTile;
import geotrellis.store.Reader;

import java.util.concurrent.Callable;

import scala.Option;
import scala.runtime.ObjectRef;

public final  class ReaderSetAnonClosure5 implements Callable<Option<MultibandTile>> 
{
  
   private final ReaderSet outer;
   
   private final Reader rasterReader;
   
   /**
    * The key sits in an ObjectRef, so call() reads whichever key the ref holds when it runs, not
    * the key it held when this object was built.
    */
   private final ObjectRef spatialKeyRef;

	public ReaderSetAnonClosure5(ReaderSet outer, Reader rasterReader, ObjectRef spatialKeyRef
			) {
		
	        // Throwing null raises a NullPointerException, so a missing owner set fails at
	        // construction.
	        if (outer == null) {
	          throw null;
	        } else {
	          this.outer = outer;
	          this.rasterReader = rasterReader;
	          this.spatialKeyRef = spatialKeyRef;
	          return;
	        }
	      
	}

	@Override
	public Option<MultibandTile> call() {
		return this.outer.readMultiBandTileByKey(this.rasterReader,
                (SpatialKey)this.spatialKeyRef.elem);
	}
}
