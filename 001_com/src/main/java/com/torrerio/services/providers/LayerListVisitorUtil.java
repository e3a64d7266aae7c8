/*
 * Walks a list of service layers depth-first and calls the visitor on each layer before its
 * sublayers. List items that are not Layer objects are skipped; sublayers are reached only through
 * visited layers.
 */
package com.torrerio.services.providers;

import com.torrerio.services.components.commontypes.LayerCollection;

import java.util.List;

/**
 * <p>
 * Layer 列表的使用工具类，<br/>
 * 提供相关工具方法。
 * </p>
 */
class LayerListVisitorUtil {

    /**
     * Callback receiving each layer in visiting order: parent first, then children in collection
     * order.
     */
    public static interface LayerVisitor {
        public void visit(com.torrerio.services.components.commontypes.Layer servicesLayer);
    }

    public static void visitAllLayer(List<?> servicesLayerList, LayerVisitor visitor) {
        for (int i = 0; i < servicesLayerList.size(); i++) {
            Object servicesLayerObject = servicesLayerList.get(i);
            // Non-Layer items are ignored rather than rejected, so a mixed list is accepted.
            if (!(servicesLayerObject instanceof com.torrerio.services.components.commontypes.Layer)) {
                continue;
            }

            com.torrerio.services.components.commontypes.Layer servicesLayer =
                    (com.torrerio.services.components.commontypes.Layer) servicesLayerObject;

            visitLayerRecursively(servicesLayer, visitor);
        }
    }

    private static void visitLayerRecursively(com.torrerio.services.components.commontypes.Layer servicesLayer,
                                              LayerVisitor visitor) {
        visitor.visit(servicesLayer);
        LayerCollection subLayerCollection = servicesLayer.subLayers;
        // A null sublayer collection marks a leaf; an empty one simply ends the loop.
        if (subLayerCollection != null) {
            for (int i = 0; i < subLayerCollection.size(); i++) {
                com.torrerio.services.components.commontypes.Layer subServicesLayer = subLayerCollection.get(i);
                visitLayerRecursively(subServicesLayer, visitor);
            }
        }
    }
}
