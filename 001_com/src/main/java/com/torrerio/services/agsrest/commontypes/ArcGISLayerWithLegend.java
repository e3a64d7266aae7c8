/*
 * One layer's id, name, scale range and legend; the layer type defaults to feature layer.
 */
package com.torrerio.services.agsrest.commontypes;

public class ArcGISLayerWithLegend {
    public int layerId;
    public String layerName;
    public String layerType = "Feature Layer";
    public double minScale;
    public double maxScale;
    public Legend legend;
}
