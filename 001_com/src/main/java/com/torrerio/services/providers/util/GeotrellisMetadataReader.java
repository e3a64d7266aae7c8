package com.torrerio.services.providers.util;

import geotrellis.store.AttributeStore;
import geotrellis.store.LayerId;

import scala.collection.Seq;
import scala.collection.immutable.Map;
import scala.collection.immutable.Map$;

/**
 * 读取属性存储中已发布图层的各级别（zoom），供 GeotrellisReaderSet 使用。
 */
public class GeotrellisMetadataReader {
    /**
     * Public, under this mangled name, because the anonymous closures reach the attribute store
     * through it.
     */
    public final AttributeStore com$torrerio$services$providers$util$GeotrellisMetadataReader$$attributeStore;
    private final scala.collection.Set<String> layerIdToPublished;

    public GeotrellisMetadataReader(AttributeStore attributeStore, scala.collection.Set<String> layerIdToPublished) {
        this.com$torrerio$services$providers$util$GeotrellisMetadataReader$$attributeStore = attributeStore;
        this.layerIdToPublished = layerIdToPublished;
    }

    /**
     * 未指定发布图层时，所有图层都视为已发布。
     */
    public boolean isLayerPublished(LayerId layerId) {
        // A null set and an empty set both mean every layer is published. The match is on the
        // layer name only, not the zoom.
        return layerIdToPublished == null || layerIdToPublished.isEmpty() || layerIdToPublished.contains(layerId.name());
    }

    /**
     * 图层名到其存在的级别（升序）。
     */
    public Map layerNamesToZooms() {
        // Every call lists the layer IDs from the attribute store again. Nothing is cached here.
        Seq layerIds = com$torrerio$services$providers$util$GeotrellisMetadataReader$$attributeStore.layerIds();
        Map groups = ((Seq) layerIds.filter(new GeotrellisMetadataReaderAnonfunLayerNamesToZoomsClosure(this)))
                .groupBy(new GeotrellisMetadataReaderAnonfunLayerNamesToZoomsClosure2(this));
        return (Map) groups.map(new GeotrellisMetadataReaderAnonfunLayerNamesToZoomsClosure3(this), Map$.MODULE$.canBuildFrom());
    }

    public Map layerNamesToMinZooms() {
        // mapValues gives a lazy view, so the closure runs again on each lookup. Each call to this
        // method also rereads the store.
        return layerNamesToZooms().mapValues(new GeotrellisMetadataReaderAnonfunLayerNamesToMinZoomsClosure(this));
    }

    public Map layerNamesToMaxZooms() {
        return layerNamesToZooms().mapValues(new GeotrellisMetadataReaderAnonfunLayerNamesToMaxZoomsClosure(this));
    }
}
