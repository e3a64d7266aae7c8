/*
 * Decodes JSON text into layer collections, layers, themes and label matrix cells, choosing a
 * concrete class from the "type" field (and "ugcLayerType" for UGC layers) and then handing the
 * text to JsonConverter.commonObjectDecoder. toObject is the entry point and routes by the
 * requested class to one private decoder per family. The collection decoder passes each element
 * back to JsonConverter.toObject as a Layer. A DecoderSetting whose reference holds an earlier
 * object steers decoding toward that object; with elementRemain set, the reference collection's
 * order and size are kept. The only shared state is static: the message source and field-name
 * constants.
 */
package com.torrerio.services.util;

import com.torrerio.services.components.commontypes.ArcGISLayer;
import com.torrerio.services.components.commontypes.Color;
import com.torrerio.services.components.commontypes.GeoTrellisImageLayer;
import com.torrerio.services.components.commontypes.LabelImageCell;
import com.torrerio.services.components.commontypes.LabelMatrixCell;
import com.torrerio.services.components.commontypes.LabelMatrixCellType;
import com.torrerio.services.components.commontypes.LabelSymbolCell;
import com.torrerio.services.components.commontypes.LabelThemeCell;
import com.torrerio.services.components.commontypes.Layer;
import com.torrerio.services.components.commontypes.Layer3D;
import com.torrerio.services.components.commontypes.LayerCollection;
import com.torrerio.services.components.commontypes.LayerType;
import com.torrerio.services.components.commontypes.Theme;
import com.torrerio.services.components.commontypes.ThemeCustom;
import com.torrerio.services.components.commontypes.ThemeDotDensity;
import com.torrerio.services.components.commontypes.ThemeGraduatedSymbol;
import com.torrerio.services.components.commontypes.ThemeGraph;
import com.torrerio.services.components.commontypes.ThemeGridRange;
import com.torrerio.services.components.commontypes.ThemeGridUnique;
import com.torrerio.services.components.commontypes.ThemeLabel;
import com.torrerio.services.components.commontypes.ThemeRange;
import com.torrerio.services.components.commontypes.ThemeType;
import com.torrerio.services.components.commontypes.ThemeUnique;
import com.torrerio.services.components.commontypes.UGCGridLayer;
import com.torrerio.services.components.commontypes.UGCImageLayer;
import com.torrerio.services.components.commontypes.UGCLayerType;
import com.torrerio.services.components.commontypes.UGCMapLayer;
import com.torrerio.services.components.commontypes.UGCThemeLayer;
import com.torrerio.services.components.commontypes.UGCVectorLayer;
import com.torrerio.services.components.commontypes.WFSLayer;
import com.torrerio.services.components.commontypes.WMSLayer;
import com.torrerio.services.rest.util.DecoderSetting;
import com.torrerio.services.rest.util.JsonConverter;
import com.torrerio.services.rest.util.JsonDecoderResolver;

import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LayerCollectionDecoderResolver implements JsonDecoderResolver {
    /**
     * JSON key used to match layer elements to the layers of a reference collection, both in
     * decodeLayerCollection and getJsonObjectByName.
     */
    public static final String ELEMENT_SIGN_FIELDNAME = "name";
    /**
     * Supplies the localized messages for the IllegalArgumentExceptions thrown while decoding.
     */
    private static ResourceManager resourceManager = new ResourceManager(
            "com.torrerio.services.providers.util.commonsUtilsUgc");
    /**
     * The literal text "null", treated as an absent value wherever it appears as a JSON string or
     * a type value.
     */
    private static final String NULL_TEXT = "null";

    private static final String TYPE_FIELDNAME = "type";
    private static final String NAME_FIELDNAME = "name";
    private static final String MEMORY_DATA_FIELDNAME = "memoryData";

    @Override
    public boolean canDecoder(Class clsType) {
        if (clsType == null) {
            return false;
        }
        if (Object.class.equals(clsType)) {
            return false;
        }
        if (LayerCollection.class.isAssignableFrom(clsType)) {
            return true;
        }
        // These three Layer subclasses are refused when requested directly, even though
        // decodeLayer can still produce a GeoTrellisImageLayer when asked for Layer.
        if (Layer.class.isAssignableFrom(clsType) && !Layer3D.class.isAssignableFrom(clsType)
                && !ArcGISLayer.class.isAssignableFrom(clsType) && !GeoTrellisImageLayer.class.isAssignableFrom(clsType)) {
            return true;
        }
        if (Theme.class.isAssignableFrom(clsType)) {
            return true;
        }
        if (LabelMatrixCell.class.isAssignableFrom(clsType)) {
            return true;
        }
        return false;
    }

    @Override
    public Object toObject(String jsonString, Class clsType) throws JSONException {
        // Same as the three-argument form with no setting, so no reference object and no element
        // keeping.
        return toObject(jsonString, clsType, null);
    }

    @Override
    public Object toObject(String jsonString, Class clsType, DecoderSetting decoderSetting)
            throws JSONException {
        JsonConverter jsonConverter = new JsonConverter();
        // A null string or the JSON text "null" yields null before any parsing.
        if (jsonString == null || jsonString.equals(NULL_TEXT)) {
            return null;
        }

        // elementRemain asks to keep the elements of a reference, so it is rejected when no
        // reference is given.
        if (null != decoderSetting && decoderSetting.reference == null &&
                decoderSetting.elementRemain) {
            throw new IllegalArgumentException();
        }

        Object preObj = decoderSetting == null ? null : decoderSetting.reference;
        // With a reference, its runtime class wins over clsType for everything but collections;
        // for example, asking for Layer with a WMSLayer reference decodes straight into WMSLayer
        // without reading the "type" field.
        if (preObj != null && !clsType.equals(LayerCollection.class)) {
            return jsonConverter.commonObjectDecoder(jsonString, preObj.getClass(), decoderSetting);
        }

        // Dispatch on the requested class; a class that fits none of the branches yields null.
        if (clsType.equals(LayerCollection.class)) {
            return decodeLayerCollection(jsonString, decoderSetting);
        } else if (Layer.class.isAssignableFrom(clsType)) {
            return decodeLayer(jsonString, decoderSetting);
        } else if (Theme.class.isAssignableFrom(clsType)) {
            return decodeTheme(jsonString, decoderSetting);
        } else if (LabelMatrixCell.class.isAssignableFrom(clsType)) {
            return decodeLabelMatrixCell(jsonString, decoderSetting);
        }

        return null;
    }

    /**
     * Builds a new collection from the "layers" array; the reference collection, if any, is only
     * read, and its layers are copied or used as decoding references.
     */
    private LayerCollection decodeLayerCollection(String layersJson, DecoderSetting decoderSetting)
            throws JSONException {
        Object preObj = decoderSetting == null ? null : decoderSetting.reference;
        LayerCollection preLayerCollection = null;
        if (LayerCollection.class.isInstance(preObj)) {
            preLayerCollection = (LayerCollection) preObj;
        }
        LayerCollection layerCollection = new LayerCollection();
        JSONObject jsonObject = new JSONObject(layersJson);
        // A missing "layers" key (as the encoder produces for an empty collection) yields an empty
        // collection.
        if (!jsonObject.has("layers")) {
            return layerCollection;
        }
        JsonConverter jsonConverter = new JsonConverter();
        // The value is re-serialized and parsed as an array, so a "layers" value that is not an
        // array raises JSONException.
        String layersStr = jsonObject.get("layers").toString();
        JSONArray jsonArray = new JSONArray(layersStr);

        // Element-keeping mode walks the reference collection rather than the JSON: each reference
        // layer is matched by name, unnamed or unmatched layers are copied, and JSON elements
        // whose names are not in the reference are dropped. Example: reference [A, B] and JSON
        // [{name:B}, {name:C}] give [copy of A, B decoded over reference B].
        if ((decoderSetting == null ? false : decoderSetting.elementRemain)
                && preLayerCollection != null) {
            int n = 0;
            //串形化与反序列化时地图图层的个数必须不变
            n = preLayerCollection.size();
            for (int i = 0; i < n; i++) {
                Layer layer = preLayerCollection.get(i);
                String name = layer.name;
                if (name == null) {
                    layerCollection.add(layer.copy());
                    continue;
                }
                JSONObject jsonObj = getJsonObjectByName(name, jsonArray);
                if (jsonObj == null) {
                    layerCollection.add(layer.copy());
                } else {
                    String layerJson = jsonObj.toString();
                    if (!layerJson.equals(NULL_TEXT)) {
                        DecoderSetting ds = new DecoderSetting();
                        ds.reference = layer;
                        // The field settings of the outer call are passed on so they also govern
                        // each layer decoded against its reference.
                        ds.fieldSettingMap = decoderSetting.fieldSettingMap;
                        Layer decodedLayer = (Layer) jsonConverter
                                .toObject(layerJson, Layer.class, ds);
                        layerCollection.add(decodedLayer);
                    }
                }
            }
            return layerCollection;
        }
        // Otherwise every JSON element is decoded in order; JSON nulls are skipped and any
        // non-object element stops decoding with IllegalArgumentException.
        for (int i = 0; i < jsonArray.length(); i++) {
            Object obj = jsonArray.get(i);
            if (obj == null || obj.equals(JSONObject.NULL)) {
                continue;
            }

            if (!(obj instanceof JSONObject)) {
                throw new IllegalArgumentException(
                        resourceManager.getMessage("LayerCollectionDecoderResolver.toObject.jsonObj.illegal"));
            }
            JSONObject jObj = (JSONObject) obj;
            Layer layer = null;
            Layer tempLayer = null;

            if (preLayerCollection != null) {
                // With a reference but without element keeping, each element must carry a name;
                // org.json's getString throws JSONException when the key is absent.
                String name = jObj.getString(ELEMENT_SIGN_FIELDNAME);
                if (name == null) {
                    throw new IllegalArgumentException("json field name is necessary ");
                }
                tempLayer = preLayerCollection.get(name);
                // A name not found in the reference decodes as a fresh layer; a found one is used
                // as the reference, so its class decides the result.
                if (tempLayer == null) {
                    layer = jsonConverter.toObject(jObj.toString(), Layer.class);
                } else {
                    DecoderSetting ds = new DecoderSetting();
                    ds.reference = tempLayer;
                    // decoderSetting cannot be null here, since preLayerCollection was taken from
                    // its reference.
                    ds.fieldSettingMap = decoderSetting.fieldSettingMap;
                    layer = (Layer) jsonConverter.toObject(jObj.toString(), Layer.class, ds);
                }
            } else {
                layer = jsonConverter.toObject(jObj.toString(), Layer.class);
            }
            layerCollection.add(layer);
        }
        return layerCollection;
    }

    /**
     * Resolves the concrete layer class from "type" and, for UGC layers, "ugcLayerType", then
     * decodes the text into it with the given setting.
     */
    private Layer decodeLayer(String layerJson, DecoderSetting decoderSetting)
            throws JSONException {
        JsonConverter jsonConverter = new JsonConverter();
        //设置对于colorDictionary字段的默认映射类型
        //在映射UGCGridLayer类时，这个字段要恢复成Map<Double,Color>
        JsonConverter.FieldInfo fieldInfo = new JsonConverter.FieldInfo();
        fieldInfo.type = Map.class;
        fieldInfo.elementTypes = new Class[]{Double.class, Color.class};
        jsonConverter.addTypeRestrict(UGCGridLayer.class, "colorDictionary", fieldInfo);

        // A missing, empty or "null" type, or one the converter cannot map to a LayerType, all end
        // in the same IllegalArgumentException.
        JSONObject jsonObject = new JSONObject(layerJson);
        if (!jsonObject.has(TYPE_FIELDNAME)) {
            throw new IllegalArgumentException(
                    resourceManager.getMessage("LayerCollectionDecoderResolver.toObject.layerType.null"));
        }
        String layerTypeText = jsonObject.getString(TYPE_FIELDNAME);
        if (StringUtils.isEmpty(layerTypeText) ||
                layerTypeText.equals(NULL_TEXT)) {
            throw new IllegalArgumentException(
                    resourceManager.getMessage("LayerCollectionDecoderResolver.toObject.layerType.null"));
        }
        LayerType layerType = jsonConverter.toObject(layerTypeText, LayerType.class);
        if (layerType == null) {
            throw new IllegalArgumentException(
                    resourceManager.getMessage("LayerCollectionDecoderResolver.toObject.layerType.null"));
        }
        // WMS and WFS decode from the re-serialized parsed object; the other branches decode the
        // original text.
        if (layerType.equals(LayerType.WMS)) {
            return jsonConverter.commonObjectDecoder(jsonObject.toString(), WMSLayer.class,
                    decoderSetting);
        } else if (layerType.equals(LayerType.WFS)) {
            return jsonConverter.commonObjectDecoder(jsonObject.toString(), WFSLayer.class,
                    decoderSetting);
        } else if (layerType.equals(LayerType.CUSTOM)) {
            // CUSTOM layers are decoded as UGCMapLayer, and type is then set back to CUSTOM so the
            // result keeps that value whatever the decoding filled in.
            UGCMapLayer customLayer = jsonConverter.commonObjectDecoder(layerJson, UGCMapLayer.class,
                    decoderSetting);
            customLayer.type = LayerType.CUSTOM;
            return customLayer;
        } else if (layerType.equals(LayerType.UGC)) {
            // ugcLayerType picks one of four UGC subclasses; when the key is missing or the value
            // matches none of them, the layer falls back to plain UGCMapLayer.
            if (jsonObject.has("ugcLayerType")) {
                String ugcLayerTypeText = jsonObject.getString("ugcLayerType");
                UGCLayerType ugcLayerType = jsonConverter.toObject(ugcLayerTypeText, UGCLayerType.class);
                if (ugcLayerType.equals(UGCLayerType.IMAGE)) {
                    return jsonConverter.commonObjectDecoder(layerJson, UGCImageLayer.class, decoderSetting);
                } else if (ugcLayerType.equals(UGCLayerType.GRID)) {
                    return jsonConverter.commonObjectDecoder(layerJson, UGCGridLayer.class,
                            decoderSetting);
                } else if (ugcLayerType.equals(UGCLayerType.VECTOR)) {
                    return jsonConverter.commonObjectDecoder(layerJson, UGCVectorLayer.class, decoderSetting);
                } else if (ugcLayerType.equals(UGCLayerType.THEME)) {
                    return jsonConverter.commonObjectDecoder(layerJson, UGCThemeLayer.class, decoderSetting);
                }
            }
            return jsonConverter.commonObjectDecoder(layerJson, UGCMapLayer.class, decoderSetting);
        } else if (layerType.equals(LayerType.GEOTRELLISIMAGELAYER)) {
            // This branch decodes without the setting, so any reference or field settings are not
            // applied.
            return jsonConverter.toObject(layerJson, GeoTrellisImageLayer.class);
        } else {
            // Any other layer type yields null.
            return null;
        }
    }

    /**
     * Maps the "type" field to one theme class and decodes into it; the converter is first told
     * that memoryData in eight of the nine theme classes (all but ThemeCustom) is a Map of String
     * to String.
     */
    private Theme decodeTheme(String themeJson, DecoderSetting decoderSetting) throws JSONException {
        JsonConverter jsonConverter = new JsonConverter();
        //设置对于memoryData字段的默认映射类型
        JsonConverter.FieldInfo fieldInfo = new JsonConverter.FieldInfo();
        fieldInfo.type = Map.class;
        fieldInfo.elementTypes = new Class[]{String.class, String.class};
        jsonConverter.addTypeRestrict(ThemeDotDensity.class, MEMORY_DATA_FIELDNAME, fieldInfo);
        jsonConverter.addTypeRestrict(ThemeGraduatedSymbol.class, MEMORY_DATA_FIELDNAME, fieldInfo);
        jsonConverter.addTypeRestrict(ThemeGraph.class, MEMORY_DATA_FIELDNAME, fieldInfo);
        jsonConverter.addTypeRestrict(ThemeLabel.class, MEMORY_DATA_FIELDNAME, fieldInfo);
        jsonConverter.addTypeRestrict(ThemeRange.class, MEMORY_DATA_FIELDNAME, fieldInfo);
        jsonConverter.addTypeRestrict(ThemeUnique.class, MEMORY_DATA_FIELDNAME, fieldInfo);
        jsonConverter.addTypeRestrict(ThemeGridUnique.class, MEMORY_DATA_FIELDNAME, fieldInfo);
        jsonConverter.addTypeRestrict(ThemeGridRange.class, MEMORY_DATA_FIELDNAME, fieldInfo);

        JSONObject jsonObject = new JSONObject(themeJson);
        // A missing type raises IllegalArgumentException; the text is then converted by
        // ThemeType.valueOf, and a value that matches no branch below yields null.
        if (!jsonObject.has(TYPE_FIELDNAME)) {
            throw new IllegalArgumentException(
                    resourceManager.getMessage("LayerCollectionDecoderResolver.toObject.themeType.null"));
        }
        ThemeType themeType = ThemeType.valueOf(jsonObject.getString(TYPE_FIELDNAME));
        if (ThemeType.DOTDENSITY.equals(themeType)) {
            return jsonConverter.commonObjectDecoder(themeJson, ThemeDotDensity.class, decoderSetting);
        } else if (ThemeType.GRADUATEDSYMBOL.equals(themeType)) {
            return jsonConverter
                    .commonObjectDecoder(themeJson, ThemeGraduatedSymbol.class, decoderSetting);
        } else if (ThemeType.GRAPH.equals(themeType)) {
            return jsonConverter.commonObjectDecoder(themeJson, ThemeGraph.class, decoderSetting);
        } else if (ThemeType.LABEL.equals(themeType)) {
            // Label themes are decoded in two passes: the general decode, then matrixCells decoded
            // separately as a two-dimensional LabelMatrixCell array that replaces whatever the
            // first pass set.
            ThemeLabel themeLabel = jsonConverter
                    .commonObjectDecoder(themeJson, ThemeLabel.class, decoderSetting);
            JSONObject tempJObj = new JSONObject(themeJson);
            if (tempJObj.has("matrixCells")) {
                themeLabel.matrixCells = jsonConverter
                        .toObject(tempJObj.get("matrixCells").toString(), LabelMatrixCell[][].class);
            }
            return themeLabel;
        } else if (ThemeType.RANGE.equals(themeType)) {
            return jsonConverter.commonObjectDecoder(themeJson, ThemeRange.class, decoderSetting);
        } else if (ThemeType.UNIQUE.equals(themeType)) {
            return jsonConverter.commonObjectDecoder(themeJson, ThemeUnique.class, decoderSetting);
        } else if (ThemeType.GRIDUNIQUE.equals(themeType)) {
            return jsonConverter.commonObjectDecoder(themeJson, ThemeGridUnique.class,
                    decoderSetting);
        } else if (ThemeType.GRIDRANGE.equals(themeType)) {
            return jsonConverter.commonObjectDecoder(themeJson, ThemeGridRange.class, decoderSetting);
        } else if (ThemeType.CUSTOM.equals(themeType)) {
            return jsonConverter.commonObjectDecoder(themeJson, ThemeCustom.class, decoderSetting);
        }
        return null;
    }

    /**
     * Picks the cell class from "type", compared case-insensitively with the string forms of
     * IMAGE, SYMBOL and THEME; for example "image" and "IMAGE" both give LabelImageCell, and any
     * other value gives null.
     */
    private LabelMatrixCell decodeLabelMatrixCell(String cellJson, DecoderSetting decoderSetting)
            throws JSONException {
        JsonConverter jsonConverter = new JsonConverter();

        //确定真实类型
        String type = "type";
        JSONObject jsonObject = new JSONObject(cellJson);
        if (!jsonObject.has(type)) {
            throw new IllegalArgumentException(
                    resourceManager.getMessage("LayerCollectionDecoderResolver.toObject.LabelMatrixCellType.null"));
        }
        String typeStr = jsonObject.getString(type);

        if (LabelMatrixCellType.IMAGE.toString().equalsIgnoreCase(typeStr)) {
            return jsonConverter.commonObjectDecoder(cellJson, LabelImageCell.class, decoderSetting);
        } else if (LabelMatrixCellType.SYMBOL.toString().equalsIgnoreCase(typeStr)) {
            return jsonConverter.commonObjectDecoder(cellJson, LabelSymbolCell.class, decoderSetting);
        } else if (LabelMatrixCellType.THEME.toString().equalsIgnoreCase(typeStr)) {
            return jsonConverter.commonObjectDecoder(cellJson, LabelThemeCell.class, decoderSetting);
        }
        return null;
    }

    /**
     * Linear scan that returns the first JSON object whose "name" equals the given name, so with
     * duplicate names the earliest one wins. Non-object entries and objects without a name are
     * skipped, and a JSONException during the scan ends it with null.
     */
    public static JSONObject getJsonObjectByName(String name, JSONArray arr) {
        try {
            Object obj = null;
            JSONObject jsonObj = null;
            int n = arr.length();
            for (int i = 0; i < n; i++) {
                obj = arr.get(i);
                if (obj instanceof JSONObject) {
                    jsonObj = (JSONObject) obj;
                } else {
                    continue;
                }
                if (jsonObj.has(ELEMENT_SIGN_FIELDNAME)) {
                    String objName = jsonObj.getString(ELEMENT_SIGN_FIELDNAME);
                    if (objName == null) {
                        continue;
                    }
                    if (objName.equals(name)) {
                        return jsonObj;
                    }
                }
            }
        } catch (JSONException e) {
            return null;
        }
        return null;
    }
}
