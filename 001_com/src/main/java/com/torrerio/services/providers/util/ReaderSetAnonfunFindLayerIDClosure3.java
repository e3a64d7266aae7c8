/*
 * Zero-argument Scala function that yields a placeholder pair of null and 0 each time it is
 * called.
 */
package com.torrerio.services.providers.util;

import scala.Serializable;
import scala.Tuple2;
import scala.runtime.AbstractFunction0;
import scala.runtime.BoxesRunTime;
import scala.runtime.Null$;

public final  class ReaderSetAnonfunFindLayerIDClosure3 extends AbstractFunction0<Tuple2<Null$, Object>> 
implements Serializable {
	public static final long serialVersionUID = 0L;

	public ReaderSetAnonfunFindLayerIDClosure3(ReaderSet outer) {
	}

	@Override
	public final Tuple2<Null$,Object> apply() {
	    // The zero is boxed as an Integer, unlike the double resolutions that other entries carry.
	    return new Tuple2<Null$,Object>(null,BoxesRunTime.boxToInteger(0));
	}
}
