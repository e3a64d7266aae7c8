/*
 * Maps a LayerId to its name, for example to group or key layers by name.
 */
package com.torrerio.services.providers.util;

import geotrellis.store.LayerId;

import scala.Serializable;
import scala.runtime.AbstractFunction1;

public final class MetadataReader$$anonfun$layerNamesToZooms$2 extends AbstractFunction1<LayerId, String>
  implements Serializable  {
  public static final long serialVersionUID = 0L;
  
  
  @Override
  public final String apply(LayerId l) {
    return l.name();
  }
  
  public MetadataReader$$anonfun$layerNamesToZooms$2(MetadataReader $outer) {}
}
