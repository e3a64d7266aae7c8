package com.torrerio.services.ietf.geojson;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Reads a GeoJSON object from its JSON form.
 */
public class GeoJsonParser {
    private GeoJsonParser() {
    }

    /**
     * @return the Feature, FeatureCollection or Geometry the JSON object writes, or null when it
     *         is null or of no GeoJSON type
     */
    public static BaseObject parse(JSONObject json) {
        if (json == null) {
            return null;
        }
        String type = json.getString("type");
        if ("Feature".equals(type)) {
            Feature feature = new Feature();
            // The id is kept as JSON gives it, a number or a string, which toIserverFeature tells
            // apart.
            feature.id = json.get("id");
            BaseObject geometry = parse(json.getJSONObject("geometry"));
            // A geometry member that is missing, or that is a feature or collection, becomes null.
            feature.geometry = geometry instanceof Geometry ? (Geometry) geometry : null;
            JSONObject properties = json.getJSONObject("properties");
            // Without a properties member, properties stay null.
            if (properties != null) {
                Map<String, Object> map = new LinkedHashMap<String, Object>();
                map.putAll(properties);
                feature.properties = map;
            }
            return feature;
        }
        if ("FeatureCollection".equals(type)) {
            FeatureCollection collection = new FeatureCollection();
            JSONArray features = json.getJSONArray("features");
            int size = features == null ? 0 : features.size();
            collection.features = new Feature[size];
            for (int i = 0; i < size; i++) {
                BaseObject feature = parse(features.getJSONObject(i));
                // Entries that are not features stay null in place, so the array has the length of
                // the JSON array.
                collection.features[i] = feature instanceof Feature ? (Feature) feature : null;
            }
            return collection;
        }
        // The type must match an enum name exactly, case included; the coordinates stay as the
        // parsed JSON value.
        for (Geometry.Type geometryType : Geometry.Type.values()) {
            if (geometryType.name().equals(type)) {
                return new Geometry(geometryType, json.get("coordinates"));
            }
        }
        return null;
    }
}
