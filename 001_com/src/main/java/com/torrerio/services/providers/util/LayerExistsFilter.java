/*
 * Predicate that keeps a LayerId only if the enclosing MetadataReader's attribute store reports
 * that layer as existing; MetadataReaderAnonfunLayerNamesToZoomsClosure3 passes it to Seq.filter.
 */
package com.torrerio.services.providers.util;

import geotrellis.store.LayerId;

import scala.Serializable;
import scala.runtime.AbstractFunction1;
import scala.runtime.BoxesRunTime;

//过滤在attribute store中存在的LayerId
public final class LayerExistsFilter extends AbstractFunction1 implements Serializable {
    public static final long serialVersionUID = 0L;
    private final MetadataReaderAnonfunLayerNamesToZoomsClosure3 parent;

    public final boolean apply(LayerId layerId) {
        // The store is reached through the parent closure's outer accessor, so every call asks the
        // reader's attributeStore.
        return this.parent.com$torrerio$services$providers$util$MetadataReader$$anonfun$$$outer().com$torrerio$services$providers$util$MetadataReader$$attributeStore
                .layerExists(layerId);
    }

    /**
     * Untyped entry point used by Scala collections: casts to LayerId and boxes the boolean.
     */
    public final Object apply(Object v1) {
        return BoxesRunTime.boxToBoolean(apply((LayerId) v1));
    }

    public LayerExistsFilter(MetadataReaderAnonfunLayerNamesToZoomsClosure3 parent) {
        // A null parent throws NullPointerException here, not later inside apply.
        if (parent == null) {
            throw null;
        }
        this.parent = parent;
    }
}
