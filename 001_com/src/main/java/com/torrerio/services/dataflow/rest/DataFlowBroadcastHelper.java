/*
 * Turns a broadcast request body into GeoJSON features. A body starting with "[" is read as a JSON
 * array, with one feature per element; any other body is read as a single JSON object. Each object
 * goes through parse.
 */
package com.torrerio.services.dataflow.rest;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.torrerio.services.dataflow.FeatureInfo;
import com.torrerio.services.ietf.geojson.Feature;

import org.apache.commons.lang3.StringUtils;

public class DataFlowBroadcastHelper {

    /**
     * For "[{...},{...}]" the result has length 2, and a slot is null wherever parse returns null.
     * Malformed JSON raises a fastjson runtime exception, which the caller maps to a bad-request
     * reply.
     */
    public static Feature[] decodeParams(String requestBody) {
        Feature[] features = null;
        if (StringUtils.startsWith(requestBody, "[")) {
            JSONArray jsonArray = JSON.parseArray(requestBody);
            int size = jsonArray.size();
            features = new Feature[size];
            for (int i = 0; i < size; i++) {
                features[i] = parse(jsonArray.getJSONObject(i), null);
            }
        } else {
            features = new Feature[1];
            features[0] = parse(JSON.parseObject(requestBody), requestBody);
        }
        return features;
    }

    /**
     * Returns the feature built from jsonObject, or null when jsonObject is null or FeatureInfo
     * cannot convert it.
     */
    public static Feature parse(JSONObject jsonObject, String geoJson) {
        if (jsonObject == null) {
            return null;
        }
        Feature feature = FeatureInfo.getGeoJsonFeature(jsonObject);
        if (feature == null) {
            return null;
        }
        FeatureInfo feaInfo = new FeatureInfo();
        feaInfo.geoJsonFeature = FeatureInfo.getGeoJsonFeature(jsonObject);
        if (StringUtils.isBlank(geoJson)) {
            feaInfo.geoJsonStr = jsonObject.toJSONString();
        } else {
            feaInfo.geoJsonStr = geoJson;
        }
        return feature;
    }
}
