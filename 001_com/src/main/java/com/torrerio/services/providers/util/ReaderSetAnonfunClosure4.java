/*
 * Gives generic Scala collection code a key's row: the typed apply returns an int, which the
 * Object overload boxes after casting its argument.
 */
package com.torrerio.services.providers.util;

import geotrellis.layer.SpatialKey;

import scala.Serializable;
import scala.runtime.AbstractFunction1;
import scala.runtime.BoxesRunTime;

public final  class ReaderSetAnonfunClosure4 extends AbstractFunction1 implements Serializable {
	public static final long serialVersionUID = 0L;

	  public ReaderSetAnonfunClosure4(ReaderSet outer) {
	  }
	
	  public final int apply(SpatialKey keyTile) {
	      return keyTile.row();
	    }

	  /**
	   * A non-SpatialKey argument fails the cast with ClassCastException.
	   */
	  public final Object apply(Object v1) {
	      return BoxesRunTime.boxToInteger(apply((SpatialKey) v1));
	    }

}
