/*
 * A Scala function that reduces an int array of zoom levels to its largest value and boxes the
 * result, so the generic apply can be called as well as the typed one.
 */
package com.torrerio.services.providers.util;

import scala.collection.mutable.ArrayOps;
import scala.Serializable;
import scala.math.Ordering;
import scala.runtime.AbstractFunction1;
import scala.runtime.BoxesRunTime;

public final class GeotrellisMetadataReaderAnonfunLayerNamesToMaxZoomsClosure extends AbstractFunction1
        implements
        Serializable {
    public static final long serialVersionUID = 0L;

    /**
     * With {3, 7, 5} the result is 7; an empty array throws UnsupportedOperationException, because
     * Scala's max has no value to return.
     */
    public final int apply(int[] zooms) {
        return BoxesRunTime.unboxToInt(new ArrayOps.ofInt(zooms)
                .max(Ordering.Int$.MODULE$));
    }

    public final Object apply(Object value) {
        return BoxesRunTime.boxToInteger(apply((int[]) value));
    }

    /**
     * The outer reader is accepted but not stored or used.
     */
    public GeotrellisMetadataReaderAnonfunLayerNamesToMaxZoomsClosure(GeotrellisMetadataReader outer) {
    }
}
