/*
 * A Scala function that turns a pair of a layer name and its layer ids into the same name paired
 * with a sorted int array of zoom levels. Each id is first checked against the outer reader's
 * attribute store, and ids whose layer does not exist are dropped. The remaining ids are then
 * mapped to their zooms, sorted in ascending order and copied into an int array. The inner filter
 * closure reaches the attribute store through the stored outer reference, so that reference must
 * be set before apply runs.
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
import scala.runtime.BoxesRunTime;

public final class GeotrellisMetadataReaderAnonfunLayerNamesToZoomsClosure3
        extends AbstractFunction1<Tuple2<String, Seq<LayerId>>, Tuple2<String, int[]>>
        implements
        Serializable {
    public static final long serialVersionUID = 0L;

    // Maps a layer name to the sorted zoom levels of its existing layers
    public final Tuple2<String, int[]> apply(Tuple2<String, Seq<LayerId>> input) {
        // A null input fails the instanceof test and raises MatchError, the same as any other
        // non-Tuple2 value.
        if (input instanceof Tuple2) {
            Tuple2 tuple = (Tuple2) input;
            String layerName = (String) tuple._1();
            Seq layers = (Seq) tuple._2();
            // For example, ids at zooms 9, 2 and 5 where the zoom-9 layer is missing give (name,
            // {2, 5}). Duplicate zooms are kept, and if no layer exists the array is empty.
            return new Tuple2(
                    layerName,
                    ((TraversableOnce) ((SeqLike) ((TraversableLike) layers.filter(new AbstractFunction1() {
                        public final boolean apply(LayerId layerId) {
                            // This makes one layerExists call on the attribute store for each id,
                            // on every apply.
                            return com$torrerio$services$providers$util$GeotrellisMetadataReader$$anonfun$$$outer()
                                    .com$torrerio$services$providers$util$GeotrellisMetadataReader$$attributeStore
                                    .layerExists(layerId);
                        }

                        public final Object apply(Object value) {
                            return BoxesRunTime.boxToBoolean(apply((LayerId) value));
                        }
                    }))
                            .map(new AbstractFunction1() {
                                public final int apply(LayerId layerId) {
                                    return layerId.zoom();
                                }

                                public final Object apply(Object value) {
                                    return BoxesRunTime.boxToInteger(apply((LayerId) value));
                                }
                            },
                            Seq$.MODULE$.canBuildFrom()))
                            .sorted(Ordering.Int$.MODULE$))
                            .toArray(ClassTag$.MODULE$.Int()));
        } else {
            throw new MatchError(input);
        }
    }

    /**
     * Gives the inner filter closure access to the reader that owns the attribute store.
     */
    public GeotrellisMetadataReader com$torrerio$services$providers$util$GeotrellisMetadataReader$$anonfun$$$outer() {
        return this.outer;
    }

    public GeotrellisMetadataReaderAnonfunLayerNamesToZoomsClosure3(GeotrellisMetadataReader outer) {
        // A null outer raises a NullPointerException here, because the filter would otherwise fail
        // on its first element.
        if (outer == null) {
            throw null;
        } else {
            this.outer = outer;

        }
    }

    private final GeotrellisMetadataReader outer;

}
