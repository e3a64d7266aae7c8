/*
 * A predicate over LayerId that defers to the enclosing MetadataReader's isLayerPublished, so the
 * reader's own publishing rule decides which layers pass a filter.
 */
package com.torrerio.services.providers.util;

import geotrellis.store.LayerId;

import scala.Serializable;
import scala.runtime.AbstractFunction1;
import scala.runtime.BoxesRunTime;

public final class MetadataReader$$anonfun$layerNamesToZooms$1 extends AbstractFunction1
  implements Serializable {
  public static final long serialVersionUID = 0L;
  
  private final MetadataReader $outer;
  
  public final boolean apply(LayerId l) {
    return this.$outer.isLayerPublished(l);
  }
  
  public final /* bridge */ Object apply(Object v1) {
    return BoxesRunTime.boxToBoolean(apply((LayerId)v1));
  }
  
  /**
   * A null outer reader is rejected at once with a NullPointerException from throw null, rather
   * than failing later inside apply.
   */
  public MetadataReader$$anonfun$layerNamesToZooms$1(MetadataReader $outer) {
    super();
    if ($outer == null)
      throw null; 
    this.$outer = $outer;
  }
}
