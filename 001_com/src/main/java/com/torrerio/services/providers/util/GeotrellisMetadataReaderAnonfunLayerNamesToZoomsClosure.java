/*
 * A Scala predicate over LayerId that passes the decision to the outer reader's isLayerPublished.
 * The result is boxed for the generic apply.
 */
package com.torrerio.services.providers.util;

import geotrellis.store.LayerId;

import scala.Serializable;
import scala.runtime.AbstractFunction1;
import scala.runtime.BoxesRunTime;

public final class GeotrellisMetadataReaderAnonfunLayerNamesToZoomsClosure extends AbstractFunction1
        implements
        Serializable {
    public static final long serialVersionUID = 0L;

    public final boolean apply(LayerId layerId) {
        // The result depends only on the outer reader, so this class adds no filtering rule of its
        // own.
        return this.outer.isLayerPublished(layerId);
    }

    public final Object apply(Object value) {
        return BoxesRunTime.boxToBoolean(apply((LayerId) value));
    }

    public GeotrellisMetadataReaderAnonfunLayerNamesToZoomsClosure(GeotrellisMetadataReader outer) {
        // Throwing a null reference raises a NullPointerException. This makes a null outer fail
        // here rather than later, inside apply.
        if (outer == null) {
            throw null;
        } else {
            this.outer = outer;

        }
    }

    private final GeotrellisMetadataReader outer;

}
