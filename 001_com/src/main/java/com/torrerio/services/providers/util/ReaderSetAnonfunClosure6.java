/*
 * Predicate over (layer id, resolution) entries, built with a target name and resolution; the
 * tolerance is read from the owning set on each call.
 */
package com.torrerio.services.providers.util;

import geotrellis.store.LayerId;

import scala.Serializable;
import scala.Tuple2;
import scala.runtime.AbstractFunction1;
import scala.runtime.BoxesRunTime;

/**
 * Matches a layer entry by exact name and a resolution within the set's precision.
 */

public final  class ReaderSetAnonfunClosure6 extends AbstractFunction1 implements Serializable {

	public static final long serialVersionUID = 0L;
	private final  String layerName;
	private final  double resolution;
	private final ReaderSet  outer;
	
	public ReaderSetAnonfunClosure6(ReaderSet outer, String layerName, 
			double resolution) {
		// Throwing null raises a NullPointerException, so a missing owner set fails at
		// construction.
		if (outer == null) throw null;
		this.outer = outer;
		this.layerName = layerName;
		this.resolution = resolution;
	}	
	
	public final boolean apply(Tuple2<LayerId, Object> entry) {
		
	  // The name must match case-sensitively, and the distance must be strictly below the
	  // precision; for example, with target 10 and precision 0.01, an entry at 10.005 matches and
	  // one at 10.02 does not.
	  return entry._1().name().equals(this.layerName) && 
	  Math.abs(entry._2$mcD$sp() - resolution) < 
				  this.outer.com$torrerio$services$providers$util$ReaderSet$$RESOLUTION_PRECESION();
	}

	public final Object apply(Object v1) {
	  return BoxesRunTime.boxToBoolean(apply((Tuple2) v1));
	}

}
