/*
 * Predicate that keeps a (layer id, resolution) entry when the layer name equals the given name
 * ignoring case.
 */
package com.torrerio.services.providers.util;

import geotrellis.store.LayerId;

import scala.Serializable;
import scala.Tuple2;
import scala.runtime.AbstractFunction1;
import scala.runtime.BoxesRunTime;

public final  class ReaderSetAnonfunFindLayerIDClosure2 extends AbstractFunction1 implements Serializable {
	public static final long serialVersionUID = 0L;
	private final String layerName;
	
	public ReaderSetAnonfunFindLayerIDClosure2(ReaderSet outer, String layerName) 
	{
		this.layerName = layerName;
	}
	
	public final boolean apply(Tuple2<LayerId,Object> layerEntry) {
		
	     // Matching ignores case, so "DEM" matches "dem"; a null layerName never matches, because
	     // equalsIgnoreCase returns false for null.
	     return layerEntry._1().name().equalsIgnoreCase(layerName);
	}

	public final Object apply(Object v1) {
	     return BoxesRunTime.boxToBoolean(apply((Tuple2) v1));
	}

}
