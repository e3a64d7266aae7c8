/*
 * A predicate that keeps only the LayerIds the attribute store reports as existing. It reaches
 * that store through the enclosing layerNamesToZooms$3 function's getOuter() reader.
 */
package com.torrerio.services.providers.util;

import geotrellis.store.LayerId;

import scala.Serializable;
import scala.runtime.AbstractFunction1;
import scala.runtime.BoxesRunTime;

public final class MetadataReader$$anonfun$layerNamesToZooms$3$$anonfun$apply$1
  extends AbstractFunction1
  implements Serializable {
  public static final long serialVersionUID = 0L;
  
  private final MetadataReader$$anonfun$layerNamesToZooms$3 $outer;
  
  public final boolean apply(LayerId l) {
    return this.$outer.getOuter().com$torrerio$services$providers$util$MetadataReader$$attributeStore.layerExists(l);
  }
  
  public final /* bridge */ Object apply(Object v1) {
    return BoxesRunTime.boxToBoolean(apply((LayerId)v1));
  }
  
  /**
   * The outer reference is required because apply dereferences it on every call. A null outer
   * fails immediately with a NullPointerException.
   */
  public MetadataReader$$anonfun$layerNamesToZooms$3$$anonfun$apply$1(MetadataReader$$anonfun$layerNamesToZooms$3 $outer) {
    super();
    if ($outer == null)
      throw null; 
    this.$outer = $outer;
  }
}
