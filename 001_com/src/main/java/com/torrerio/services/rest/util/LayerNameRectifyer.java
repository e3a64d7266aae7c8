/*
 * Replaces every '#' with '.' in the name and caption of a layer and, recursively, of all its
 * sub-layers. Layers are changed in place, while each non-empty collection is rebuilt as a new
 * LayerCollection that holds the same layer objects in the same order.
 */
package com.torrerio.services.rest.util;

import com.torrerio.services.components.commontypes.Layer;
import com.torrerio.services.components.commontypes.LayerCollection;

/**
 * 纠正 Layer 名．
 */
public class LayerNameRectifyer {

    /**
     * A null layer gives null. Otherwise the fields are rewritten on the object passed in, so a
     * caption "a#b#c" becomes "a.b.c" and the same instance is returned.
     */
    public static Layer rectifyerLayer(Layer layer) {
        if (layer == null) {
            return null;
        }
        if (layer.name != null && layer.name.indexOf("#") != -1) {
            layer.name = layer.name.replace("#", ".");
        }
        if (layer.caption != null && layer.caption.indexOf("#") != -1) {
            layer.caption = layer.caption.replace("#", ".");
        }
        if (layer.subLayers != null) {
            layer.subLayers = rectifyerLayers(layer.subLayers);
        }
        return layer;
    }

    /**
     * A null or empty collection is returned unchanged. Any other collection is replaced by a copy
     * whose entries were each passed through rectifyerLayer, which recurses into their sub-layers.
     */
    public static LayerCollection rectifyerLayers(LayerCollection layers) {
        if (layers == null || layers.size() == 0) {
            return layers;
        }
        LayerCollection layerCollection = new LayerCollection();
        for (int i = 0; i < layers.size(); i++) {
            layerCollection.add(i, rectifyerLayer(layers.get(i)));
        }
        return layerCollection;
    }
}
