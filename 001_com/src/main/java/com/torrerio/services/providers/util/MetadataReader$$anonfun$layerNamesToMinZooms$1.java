/*
 * A Scala function object that reduces an int array of zoom levels to its smallest value using the
 * standard Int ordering. The boxing bridge lets it serve as a generic Function1.
 */
package com.torrerio.services.providers.util;

import scala.collection.mutable.ArrayOps;
import scala.Serializable;
import scala.math.Ordering;
import scala.runtime.AbstractFunction1;
import scala.runtime.BoxesRunTime;

public final class MetadataReader$$anonfun$layerNamesToMinZooms$1 extends AbstractFunction1
  implements Serializable {
  public static final long serialVersionUID = 0L;
  
  /**
   * An empty array makes min throw UnsupportedOperationException. For example, {3, 7, 5} gives 3.
   */
  public final int apply(int[] zooms) {
    return BoxesRunTime.unboxToInt(new ArrayOps.ofInt(zooms).min(Ordering.Int$.MODULE$));
  }
  
  public final /* bridge */ Object apply(Object v1) {
    return BoxesRunTime.boxToInteger(apply(((int[])v1)));
  }
  
  public MetadataReader$$anonfun$layerNamesToMinZooms$1(MetadataReader $outer) {}
}
