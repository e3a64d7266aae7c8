/*
 * Walks a list of layers depth-first, handing each Layer to one visitor before descending into its
 * sub-layers, so a caller can apply a single action to every layer of every tree in the list.
 */
package com.torrerio.services.wms;

import com.torrerio.services.components.commontypes.Layer;
import com.torrerio.services.components.commontypes.LayerCollection;

import java.util.List;

/**
 * 辅助类：遍历 List<Layer> 并对每个 layer 和它的所有子 layer 执行相应操作。
 */
final class LayerListVisitorUtil {

    // 不允许实例化
    private LayerListVisitorUtil() {

    }

    public static void visitAllLayer(List<?> layers, LayerVisitor layerVisitor) {
        for (int i = 0; i < layers.size(); i++) {

            Object object = layers.get(i);
            // Entries that are not Layer instances, including nulls, are skipped without error.
            if (!(object instanceof Layer)) {
                continue;
            }
            Layer layer = (Layer) object;

            visitLayerAndSubLayers(layer, layerVisitor);
        }
    }

    private static void visitLayerAndSubLayers(Layer layer, LayerVisitor layerVisitor) {
        layerVisitor.visit(layer);

        LayerCollection layerCollection = layer.subLayers;
        // A null sub-layer collection marks a leaf and ends the recursion for that branch.
        if (layerCollection != null) {
            for (int i = 0; i < layerCollection.size(); i++) {
                visitLayerAndSubLayers(layerCollection.get(i), layerVisitor);
            }
        }
    }

    public interface LayerVisitor {
        void visit(Layer layer);
    }

}
