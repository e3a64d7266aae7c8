/*
 * Predicate over layer names that keeps a name only when it appears in the owning set's published
 * list; the list is read again on every call.
 */
package com.torrerio.services.providers.util;

import scala.Serializable;
import scala.runtime.AbstractFunction1;
import scala.runtime.BoxesRunTime;

public final  class ReaderSetAnonfunGetLayerNamesClosure2 extends AbstractFunction1 implements Serializable {
	
	public static final long serialVersionUID = 0L;
	private final ReaderSet outer;
	
	
	public ReaderSetAnonfunGetLayerNamesClosure2(ReaderSet outer) {
		super();
		// Throwing null raises a NullPointerException, so a missing owner set fails at
		// construction.
		if (outer == null) throw null;
      this.outer = outer;
	}


	public final boolean apply(String key) {
		
		// without a published list every layer is kept
		return (outer.layerIdToPublished() != null && outer.layerIdToPublished().nonEmpty()) ? outer.layerIdToPublished().contains(key) : true;
	}

	/**
	 * Casts to String and boxes the boolean, so any other argument type fails with
	 * ClassCastException.
	 */
	public final Object apply(Object v1) {
		return BoxesRunTime.boxToBoolean(apply((String) v1));
	}
}
