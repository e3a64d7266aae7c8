/*
 * Decides whether a layer name passes the outer reader set's published-name filter; the set is
 * looked up through the outer object on every call.
 */
package com.torrerio.services.providers.util;

import scala.Serializable;
import scala.runtime.AbstractFunction1;
import scala.runtime.BoxesRunTime;

/**
 * Keeps published layer names, or every name when no published set is given
 *
 */
  public final class GeotrellisReaderSetAnonfunGetLayerNamesClosure2 extends AbstractFunction1 implements Serializable {
    public static final long serialVersionUID = 0L;
    private final GeotrellisReaderSet outer;

    public final boolean apply(String key) {
      // With a null or empty set every name passes; otherwise only names contained in the set
      // pass.
      return this.outer.layerIdToPublished() == null || !this.outer.layerIdToPublished().nonEmpty() || this.outer.layerIdToPublished().contains(key);
    }

    public final Object apply(Object v1) {
      return BoxesRunTime.boxToBoolean(this.apply((String)v1));
    }

    public GeotrellisReaderSetAnonfunGetLayerNamesClosure2(GeotrellisReaderSet outer) {
      this.outer = outer;
    }
  }
