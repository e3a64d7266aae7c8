/*
 * Returns the second element of a (LayerId, value) entry as a Double, read through the specialized
 * double accessor. The LayerId half is ignored.
 */
package com.torrerio.services.providers.util;

import geotrellis.store.LayerId;

import scala.Serializable;
import scala.Tuple2;
import scala.runtime.AbstractFunction1;

public final class ReaderSetAnonfunSupportResolutionsClosure3 extends AbstractFunction1<Tuple2<LayerId, Object>, Object> implements Serializable {
    public static final long serialVersionUID = 0L;

    public final Double apply(Tuple2<LayerId, Object> mapEntry) {
        return mapEntry._2$mcD$sp();
    }

    public ReaderSetAnonfunSupportResolutionsClosure3(ReaderSet $outer) {
    }
}
