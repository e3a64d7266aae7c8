/*
 * Maps each LayerId to its zoom level; MetadataReaderAnonfunLayerNamesToZoomsClosure3 applies it
 * after the existence filter.
 */
package com.torrerio.services.providers.util;

import geotrellis.store.LayerId;

import scala.Serializable;
import scala.runtime.AbstractFunction1;
import scala.runtime.BoxesRunTime;

//LayerId --> zoom level转换
public final class LayerIdToZoom extends AbstractFunction1 implements Serializable {
    public static final long serialVersionUID = 0L;

    public final int apply(LayerId layerId) {
        return layerId.zoom();
    }

    /**
     * Called through the erased Function1 interface by map; a non-LayerId element fails the cast.
     */
    public final Object apply(Object v1) {
        return BoxesRunTime.boxToInteger(apply((LayerId) v1));
    }

    public LayerIdToZoom(MetadataReaderAnonfunLayerNamesToZoomsClosure3 parent) {
    }
}
