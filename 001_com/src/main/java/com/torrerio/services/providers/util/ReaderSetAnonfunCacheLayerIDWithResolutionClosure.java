/*
 * Scala function applied to layer ids. For each id that passes two filters, it reads the layer's
 * tile metadata from the owning set's attribute store and adds the id with its cell resolution to
 * the set's layerIDWithResolution collection. The filters run in order: first the published-name
 * list, then an existence check in the store, so metadata is read only for layers that exist.
 */
package com.torrerio.services.providers.util;

import geotrellis.layer.LayoutDefinition;
import geotrellis.layer.SpatialKey$;
import geotrellis.layer.TileLayerMetadata;
import geotrellis.layer.TileLayerMetadata$;
import geotrellis.store.LayerId;
import geotrellis.util.package$;

import scala.Serializable;
import scala.Tuple2;
import scala.runtime.AbstractFunction1;
import scala.runtime.BoxedUnit;

/**
 * Records the resolution of each published layer that exists in the attribute store.
 */
public final  class ReaderSetAnonfunCacheLayerIDWithResolutionClosure extends AbstractFunction1 
implements Serializable {
	
	public static final long serialVersionUID = 0L;
	private final ReaderSet outer;

	public ReaderSetAnonfunCacheLayerIDWithResolutionClosure(ReaderSet outer) {
		super();
		if (outer == null) throw null;
      	this.outer = outer;

	}

	public final void apply(LayerId layerId) {
		
	      boolean enable = true;
	      // A null or empty published list means no restriction; otherwise the layer's name must
	      // appear in it.
	      if (this.outer.layerIdToPublished() != null && this.outer.layerIdToPublished().size()>0) {          		          
        	if(!this.outer.layerIdToPublished().contains(layerId.name())){
        		enable = false;	
        	}
          
        }
        if (enable) {
          // Skipped when the name filter already failed, so the store is queried only for
          // published layers.
          if (!outer.attributeStore().layerExists(layerId)) {
            enable = false;
          }
        }
        if (enable) {
          
          TileLayerMetadata metadata = outer.attributeStore()
						.readMetadata(layerId,
								TileLayerMetadata$.MODULE$.tileLayerMetadataDecoder(
										package$.MODULE$.identityComponent(),
		                                SpatialKey$.MODULE$.codecForSpatialKey()));
          
          LayoutDefinition layoutDefinition = TileLayerMetadata$.MODULE$
					.toLayoutDefinition(metadata);
         
			      // Resolution comes from the layout's cell size; for example, cells of 10 by 10
			      // map units give 10.
			      double layerResolution =layoutDefinition.cellSize().resolution();
			      // The collection is replaced through the generated setter by a new one that
			      // holds the added (id, resolution) pair.
			      this.outer.layerIDWithResolution_$eq(this.outer.layerIDWithResolution().$plus
			      (new Tuple2<LayerId, Object>(layerId, layerResolution))); 
                    
          
        }
      }

	/**
	 * Generic entry point: it casts to LayerId, so any other argument type fails with
	 * ClassCastException, and it returns Unit.
	 */
	public final Object apply(Object v1) {
		apply((LayerId) v1);
		return BoxedUnit.UNIT;
	}

}
