/*
 * Turns a layer sign taken from a URL into a layer name by trimming it, URL-decoding it and
 * dropping the last dot-suffix.
 */
package com.torrerio.services.rest.resources.impl;

import org.restlet.data.Reference;

class LayersResourceUtil {
    public static String getLayerName(String layerSignName) {
        if (layerSignName == null) {
            return null;
        }
        layerSignName = layerSignName.trim();
        layerSignName = Reference.decode(layerSignName);
        int index = -1;
        if (layerSignName.indexOf('.') != -1) {
            index = layerSignName.lastIndexOf('.') ;
            // A suffix that starts with a digit is kept, e.g. "Roads.json" gives "Roads", but
            // "v1.2" stays "v1.2".
            if (layerSignName.substring(index+1).matches("\\d.*")) {
                return layerSignName;
            }
            return layerSignName.substring(0,index);
        }
        return layerSignName;
    }
}
