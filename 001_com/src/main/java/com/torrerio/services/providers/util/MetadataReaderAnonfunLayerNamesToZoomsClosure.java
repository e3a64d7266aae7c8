/*
 * Predicate that keeps only the LayerIds the given MetadataReader reports as published, through
 * isLayerPublished.
 */
package com.torrerio.services.providers.util;

import geotrellis.store.LayerId;

import scala.Serializable;
import scala.runtime.AbstractFunction1;
import scala.runtime.BoxesRunTime;

// 过滤已经发布的LayerId
public final class MetadataReaderAnonfunLayerNamesToZoomsClosure extends AbstractFunction1 implements Serializable {
    public static final long serialVersionUID = 0L;
    private final MetadataReader reader;

    public final boolean apply(LayerId layerId) {
        return this.reader.isLayerPublished(layerId);
    }

    /**
     * Boxes the boolean so collection code calling the untyped Function1 gets an Object.
     */
    public final Object apply(Object v1) {
        return BoxesRunTime.boxToBoolean(apply((LayerId) v1));
    }

    public MetadataReaderAnonfunLayerNamesToZoomsClosure(MetadataReader reader) {
        // A null reader fails construction with NullPointerException, so apply can use the field
        // without checking it.
        if (reader == null) {
            throw null;
        } else {
            this.reader = reader;
        }
    }
}
