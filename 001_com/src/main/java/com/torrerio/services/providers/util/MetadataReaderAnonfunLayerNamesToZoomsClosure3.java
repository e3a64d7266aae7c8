/*
 * Turns one (layer name, LayerIds) pair into (layer name, zoom array). LayerIds missing from the
 * reader's attribute store are dropped by LayerExistsFilter. The rest become zooms through
 * LayerIdToZoom, are sorted ascending and are copied into an int array. LayerExistsFilter reaches
 * the same reader through the outer accessor.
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

// Tuple2<`layer name`, Seq<LayerId>>
// 目的是：过滤不存在的层，将每个层的LayerId转换成排好序的zoom level数组
public final class MetadataReaderAnonfunLayerNamesToZoomsClosure3 extends AbstractFunction1<Tuple2<String, Seq<LayerId>>, Tuple2<String, int[]>> implements Serializable {
    public static final long serialVersionUID = 0L;
    private final MetadataReader reader;

    @Override
    public final Tuple2<String, int[]> apply(Tuple2<String, Seq<LayerId>> entry) {
        // A null pair raises MatchError instead of NullPointerException.
        if (entry != null) {
            String name = entry._1();
            Seq layers = (Seq)entry._2();
            // Example: LayerIds at zooms 5, 2 and 9, with 9 absent from the store, give [2, 5]. If
            // none exist the array is empty, and duplicate zooms are kept.
            return new Tuple2(name, ((TraversableOnce)((SeqLike)((TraversableLike)layers.filter(new LayerExistsFilter(this))).map(
                    new LayerIdToZoom(this), Seq$.MODULE$.canBuildFrom())).sorted(Ordering.Int$.MODULE$)).toArray(ClassTag$.MODULE$.Int()));
        } else {
            throw new MatchError(entry);
        }
    }

    /**
     * Lets LayerExistsFilter reach the reader's attributeStore.
     */
    public MetadataReader com$torrerio$services$providers$util$MetadataReader$$anonfun$$$outer() {
        return this.reader;
    }

    public MetadataReaderAnonfunLayerNamesToZoomsClosure3(MetadataReader reader) {
        if (reader == null) {
            throw null;
        } else {
            this.reader = reader;
        }
    }
}
