/*
 * Scala function that maps a layer id to its name, typed so collection map calls over layer ids
 * can take it directly.
 */
package com.torrerio.services.providers.util;

import geotrellis.store.LayerId;

import scala.Serializable;
import scala.runtime.AbstractFunction1;

public final  class ReaderSetAnonfunGetLayerNamesClosure extends AbstractFunction1<LayerId, String> implements Serializable {
	public static final long serialVersionUID = 0L;

	public ReaderSetAnonfunGetLayerNamesClosure(ReaderSet outer) {
	}
	
	@Override
	public final String apply(LayerId layerId) {
	    return layerId.name();
	}
}
