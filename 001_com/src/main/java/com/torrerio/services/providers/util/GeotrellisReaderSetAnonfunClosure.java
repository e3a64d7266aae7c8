/*
 * Extracts the column index of a spatial key, as a one-argument Scala function that can be passed
 * to collection methods.
 */
package com.torrerio.services.providers.util;

import geotrellis.layer.SpatialKey;

import scala.Serializable;
import scala.runtime.AbstractFunction1;
import scala.runtime.BoxesRunTime;

/**
 * Gives the column of a spatial key
 *
 */
  public final class GeotrellisReaderSetAnonfunClosure extends AbstractFunction1 implements Serializable {
    public static final long serialVersionUID = 0L;

    public final int apply(SpatialKey spatialKey) {
      return spatialKey.col();
    }

    /**
     * Untyped entry point: casts the argument to SpatialKey and boxes the column to an Integer.
     */
    public final Object apply(Object v1) {
      return BoxesRunTime.boxToInteger(this.apply((SpatialKey)v1));
    }

    public GeotrellisReaderSetAnonfunClosure(GeotrellisReaderSet outer) {
    }
  }
