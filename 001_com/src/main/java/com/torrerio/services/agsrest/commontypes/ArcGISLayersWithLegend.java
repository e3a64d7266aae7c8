/*
 * Array wrapper that holds one legend entry for each layer.
 */
package com.torrerio.services.agsrest.commontypes;

/**
 * 获取所有图层的图例
 */
public class ArcGISLayersWithLegend {
    public ArcGISLayerWithLegend[] layers;
}
