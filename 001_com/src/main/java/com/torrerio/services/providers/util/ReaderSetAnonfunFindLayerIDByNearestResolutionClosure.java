/*
 * Predicate over (layer id, resolution) entries that keeps an entry when its layer name equals the
 * given name ignoring case, so "Roads" matches "roads"; the resolution is not checked.
 */
package com.torrerio.services.providers.util;

import geotrellis.store.LayerId;

import scala.Serializable;
import scala.Tuple2;
import scala.runtime.AbstractFunction1;
import scala.runtime.BoxesRunTime;

public final  class ReaderSetAnonfunFindLayerIDByNearestResolutionClosure 
extends AbstractFunction1 implements Serializable {
	
	public static final long serialVersionUID = 0L;
	private final String layerName;
	
    public final boolean apply(Tuple2<LayerId,Object> layerEntry) {
    
        return layerEntry._1().name().equalsIgnoreCase(layerName);
    }

    /**
     * Casts to Tuple2 and boxes the boolean for generic collection callers.
     */
    public final Object apply(Object v1) {
        return BoxesRunTime.boxToBoolean(apply((Tuple2) v1));
    }
    
    public ReaderSetAnonfunFindLayerIDByNearestResolutionClosure(ReaderSet outer, String layerName) 
    {
  	    this.layerName = layerName;
  	  }
}
