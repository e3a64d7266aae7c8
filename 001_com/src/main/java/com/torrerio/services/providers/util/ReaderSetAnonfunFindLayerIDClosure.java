/*
 * Scala function that turns a (layer id, resolution) entry into its layer name, wrapped through
 * Predef.augmentString; the Object overload hands the name on as StringOps.
 */
package com.torrerio.services.providers.util;

import geotrellis.store.LayerId;

import scala.Predef$;
import scala.Serializable;
import scala.Tuple2;
import scala.collection.immutable.StringOps;
import scala.runtime.AbstractFunction1;

/**
 * Maps a layer entry to the name of its layer.
 */
public final  class ReaderSetAnonfunFindLayerIDClosure extends AbstractFunction1 
implements Serializable {

	public static final long serialVersionUID = 0L;

	public ReaderSetAnonfunFindLayerIDClosure(ReaderSet outer) {
	}

	public final String apply(Tuple2<LayerId,Object> layerEntry) {
		
	    return Predef$.MODULE$.augmentString(layerEntry._1().name());
	}

	public final Object apply(Object v1) {
	    // Casts its argument to Tuple2, so any other type fails with ClassCastException.
	    return new StringOps(apply((Tuple2) v1));
	}
}
