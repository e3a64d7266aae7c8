/*
 * Supplies a spatial key's column to generic Scala collection code: the typed apply returns the
 * int, and the Object overload casts its argument and boxes the result.
 */
package com.torrerio.services.providers.util;

import geotrellis.layer.SpatialKey;

import scala.Serializable;
import scala.runtime.AbstractFunction1;
import scala.runtime.BoxesRunTime;

/** Maps a spatial key to its column. **/
 public final  class ReaderSetAnonfunClosure extends AbstractFunction1 implements Serializable{
	 public static final long serialVersionUID = 0L;

	 public ReaderSetAnonfunClosure(ReaderSet outer) {
	 }
	 
	 public final int apply(SpatialKey keyTile) {
	      return keyTile.col();
	    }

	 /**
	  * A non-SpatialKey argument fails the cast with ClassCastException.
	  */
	 public final Object apply(Object v1) {
	      return BoxesRunTime.boxToInteger(apply((SpatialKey) v1));
	    }
 
}
