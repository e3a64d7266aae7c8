/*
 * Caches the layout cell resolution of one layer id on the outer reader set, and serves as a
 * per-layer callback over layer ids. The layer is skipped unless it passes the published-name
 * filter and also exists in the attribute store. Its tile layer metadata is read only after both
 * checks pass, so a missing layer never reaches the metadata decode.
 */
package com.torrerio.services.providers.util;

import geotrellis.layer.SpatialKey$;
import geotrellis.layer.TileLayerMetadata;
import geotrellis.layer.TileLayerMetadata$;
import geotrellis.store.LayerId;
import geotrellis.util.package$;

import scala.Predef;
import scala.Predef$;
import scala.Serializable;
import scala.runtime.AbstractFunction1;
import scala.runtime.BoxedUnit;
import scala.runtime.BoxesRunTime;

/**
 * Caches the resolution of each published, existing layer
 *
 */
  public final class GeotrellisReaderSetAnonfunCacheLayerIDWithResolutionClosure extends AbstractFunction1 implements Serializable {
    public static final long serialVersionUID = 0L;
    private final GeotrellisReaderSet outer;

    public final void apply(LayerId layerId) {
      // A null or empty published set lets every name through; otherwise the layer's name must be
      // in the set.
      boolean containsLayerId = this.outer.layerIdToPublished() == null || this.outer.layerIdToPublished().size() <= 0 || this.outer.layerIdToPublished().contains(layerId.name());
      if(containsLayerId) {
        containsLayerId = this.outer.attributeStore().layerExists(layerId);
      }

      if(containsLayerId) {
        TileLayerMetadata metadata = (TileLayerMetadata)this.outer.attributeStore().readMetadata(layerId, TileLayerMetadata$.MODULE$.tileLayerMetadataDecoder(package$.MODULE$.identityComponent(), SpatialKey$.MODULE$.codecForSpatialKey()));
        // A map with the new entry is assigned back to the outer field; a repeated layer id
        // overwrites its earlier resolution.
        this.outer.layerIDWithResolution_$eq(this.outer.layerIDWithResolution().$plus(Predef.ArrowAssoc$.MODULE$.$minus$greater$extension(Predef$.MODULE$.ArrowAssoc(layerId), BoxesRunTime.boxToDouble(TileLayerMetadata$.MODULE$.toLayoutDefinition(metadata).cellSize().resolution()))));
      }

    }

    public final Object apply(Object v1) {
      this.apply((LayerId)v1);
      return BoxedUnit.UNIT;
    }

    public GeotrellisReaderSetAnonfunCacheLayerIDWithResolutionClosure(GeotrellisReaderSet outer) {
      this.outer = outer;
    }
  }
