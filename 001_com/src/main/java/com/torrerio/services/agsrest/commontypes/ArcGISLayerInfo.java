/*
 * Layer summary built from a Layer and an id, which turns the stored scales into their
 * reciprocals.
 */
package com.torrerio.services.agsrest.commontypes;

import com.torrerio.services.components.commontypes.ArcGISLayer;
import com.torrerio.services.components.commontypes.Layer;
import com.torrerio.services.components.commontypes.UGCMapLayer;

public class ArcGISLayerInfo {
    public int id;

    public String name;

    /**
     * A value of -1 marks no parent, and neither constructor changes it.
     */
    public int parentLayerId = -1;

    public boolean defaultVisibility;

    public int[] subLayerIds;

    public double minScale;

    public double maxScale;

    public ArcGISLayerInfo() {
        // do nothings
    }

    public ArcGISLayerInfo(Layer layer, int id) {
        this.id = id;
        this.name = layer.name;
        this.defaultVisibility = layer.visible;

        if (layer instanceof UGCMapLayer) {
            UGCMapLayer webLayer = (UGCMapLayer) layer;
            // Each stored scale is inverted, so 0.0001 becomes 10000. A stored 0 gives an infinite
            // reciprocal, which is reported as 0, and other layer types leave both scales at 0.
            this.maxScale = Double.isInfinite(1.0 / webLayer.maxScale) ? 0 : 1.0 / webLayer.maxScale;
            this.minScale = Double.isInfinite(1.0 / webLayer.minScale) ? 0 : 1.0 / webLayer.minScale;
        }

        if (layer instanceof ArcGISLayer) {
            ArcGISLayer arcGISLayer = (ArcGISLayer)layer;
            this.maxScale = Double.isInfinite(1.0 / arcGISLayer.maxScale) ? 0 : 1.0 / arcGISLayer.maxScale;
            this.minScale = Double.isInfinite(1.0 / arcGISLayer.minScale) ? 0 : 1.0 / arcGISLayer.minScale;
        }
    }
}
