/*
 * Tests a (LayerId, value) entry and returns true only when the layer id's name exactly equals
 * layerName$1. The comparison is case-sensitive, and a null name in the entry throws
 * NullPointerException.
 */
package com.torrerio.services.providers.util;

import geotrellis.store.LayerId;

import scala.Serializable;
import scala.Tuple2;
import scala.runtime.AbstractFunction1;

public final class ReaderSetAnonfunSupportResolutionsClosure2 extends AbstractFunction1<Tuple2<LayerId, Object>, Object> implements Serializable {
    public static final long serialVersionUID = 0L;
    private final String layerName$1;

    public final Boolean apply(Tuple2<LayerId, Object> mapEntry) {
        return mapEntry._1().name().equals(this.layerName$1);
    }

    public ReaderSetAnonfunSupportResolutionsClosure2(ReaderSet $outer, String layerName$1) {
        this.layerName$1 = layerName$1;
    }
}
