/*
 * Decodes an MTSPPath from JSON in two passes. First the generic converter fills every property
 * except center and nodesVisited. Then those two are set by hand, because each may hold either
 * integer node ids or Point2D objects, and the shape of the JSON value decides which type is
 * stored.
 */
package com.torrerio.services.rest.util;

import com.torrerio.services.components.commontypes.MTSPPath;
import com.torrerio.services.components.commontypes.Point2D;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * MTSPPath 对象解码实现
 *
 */
public class MTSPPathJsonDecoderResolver implements JsonDecoderResolver {

    private final static String centerKey = "center";
    private final static String nodesVisitedKey = "nodesVisited";

    JsonConverter converter = new JsonConverter();

    @Override
    public boolean canDecoder(Class clz) {
        if (MTSPPath.class.isAssignableFrom(clz)) {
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
        if (json != null && MTSPPath.class.isAssignableFrom(cl)) {

            JSONObject jsonobj = new JSONObject(json);
            MTSPPath path = null;

            // Both polymorphic keys are excluded so that the generic decoder does not map them;
            // the code below fills them.
            Set<String> ignoreProperties = new HashSet<>();
            ignoreProperties
                    .addAll(Arrays.asList(new String[]{nodesVisitedKey, centerKey}));

            path = converter.commonObjectDecoder(json,
                    MTSPPath.class, ignoreProperties, setting);
            // A missing or JSON-null center leaves whatever commonObjectDecoder set. An integer
            // such as 7 is stored as a node id, a JSON object is decoded into a Point2D, and any
            // other value throws IllegalArgumentException.
            if (jsonobj.has(centerKey)) {
                Object obj = jsonobj.get(centerKey);
                if (!JSONObject.NULL.equals(obj)) {
                    if (obj instanceof Integer) {
                        path.center = (Integer) obj;
                    } else if (obj instanceof JSONObject) {
                        path.center = converter.to(obj.toString(), Point2D.class);
                    } else {
                        throw new IllegalArgumentException(
                                "field center's value is not valid ");
                    }
                }
            }

            if (jsonobj.has(nodesVisitedKey)) {
                Object obj = jsonobj.get(nodesVisitedKey);
                if (!JSONObject.NULL.equals(obj)) {
                    if (obj instanceof JSONArray) {
                        JSONArray array = (JSONArray) obj;
                        // An empty array sets nodesVisited to null rather than to an empty array.
                        if (array.length() == 0) {
                            path.nodesVisited = null;
                        } else {
                            // Only the first element is inspected. So [3, 5, 8] is passed to
                            // toArray with Integer.class, and an array starting with an object is
                            // passed with Point2D.class, whatever the later elements hold.
                            Object o = array.get(0);
                            if (o instanceof Integer) {
                                path.nodesVisited = (Object[]) converter.toArray(array,
                                        Integer.class);
                            } else if (o instanceof JSONObject) {
                                path.nodesVisited = (Object[]) converter.toArray(array,
                                        Point2D.class);
                            } else {
                                throw new IllegalArgumentException(
                                        "field center's value is not valid ");
                            }
                        }
                    } else {
                        throw new IllegalArgumentException(
                                "field nodesVisited's value is not valid ");
                    }
                }
            }

            return path;
        } else {
            // Returns null when json is null or cl is not an MTSPPath type.
            return null;
        }

    }

}
