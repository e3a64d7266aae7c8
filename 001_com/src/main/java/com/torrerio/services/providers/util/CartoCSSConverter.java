package com.torrerio.services.providers.util;

import com.torrerio.services.components.commontypes.CartoCSS;
import com.torrerio.services.components.commontypes.CartoCSS.CartoCSSStyleKeySet;
import com.torrerio.services.components.commontypes.CartoCSSLayer;
import com.torrerio.services.components.commontypes.Color;
import com.torrerio.services.components.commontypes.DatasetType;
import com.torrerio.services.components.commontypes.Layer;
import com.torrerio.services.components.commontypes.Style;
import com.torrerio.services.components.commontypes.UGCVectorLayer;
import com.torrerio.services.components.commontypes.VectorStyle;

import java.util.List;

/**
 * Writes the styles of a map's vector layers as a CartoCSS style sheet: one block per layer
 * (#layerName{...}) with the marker, line and polygon properties of the layer's style. Sizes in
 * millimetres become pixels at the given dpi.
 */
public final class CartoCSSConverter {
    private static final double MM_PER_INCH = 25.4;

    private CartoCSSConverter() {
    }

    /**
     * @param layers the layers, with their sublayers, to write
     * @param dpi the resolution the pixel sizes are computed at
     * @param map the engine map the layers belong to
     */
    public static VectorStyle toCartoCSS(List<Layer> layers, double dpi, com.torrerio.mapping.Map map) {
        CartoCSS cartoCSS = new CartoCSS();
        for (Layer layer : layers) {
            addLayer(cartoCSS, layer, dpi);
        }
        return cartoCSS;
    }

    /**
     * Null entries, at any depth, are skipped. A layer's own block is added before those of its
     * sublayers.
     */
    private static void addLayer(CartoCSS cartoCSS, Layer layer, double dpi) {
        if (layer == null) {
            return;
        }
        // Only vector layers with a style produce a block. Other layers still have their sublayers
        // walked.
        if (layer instanceof UGCVectorLayer && ((UGCVectorLayer) layer).style != null) {
            cartoCSS.addInnerStyle(toLayerStyle((UGCVectorLayer) layer, dpi));
        }
        if (layer.subLayers != null) {
            for (int i = 0; i < layer.subLayers.size(); i++) {
                addLayer(cartoCSS, layer.subLayers.get(i), dpi);
            }
        }
    }

    private static CartoCSSLayer toLayerStyle(UGCVectorLayer layer, double dpi) {
        CartoCSSLayer layerStyle = new CartoCSSLayer(layer.name);
        Style style = layer.style;
        // With no dataset info the type is null, and the layer gets the line properties.
        DatasetType type = layer.datasetInfo == null ? null : layer.datasetInfo.type;
        if (DatasetType.POINT.equals(type)) {
            double size = toPixels(style.markerSize, dpi);
            layerStyle.addStyle(CartoCSSStyleKeySet.MARKER_WIDTH, String.valueOf(size));
            layerStyle.addStyle(CartoCSSStyleKeySet.MARKER_HEIGHT, String.valueOf(size));
            // Points take their fill from the line colour, not from fillForeColor.
            layerStyle.addStyle(CartoCSSStyleKeySet.MARKER_FILL, toColor(style.lineColor));
        } else {
            if (DatasetType.REGION.equals(type)) {
                layerStyle.addStyle(CartoCSSStyleKeySet.POLYGON_FILL, toColor(style.fillForeColor));
                // The fill opaque rate is a percentage, and CartoCSS wants 0 to 1: 50 becomes 0.5.
                layerStyle.addStyle(CartoCSSStyleKeySet.POLYGON_OPACITY, String.valueOf(style.fillOpaqueRate / 100.0));
            }
            layerStyle.addStyle(CartoCSSStyleKeySet.LINE_COLOR, toColor(style.lineColor));
            layerStyle.addStyle(CartoCSSStyleKeySet.LINE_WIDTH, String.valueOf(toPixels(style.lineWidth, dpi)));
        }
        return layerStyle;
    }

    /**
     * At 96 dpi a 1 mm line is 96 / 25.4, about 3.78 pixels.
     */
    private static double toPixels(double millimetres, double dpi) {
        return millimetres * dpi / MM_PER_INCH;
    }

    private static String toColor(Color color) {
        if (color == null) {
            return "transparent";
        }
        // Alpha is dropped: red 255, green 128, blue 0 gives "#ff8000". Components are printed as
        // at least two hex digits, so they are expected to be 0 to 255.
        return String.format("#%02x%02x%02x", color.red, color.green, color.blue);
    }
}
