/*
 * A Scala function that maps a LayerId to its name. The outer reader passed to the constructor is
 * ignored.
 */
package com.torrerio.services.providers.util;

import geotrellis.store.LayerId;

import scala.Serializable;
import scala.runtime.AbstractFunction1;

public final class GeotrellisMetadataReaderAnonfunLayerNamesToZoomsClosure2 extends AbstractFunction1<LayerId, String>
        implements
        Serializable {
    public static final long serialVersionUID = 0L;

    public final String apply(LayerId layerId) {
        return layerId.name();
    }

    public GeotrellisMetadataReaderAnonfunLayerNamesToZoomsClosure2(GeotrellisMetadataReader outer) {
    }

}
