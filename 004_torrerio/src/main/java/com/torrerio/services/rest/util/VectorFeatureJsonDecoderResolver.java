/*
 * Decodes a VectorFeature, or the subclass named by cl, from JSON. It walks the object's keys and
 * assigns each one through JsonField to the public field of the same name. Only the id, geometry,
 * searchValues and attributes keys are converted. Geometry is routed to one of four geometry
 * classes by its coordinateType and whether it has a textStyle, and JsonConverter does the nested
 * decoding. Reflection failures are logged and the feature built so far is returned, while JSON
 * parse errors propagate to the caller.
 */
package com.torrerio.services.rest.util;

import com.alibaba.fastjson.JSON;
import com.torrerio.services.components.commontypes.CoordinateType;
import com.torrerio.services.components.commontypes.MapGeometry;
import com.torrerio.services.components.commontypes.MapGeometryText;
import com.torrerio.services.components.commontypes.PixelGeometry;
import com.torrerio.services.components.commontypes.PixelGeometryText;
import com.torrerio.services.components.commontypes.VectorFeature;
import com.torrerio.services.util.LogUtil;
import com.torrerio.services.util.ResourceManager;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;
import org.slf4j.cal10n.LocLogger;

/**
 * 实现向量要素 VectorFeature 对象的 json 转化
 *
 */
public class VectorFeatureJsonDecoderResolver implements JsonDecoderResolver {
    private JsonConverter converter = new JsonConverter();
    private static final ResourceManager resourceManager = new ResourceManager(
            "com.torrerio.services.commons");
    private static final LocLogger logger = LogUtil.getLocLogger(
            JavaBeanJsonUtils.class, resourceManager);

    @Override
    public boolean canDecoder(Class clz) {
        // A null class is rejected with IllegalArgumentException instead of being answered false.
        if ((Class<?>) clz == null) {
            throw new IllegalArgumentException();
        }
        if (VectorFeature.class.isAssignableFrom((Class<?>) clz)) {
            return true;
        }
        return false;
    }

    @Override
    public Object toObject(String json, Class cl) throws JSONException {
        return toObject(json, cl, null);
    }


    @Override
    public Object toObject(String json, Class cl, DecoderSetting setting)
            throws JSONException {
        Object value = null;
        VectorFeature result = null;
        try {
            // cl must have an accessible no-argument constructor. If instantiation throws
            // InstantiationException or IllegalAccessException, the warning is logged and null is
            // returned.
            result = (VectorFeature) cl.newInstance();
            JSONObject jobj = new JSONObject(json);
            Iterator<String> fields = jobj.keys();
            JsonField field;
            while (fields.hasNext()) {
                String key = fields.next();
                try {
                    // getField finds only public fields, inherited ones included, so a key with no
                    // matching public field is skipped before any conversion.
                    Field field3 = cl.getField(key);
                    field = new JsonField(field3, result);
                } catch (NoSuchFieldException e) {
                    continue;
                }
                value = null;
                // A key with a matching field but no case below is left at the field's default
                // value.
                switch (key) {
                    case "id":
                    // A JSON-null id is written as 0.
                    int id = 0;
                    if (!jobj.isNull("id")) {
                        id = jobj.getInt("id");
                    }
                    field.setInt(result, id);
                    break;
                    case "geometry":
                    value = new Object();
                    if (!jobj.isNull("geometry")) {
                        JSONObject geometryJobj = jobj.getJSONObject("geometry");
                        // The presence of the textStyle key, even with a null value, selects the
                        // text variant of the geometry class.
                        boolean isTextStyle = geometryJobj.has("textStyle");
                        CoordinateType coordinateType = CoordinateType.Pixel;
                        // Without a coordinateType key, the type stays Pixel. A string value must
                        // match a CoordinateType constant name exactly, or Enum.valueOf throws
                        // IllegalArgumentException. A JSON null is overwritten with Pixel in the
                        // geometry JSON before it is decoded.
                        if (geometryJobj.has("coordinateType")) {
                            if (!geometryJobj.isNull("coordinateType")) {
                                coordinateType = Enum.valueOf(
                                        CoordinateType.class,
                                        geometryJobj.getString("coordinateType"));
                            } else {
                                geometryJobj.put("coordinateType",
                                        CoordinateType.Pixel);
                            }
                        }
                        // Map coordinates, or a cl assignable to MapGeometry, select the Map
                        // classes. For example, {"coordinateType":"Map","textStyle":{}} decodes as
                        // MapGeometryText, and a geometry with neither key decodes as
                        // PixelGeometry.
                        if (MapGeometry.class
                                .isAssignableFrom(cl)
                                || coordinateType
                                .equals(CoordinateType.Map)) {
                            if (isTextStyle) {
                                value = converter.commonObjectDecoder(
                                        geometryJobj.toString(),
                                        MapGeometryText.class, setting);
                            } else {
                                value = converter.commonObjectDecoder(
                                        geometryJobj.toString(),
                                        MapGeometry.class, setting);
                            }
                        } else {
                            if (isTextStyle) {
                                value = converter.commonObjectDecoder(
                                        geometryJobj.toString(),
                                        PixelGeometryText.class, setting);
                            } else {
                                value = converter.commonObjectDecoder(
                                        geometryJobj.toString(),
                                        PixelGeometry.class, setting);
                            }
                        }
                    }
                    field.set(result, value);
                    break;
                    case "searchValues":
                    // A JSON-null searchValues is stored as an empty string.
                    String searchValues = "";
                    if (!jobj.isNull("searchValues")) {
                        searchValues = jobj.getString("searchValues");
                    }
                    field.set(result, searchValues);
                    break;
                    case "attributes":
                    // Attributes are re-parsed with fastjson from the org.json text and copied key
                    // by key into a HashMap, so nested values arrive as fastjson objects. A null
                    // or empty attributes object yields an empty map.
                    Map attributes = new HashMap();
                    if (!jobj.isNull("attributes")) {
                        com.alibaba.fastjson.JSONObject attributeStr = JSON.parseObject(jobj.get("attributes").toString());

                        if (attributeStr.size() > 0) {
                            Set<String> strArray = attributeStr.keySet();
                            for (String str : strArray) {
                                attributes.put(str, attributeStr.get(str));
                            }

                        }
                    }
                    field.set(result, attributes);
                    break;
                    default:
                }
            }
        } catch (IllegalAccessException e1) {
            // An IllegalAccessException during an assignment ends the key loop, so later keys stay
            // unassigned, and the partly filled feature is returned.
            logger.warn(e1.getMessage(), e1);

        } catch (InstantiationException e) {
            logger.warn(resourceManager.getMessage(
                    "JsonConverter.commonObjectDecoder.InstantiationException",
                    cl.getName()), e);
        } catch (InvocationTargetException e) {
            logger.warn(resourceManager.getMessage(
                    "JsonConverter.commonObjectDecoder.InvocationTargetException",
                    e.getMessage()), e);
        }
        return result;
    }
}
