/*
 * Turns objects into JSON text, writing layers and SuperMap layer settings by hand and handing
 * every other value to JsonEncoder. encode is the entry point: it sends layer collections to
 * encodeLayerCollection, single layers to encodeLayer, and anything else to the generic encoder.
 * encodeLayer writes a layer's own fields and calls encodeLayerSetting. That method hand-writes
 * SuperMapLayerSetting through encodeSuperMapLayerSetting and passes other settings back to
 * encode, while themes go through encodeTheme, which also returns to encode. No state is kept
 * between calls.
 */
package com.torrerio.services.iserver2.commontypes;

public final class Encoder {
    private static final String QUOTE_COMMA = "\",";

    /**
     * 这是一个工具类，不能有public构造函数。
     */
    private Encoder() {
    }

    /**
     * Escapes quotes, backslashes and control characters for a JSON string; null stays null.
     */
    public static String escapeJson(String s) {
        // Null gives null and an empty string gives an empty string; each character is handled on
        // its own.
        if (s == null) {
            return null;
        }
        StringBuilder sb = new StringBuilder(s.length());
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            // For example, a"b becomes a\"b, and a single backslash becomes two.
            if (c == '"' || c == '\\') {
                sb.append('\\').append(c);
            } else if (c < 0x20) {
                sb.append(String.format("\\u%04x", (int) c));
            } else {
                sb.append(c);
            }
        }
        return sb.toString();
    }

    /**
     * @param value      待编码对象。这里添加了一个编码过程的特殊处理。
     */
    public static String encode(Object value) {
        JsonEncoder jsonEncoder = new JsonEncoder();
        String encodeRes = null;
        // A null value returns null, not the text "null".
        if (value != null) {

            // LayerCollection must be tested before Layer. A collection is itself a Layer, so
            // testing Layer first would send it to encodeLayer and drop its subLayers.
            if (value instanceof LayerCollection) {
                encodeRes = encodeLayerCollection(value);
            } else if (value instanceof Layer) {
                encodeRes = encodeLayer((Layer) value);
            } else {
                encodeRes = jsonEncoder.write(value);
            }
        }
        return encodeRes;
    }

    /**
     * @param value
     * @return 编码结果
     */
    private static String encodeLayerCollection(Object value) {
        String encodeRes = null;
        if (value instanceof LayerCollection) {
            LayerCollection layerCollection = (LayerCollection) value;

            int size = layerCollection.getCount();

            StringBuffer layerCollectionStr = new StringBuffer();
            // Children are encoded first, recursing into nested collections, and joined with
            // commas. No comma follows the last child, and an empty collection leaves this buffer
            // empty.
            for (int i = 0; i < size; i++) {
                Layer subLayer = layerCollection.get(i);
                if (subLayer instanceof LayerCollection) {
                    LayerCollection subLayerCollection = (LayerCollection) subLayer;
                    String subLayerStr = encodeLayerCollection(subLayerCollection);
                    layerCollectionStr.append(subLayerStr);
                } else {
                    String subLayerStr = encodeLayer(subLayer);
                    layerCollectionStr.append(subLayerStr);
                }
                if (i != size - 1) {
                    layerCollectionStr.append(",");
                }
            }
            // 先按普通图层编码集合自身的属性
            String layerColletionJsonStr = encodeLayer(layerCollection);
            // 去掉最后一个}
            layerColletionJsonStr = layerColletionJsonStr.substring(0, layerColletionJsonStr.length() - 1);
            // 加入子图层
            layerColletionJsonStr = layerColletionJsonStr + ",\"subLayers\":[";// 加子图层属性
            // This relies on encodeLayer ending non-null output with a closing brace. That brace
            // has been cut off and the subLayers array opened, so "]}" closes both the array and
            // the object. Two plain children give {own fields,"subLayers":[{...},{...}]}, and no
            // children end with "subLayers":[]}.
            layerCollectionStr.append("]}");
            layerColletionJsonStr += layerCollectionStr.toString();

            encodeRes = layerColletionJsonStr;
        }
        return encodeRes;
    }

    /**
     * @param layer 图层
     * @return 编码结果
     */
    private static String encodeLayer(Layer layer) {
        StringBuffer stringBuffer = new StringBuffer();
        // A null layer gives an empty string rather than null.
        if (layer != null) {
            // Field order is fixed, and every field but the final maxScale writes its own trailing
            // comma. A new field placed before maxScale needs that comma too.
            stringBuffer.append("{");
            // Strings are escaped and written between quotes, so a quote or backslash in a
            // caption, name, description or filter stays valid JSON.
            if (layer.caption != null) {
                stringBuffer.append("\"caption\":\"");
                stringBuffer.append(escapeJson(layer.caption));
                stringBuffer.append("\",");
            } else {
                stringBuffer.append("\"caption\":null,");
            }

            if (layer.name != null) {
                stringBuffer.append("\"name\":\"");
                stringBuffer.append(escapeJson(layer.name));
                stringBuffer.append("\",");
            } else {
                stringBuffer.append("\"name\":null,");
            }

            // Numbers and booleans are appended in StringBuffer's default text form, without
            // quotes.
            stringBuffer.append("\"isSymbolScalable\":");
            stringBuffer.append(layer.isSymbolScalable);
            stringBuffer.append(",");

            stringBuffer.append("\"symbolScale\":");
            stringBuffer.append(layer.symbolScale);
            stringBuffer.append(",");

            stringBuffer.append("\"minScale\":");
            stringBuffer.append(layer.minScale);
            stringBuffer.append(",");

            stringBuffer.append("\"minVisibleGeometrySize\":");
            stringBuffer.append(layer.minVisibleGeometrySize);
            stringBuffer.append(",");

            stringBuffer.append("\"opaqueRate\":");
            stringBuffer.append(layer.opaqueRate);
            stringBuffer.append(",");

            stringBuffer.append("\"queryable\":");
            stringBuffer.append(layer.queryable);
            stringBuffer.append(",");

            stringBuffer.append("\"visible\":");
            stringBuffer.append(layer.visible);
            stringBuffer.append(",");

            // Unlike caption, name and displayFilter, a null description is left out entirely
            // instead of being written as null.
            if (layer.description != null) {
                stringBuffer.append("\"description\":\"");
                stringBuffer.append(escapeJson(layer.description));
                stringBuffer.append("\",");
            }

            // The setting's JSON is nested as an object, not as a quoted string.
            if (layer.getLayerSetting() != null) {
                stringBuffer.append("\"layerSetting\":");
                stringBuffer.append(encodeLayerSetting(layer.getLayerSetting()));
                stringBuffer.append(",");
            } else {
                stringBuffer.append("\"layerSetting\":null,");
            }

            if (layer.displayFilter != null) {
                stringBuffer.append("\"displayFilter\":\"");
                stringBuffer.append(escapeJson(layer.displayFilter));
                stringBuffer.append("\",");
            } else {
                stringBuffer.append("\"displayFilter\":null,");
            }

            // maxScale comes last with no trailing comma, which keeps the object valid.
            stringBuffer.append("\"maxScale\":");
            stringBuffer.append(layer.maxScale);

            stringBuffer.append("}");
        }

        return stringBuffer.toString();
    }

    /**
     * @param layerSetting 图层编码
     * @return 编码结果
     */
    private static String encodeLayerSetting(LayerSetting layerSetting) {
        StringBuffer stringBuffer = new StringBuffer();
        if (layerSetting != null) {
            // SuperMapLayerSetting is written by hand; WMS, WFS and any other setting go through
            // encode to the generic JsonEncoder. A null setting yields an empty string.
            if (layerSetting instanceof SuperMapLayerSetting) {
                stringBuffer.append(encodeSuperMapLayerSetting((SuperMapLayerSetting) layerSetting));
            } else if (layerSetting instanceof WmsLayerSetting) {
                WmsLayerSetting wmsLayerSetting = (WmsLayerSetting) layerSetting;
                stringBuffer.append(encode(wmsLayerSetting));
            } else if (layerSetting instanceof WfsLayerSetting) {
                WfsLayerSetting wfsLayerSetting = (WfsLayerSetting) layerSetting;
                stringBuffer.append(encode(wfsLayerSetting));
            } else {
                // 使用Json三方包编码
                stringBuffer.append(encode(layerSetting));
            }
        }
        return stringBuffer.toString();
    }

    /**
     * @param superMapLayerSeting
     * @return 编码结果
     */
    private static String encodeSuperMapLayerSetting(SuperMapLayerSetting superMapLayerSeting) {
        StringBuffer stringBuffer = new StringBuffer();
        if (superMapLayerSeting != null) {
            stringBuffer.append("{");

            stringBuffer.append("\"brightness\":");
            stringBuffer.append(superMapLayerSeting.brightness);
            stringBuffer.append(",");

            stringBuffer.append("\"contrast\":");
            stringBuffer.append(superMapLayerSeting.contrast);
            stringBuffer.append(",");

            if (superMapLayerSeting.datasetInfo != null) {
                stringBuffer.append("\"datasetInfo\":");
                stringBuffer.append(encode(superMapLayerSeting.datasetInfo));
                stringBuffer.append(",");
            }

            if (superMapLayerSeting.joinItems != null) {
                stringBuffer.append("\"joinItems\":");
                stringBuffer.append(encode(superMapLayerSeting.joinItems));
                stringBuffer.append(",");
            }

            // layerSettingType is read without a null check, so it must be set before encoding.
            // Its value() number is written.
            stringBuffer.append("\"layerSettingType\":");
            stringBuffer.append(superMapLayerSeting.layerSettingType.value());
            stringBuffer.append(",");

            if (superMapLayerSeting.style != null) {
                stringBuffer.append("\"style\":");
                stringBuffer.append(encode(superMapLayerSeting.style));
                stringBuffer.append(",");
            }

            // The theme is nested through encodeTheme, which chooses the path by the theme's
            // class.
            Theme theme = superMapLayerSeting.getTheme();
            if (theme != null) {
                stringBuffer.append("\"theme\":");
                stringBuffer.append(encodeTheme(theme));
                stringBuffer.append(",");
            }

            if (superMapLayerSeting.superMapLayerType != null) {
                stringBuffer.append("\"superMapLayerType\":");
                stringBuffer.append(superMapLayerSeting.superMapLayerType.value());
                stringBuffer.append(",");
            }

            // opaqueRate closes the object without a trailing comma, so each optional field above
            // writes its own comma.
            stringBuffer.append("\"opaqueRate\":");
            stringBuffer.append(superMapLayerSeting.opaqueRate);

            stringBuffer.append("}");
        }
        return stringBuffer.toString();
    }

    /**
     * @param theme
     * @return 编码结果
     */
    private static String encodeTheme(Object theme) {
        StringBuffer stringBuffer = new StringBuffer();
        if (theme != null) {
            // Each listed theme subclass is encoded through encode. A null theme, or a class not
            // listed, returns the empty buffer as an empty string.
            if (theme instanceof ThemeUnique) {
                return encode((ThemeUnique) theme);
            } else if (theme instanceof ThemeLabel) {
                return encode((ThemeLabel) theme);
            } else if (theme instanceof ThemeRange) {
                return encode((ThemeRange) theme);
            } else if (theme instanceof ThemeGraph) {
                return encode((ThemeGraph) theme);
            } else if (theme instanceof ThemeDotDensity) {
                return encode((ThemeDotDensity) theme);
            } else if (theme instanceof ThemeGraduatedSymbol) {
                return encode((ThemeGraduatedSymbol) theme);
            } else if (theme instanceof ThemeGridRange) {
                return encode((ThemeGridRange) theme);
            }
        }
        return stringBuffer.toString();
    }

}
