/*
 * Holds one feature in up to three forms: a GeoJSON feature object, a converted commontypes
 * feature, and a raw GeoJSON string. getIserverFeature converts the GeoJSON object on first use
 * and caches the result in feature. getGeoJsonFeature(boolean) parses the string when no object is
 * held, or returns the held object or a copy of it. The static overload also accepts a bare
 * geometry by wrapping it in a new feature.
 */
package com.torrerio.services.dataflow;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.google.common.collect.Maps;
import com.torrerio.services.ietf.geojson.BaseObject;
import com.torrerio.services.ietf.geojson.Converter;
import com.torrerio.services.ietf.geojson.Feature;
import com.torrerio.services.ietf.geojson.GeoJsonParser;
import com.torrerio.services.ietf.geojson.Geometry;

import org.apache.commons.lang3.StringUtils;

public class FeatureInfo {
    private static final Converter converter = new Converter();
    public Feature geoJsonFeature;
    public com.torrerio.services.components.commontypes.Feature feature;
    public String geoJsonStr;

    /**
     * Once feature is set it is returned as is. Otherwise geoJsonFeature is converted once. If
     * geoJsonFeature is null the result is null, even when geoJsonStr holds text.
     */
    public com.torrerio.services.components.commontypes.Feature getIserverFeature() {
        if (null == feature) {
            if (null == geoJsonFeature) {
                return null;
            }
            feature = converter.toIserverFeature(geoJsonFeature);
        }
        return feature;
    }

    public Feature getGeoJsonFeature(boolean canChange) {
        Feature geoJsonFeatureToReturn = null;
        if (null == geoJsonFeature) {
            if (StringUtils.isNotBlank(geoJsonStr)) {
                // The parsed feature is not stored in geoJsonFeature, so each call parses the
                // string again and returns a fresh object.
                JSONObject jsonObject = JSON.parseObject(geoJsonStr);
                geoJsonFeatureToReturn = getGeoJsonFeature(jsonObject);
            }
        } else if (canChange) {
            // The copy shares id, geometry and type with the held feature but gets its own
            // LinkedHashMap of properties, so callers can edit properties without touching the
            // held one.
            geoJsonFeatureToReturn = new Feature();
            geoJsonFeatureToReturn.id = geoJsonFeature.id;
            geoJsonFeatureToReturn.geometry = geoJsonFeature.geometry;
            geoJsonFeatureToReturn.type = geoJsonFeature.type;
            geoJsonFeatureToReturn.properties = Maps.newLinkedHashMap(geoJsonFeature.properties);
        } else {
            geoJsonFeatureToReturn = geoJsonFeature;
        }
        return geoJsonFeatureToReturn;
    }

    /**
     * Returns a Feature object as parsed. A Geometry is wrapped in a new Feature with only its
     * geometry assigned. Any other parsed type gives null.
     */
    public static Feature getGeoJsonFeature(JSONObject jsonObject) {
        BaseObject geoJsonObject = GeoJsonParser.parse(jsonObject);
        Feature feature = null;
        if (geoJsonObject instanceof Feature) {
            feature = (Feature) geoJsonObject;
        } else if (geoJsonObject instanceof Geometry) {
            feature = new Feature();
            feature.geometry = (Geometry) geoJsonObject;
        }
        return feature;
    }
}
