/*
 * Turns a (name, layers) pair into (name, sorted zoom array). It filters the layers through the
 * attribute-store existence check, maps each survivor to its zoom, sorts ascending and copies the
 * result into an int array.
 */
package com.torrerio.services.providers.util;

import geotrellis.store.LayerId;

import scala.MatchError;
import scala.Serializable;
import scala.Tuple2;
import scala.collection.Seq;
import scala.collection.Seq$;
import scala.collection.SeqLike;
import scala.collection.TraversableLike;
import scala.collection.TraversableOnce;
import scala.math.Ordering;
import scala.reflect.ClassTag$;
import scala.runtime.AbstractFunction1;

public final class MetadataReader$$anonfun$layerNamesToZooms$3
  extends AbstractFunction1<Tuple2<String, Seq<LayerId>>, Tuple2<String, int[]>>
  implements Serializable {
  
  public static final long serialVersionUID = 0L;
  
  private final MetadataReader $outer;
  
  @Override
  public final Tuple2<String, int[]> apply(Tuple2<String, Seq<LayerId>> param1) 
  {
	  // A null pair falls through to MatchError instead of a NullPointerException. For example,
	  // layers at zooms 5, 2 and 9, where 9 is absent from the store, give (name, {2, 5}).
	  // Duplicate zooms are kept, and a name with no existing layers yields an empty array.
	  if (param1 != null)
	  { 
		  String name = param1._1();
		  Seq layers = (Seq)param1._2();
		  return new Tuple2(name, ((TraversableOnce)
				  ((SeqLike)((TraversableLike)layers.filter(new MetadataReader$$anonfun$layerNamesToZooms$3$$anonfun$apply$1(this)))
				  .map(new MetadataReader$$anonfun$layerNamesToZooms$3$$anonfun$apply$2(this), Seq$.MODULE$.canBuildFrom())).sorted(Ordering.Int$.MODULE$))
				  .toArray(ClassTag$.MODULE$.Int()));
	  } 

	  else 
	  {
		  throw new MatchError(param1);
	  } 
  }
  
  /**
   * Exposes the enclosing reader so the nested existence predicate can reach its attribute store.
   */
  public MetadataReader getOuter() {
    return this.$outer;
  }
  
  public MetadataReader$$anonfun$layerNamesToZooms$3(MetadataReader $outer) {
    super();
    if ($outer == null)
      throw null; 
    this.$outer = $outer;
  }
}
