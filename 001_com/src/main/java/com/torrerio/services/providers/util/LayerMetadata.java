package com.torrerio.services.providers.util;

import geotrellis.layer.TileLayerMetadata;

import java.io.Serializable;

/**
 * 图层的瓦片元数据及其时间序列（Scala case class；伴生对象为 LayerMetadata$）。
 */
public class LayerMetadata<K> implements Serializable {
    private static final long serialVersionUID = 1L;

    private final TileLayerMetadata<K> rasterMetaData;
    private final long[] times;

    public LayerMetadata(TileLayerMetadata<K> rasterMetaData, long[] times) {
        this.rasterMetaData = rasterMetaData;
        // The array is kept as given and times() hands back the same array, so a caller changing
        // it changes this metadata.
        this.times = times;
    }

    public TileLayerMetadata<K> rasterMetaData() {
        return rasterMetaData;
    }

    public long[] times() {
        return times;
    }
}
