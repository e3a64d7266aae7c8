/*
 * Appends each layer name it receives to a Java list supplied at construction, so the caller's
 * list collects the names as a Scala collection is walked.
 */
package com.torrerio.services.providers.util;

import java.util.List;

import scala.Serializable;
import scala.runtime.AbstractFunction1;
import scala.runtime.BoxesRunTime;

/**
 * Adds each layer name to the result list
 *
 */
  public final class GeotrellisReaderSetAnonfunGetLayerNamesClosure3 extends AbstractFunction1 implements Serializable {
    public static final long serialVersionUID = 0L;
    private final List layerNames;

    public final boolean apply(String layerName) {
      // Returns the result of List.add, which the untyped apply boxes to a Boolean.
      return this.layerNames.add(layerName);
    }

    public final Object apply(Object v1) {
      return BoxesRunTime.boxToBoolean(this.apply((String)v1));
    }

    public GeotrellisReaderSetAnonfunGetLayerNamesClosure3(GeotrellisReaderSet outer, List layerNames) {
      this.layerNames = layerNames;
    }
  }
