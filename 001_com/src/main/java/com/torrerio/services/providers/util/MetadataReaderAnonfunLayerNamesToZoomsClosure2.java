/*
 * Maps a LayerId to its layer name string.
 */
package com.torrerio.services.providers.util;

import geotrellis.store.LayerId;

import scala.Serializable;
import scala.runtime.AbstractFunction1;

//LayerId -- layer name的转换
public final class MetadataReaderAnonfunLayerNamesToZoomsClosure2 extends AbstractFunction1<LayerId, String> implements Serializable {
    public static final long serialVersionUID = 0L;

    @Override
    public final String apply(LayerId layerId) {
        // The zoom is dropped, so LayerIds of one layer at different zooms give the same name.
        return layerId.name();
    }

    public MetadataReaderAnonfunLayerNamesToZoomsClosure2(MetadataReader reader) {
    }
}
