package com.torrerio.services.providers.util;

import geotrellis.layer.TileLayerMetadata;

/**
 * 图层的瓦片元数据及其时间序列（Scala case class；伴生对象为 GeotrellisLayerMetadata$），即 LayerMetadata。
 */
public class GeotrellisLayerMetadata<K> extends LayerMetadata<K> {
    private static final long serialVersionUID = 1L;

    public GeotrellisLayerMetadata(TileLayerMetadata<K> rasterMetaData, long[] times) {
        // Adds nothing to LayerMetadata. Both arguments are passed on unchanged.
        super(rasterMetaData, times);
    }
}
