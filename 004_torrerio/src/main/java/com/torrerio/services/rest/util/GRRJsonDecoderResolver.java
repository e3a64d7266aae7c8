/*
 * Decodes JSON into a GeoRelationResult whose source and result fields can hold either integers or
 * Feature objects. The shared JsonConverter fills the ordinary fields while skipping those two
 * keys; each is then inspected by hand and decoded according to the JSON type it actually holds.
 */
package com.torrerio.services.rest.util;

import com.torrerio.services.components.commontypes.Feature;
import com.torrerio.services.components.commontypes.GeoRelationResult;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GRRJsonDecoderResolver implements JsonDecoderResolver {

    private static final String SOURCE_KEY = "source";
    private static final String RESULT_KEY = "result";
    JsonConverter converter = new JsonConverter();

    @Override
    public boolean canDecoder(Class clz) {
        if (GeoRelationResult.class.isAssignableFrom(clz)) {
            return true;
        }
        return false;
    }

    @Override
    public Object toObject(String jsonStr, Class clz) throws JSONException {
        return this.toObject(jsonStr, clz, null);
    }

    @Override
    public Object toObject(String jsonStr, Class clz, DecoderSetting decoderSetting) throws JSONException {
        // Returns null for a null string or for a class outside GeoRelationResult instead of
        // throwing; malformed JSON still throws from the JSONObject constructor.
        if (jsonStr == null || ! GeoRelationResult.class.isAssignableFrom(clz)) {
            return null;
        }
        JSONObject json = new JSONObject(jsonStr);
        Set<String> ignoreFileds = new HashSet<String>();
        ignoreFileds.addAll(Arrays.asList(RESULT_KEY, SOURCE_KEY));
        // result and source are ignored here because their JSON shape varies and is resolved
        // below.
        GeoRelationResult object = converter.commonObjectDecoder(jsonStr, GeoRelationResult.class, ignoreFileds, decoderSetting);
        if (json.has(SOURCE_KEY)) {
            Object sourceJsonValue = json.get(SOURCE_KEY);
            // An explicit JSON null leaves source unassigned; an integer is stored as is, an
            // object is decoded as a Feature, and any other value, such as a string, throws
            // IllegalArgumentException.
            if (!JSONObject.NULL.equals(sourceJsonValue)) {
                if (sourceJsonValue instanceof Integer) {
                    object.source = (Integer) sourceJsonValue;
                } else if (sourceJsonValue instanceof JSONObject) {
                    object.source = converter.to(sourceJsonValue.toString(), Feature.class);
                } else {
                    throw new IllegalArgumentException("field source's value is not valid ");
                }
            }
        }
        if (json.has(RESULT_KEY)) {
            Object resultJsonValue = json.get(RESULT_KEY);
            if (!JSONObject.NULL.equals(resultJsonValue)) {
                if (!(resultJsonValue instanceof JSONArray)) {
                    throw new IllegalArgumentException("field result's value is not valid ");
                }
                JSONArray resultJsonArray = (JSONArray) resultJsonValue;
                // An empty array sets result to null rather than to an empty array.
                if (resultJsonArray.length() == 0) {
                    object.result = null;
                } else {
                    Object result = resultJsonArray.get(0);
                    // The first element alone picks the element type for the whole array: [3, 7]
                    // becomes Integer objects and [{...}, {...}] becomes Features.
                    if (result instanceof Integer) {
                        object.result = (Object[]) converter.toArray(resultJsonArray, Integer.class);
                    } else if (result instanceof JSONObject) {
                        object.result = (Object[]) converter.toArray(resultJsonArray, Feature.class);
                    } else {
                        throw new IllegalArgumentException("field source's value is not valid ");
                    }
                }
            }
        }
        return object;
    }
}
