/*
 * Turns a layer id into its name, typed as a Scala function from LayerId to String so that it can
 * map a collection of ids to names.
 */
package com.torrerio.services.providers.util;

import geotrellis.store.LayerId;

import scala.Serializable;
import scala.runtime.AbstractFunction1;

/**
 * Gives the name of a layer id
 *
 */
  public final class GeotrellisReaderSetAnonfunGetLayerNamesClosure extends AbstractFunction1<LayerId, String> implements Serializable {
    public static final long serialVersionUID = 0L;

    @Override
    public final String apply(LayerId layerId) {
      return layerId.name();
    }

    public GeotrellisReaderSetAnonfunGetLayerNamesClosure(GeotrellisReaderSet outer) {
    }
  }
