/*
 * Reads a GeoJSON file from disk as UTF-8 text, parses it with fastjson, and turns each entry of
 * its top-level "features" array into the platform Feature type. Each entry goes through
 * GeoJsonParser and then the shared Converter. Entries that do not parse to a GeoJSON Feature are
 * skipped, so the result can be shorter than the array. Any failure along the way surfaces as an
 * IllegalStateException.
 */
package com.torrerio.datacatalog.datastoreserver.impl;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.google.common.collect.Lists;
import com.torrerio.datacatalog.datastoreserver.GeoJsonFileParser;
import com.torrerio.services.components.commontypes.Feature;
import com.torrerio.services.ietf.geojson.BaseObject;
import com.torrerio.services.ietf.geojson.Converter;
import com.torrerio.services.ietf.geojson.GeoJsonParser;

import java.io.File;
import java.io.FileInputStream;
import java.util.List;

public class GeoJsonFileParserImpl implements GeoJsonFileParser {
    private final static String FEATURES = "features";
    private Converter converter;

    public GeoJsonFileParserImpl() {
        this.converter = new Converter();
    }

    @Override
    public List<Feature> parse(String filepath) {
        List<Feature> resultList = Lists.newArrayList();
        File file = new File(filepath);
        try (FileInputStream input = new FileInputStream(file)) {
            // The whole file is held in one array sized from file.length(), cast to int.
            byte[] data = new byte[(int) file.length()];
            input.read(data);
            String content = new String(data, "UTF-8");
            JSONObject json = JSON.parseObject(content);
            JSONArray features = json.getJSONArray(FEATURES);
            // A missing "features" key gives an empty list instead of an error.
            if (features == null) return resultList;
            for (int i = 0; i < features.size(); i++) {
                JSONObject featureJson = features.getJSONObject(i);
                BaseObject object = GeoJsonParser.parse(featureJson);
                if (object instanceof com.torrerio.services.ietf.geojson.Feature) {
                    resultList.add(this.converter.toIserverFeature((com.torrerio.services.ietf.geojson.Feature) object));
                }
            }
            return resultList;
        } catch (Exception e) {
            // Missing files, bad JSON and conversion errors all reach the caller the same way, as
            // an IllegalStateException built from the original message.
            throw new IllegalStateException(e.getMessage());
        }
    }
}
