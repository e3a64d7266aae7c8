/*
 * Maps a LayerId to its zoom level. The boxing bridge returns the int as an Integer for generic
 * callers.
 */
package com.torrerio.services.providers.util;

import geotrellis.store.LayerId;

import scala.Serializable;
import scala.runtime.AbstractFunction1;
import scala.runtime.BoxesRunTime;

public final class MetadataReader$$anonfun$layerNamesToZooms$3$$anonfun$apply$2
  extends AbstractFunction1
  implements Serializable {
  public static final long serialVersionUID = 0L;
  
  public final int apply(LayerId l) {
    return l.zoom();
  }
  
  public final /* bridge */ Object apply(Object v1) {
    return BoxesRunTime.boxToInteger(apply((LayerId)v1));
  }
  
  public MetadataReader$$anonfun$layerNamesToZooms$3$$anonfun$apply$2(MetadataReader$$anonfun$layerNamesToZooms$3 $outer) {}
}
