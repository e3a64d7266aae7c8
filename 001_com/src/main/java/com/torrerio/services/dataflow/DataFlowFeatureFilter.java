/*
 * Decides, per feature, whether and how it goes out. A feature whose geometry does not intersect a
 * filter geometry is dropped, and listed property names are removed, or every property when the
 * list is just "*". Settings come from the excludeField and geometry parameters at construction
 * and can be replaced through the synchronized update, while filter reads the volatile fields
 * without locking. The GeoJSON filter geometry is kept alongside its converted common-types form
 * and a topology helper built from it. filter returns its input, null, or a new FeatureInfo.
 */
package com.torrerio.services.dataflow;

import com.alibaba.fastjson.JSON;
import com.google.common.collect.Maps;
import com.torrerio.services.components.commontypes.Feature;
import com.torrerio.services.components.commontypes.Geometry;
import com.torrerio.services.ietf.geojson.BaseObject;
import com.torrerio.services.ietf.geojson.Converter;
import com.torrerio.services.ietf.geojson.GeoJsonParser;
import com.torrerio.services.util.GeometryTopoHelper;

import java.util.Map;

import org.apache.commons.lang3.ArrayUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.builder.EqualsBuilder;

/**
 * 过滤 Feature
 */
public class DataFlowFeatureFilter {
    private static final String WILDCARD = "*";
    private static final Converter converter = new Converter();

    /**
     * Parameter keys read by the constructor: excludeField holds the property names to strip, and
     * geometry holds a GeoJSON geometry to intersect with.
     */
    static final String EXCLUDE_FIELD_KEY = "excludeField";
    static final String GEOMETRY_KEY = "geometry";

    // 线程安全的
    public volatile GeometryTopoHelper geometryTopoHelper;

    /**
     * The filter geometry in common-types form; the spatial test runs only when both this and the
     * helper are non-null.
     */
    private volatile Geometry iserverGeometry;

    /**
     * Holds the current GeoJSON geometry and excluded field names; filter reads its excludeField
     * array without taking the lock update uses.
     */
    private FeatureFilterParam filterParam = new FeatureFilterParam();

    public DataFlowFeatureFilter(Map<String, String> params) {
        if (params == null) {
            return;
        }

        String excludeField = params.get(EXCLUDE_FIELD_KEY);
        if (excludeField != null) {
            this.filterParam.excludeField = splitFields(excludeField);
        }

        // Only a parsed GeoJSON geometry is kept; any other GeoJSON type leaves the spatial filter
        // off. The helper is built from the converted geometry.
        String geometry = params.get(GEOMETRY_KEY);
        if (geometry != null) {
            BaseObject baseObject = GeoJsonParser.parse(JSON.parseObject(geometry));
            if (baseObject instanceof com.torrerio.services.ietf.geojson.Geometry) {
                this.filterParam.geometry = (com.torrerio.services.ietf.geojson.Geometry) baseObject;
                this.iserverGeometry = converter.toIserverGeometry(filterParam.geometry);
                this.geometryTopoHelper = new GeometryTopoHelper(iserverGeometry);
            }
        }
    }

    /**
     * Text starting with '[' or '{' is parsed as JSON into a string array, so ["a","b"] and a,b
     * both give {a, b}. The plain form is split on commas without trimming, so "a, b" gives "a"
     * and " b".
     */
    private String[] splitFields(String fieldStr) {
        if (StringUtils.startsWith(fieldStr, "[") || StringUtils.startsWith(fieldStr, "{")) {
            return JSON.parseObject(fieldStr, String[].class);
        }
        return fieldStr.split(",");
    }

    /**
     * 更新 Filter 相关参数
     */
    public synchronized FeatureFilterParam update(DataFlowFilterUpdateInfo filterUpdateInfo) {
        // A null update changes nothing and returns the current parameters.
        if (filterUpdateInfo == null) {
            return this.filterParam;
        }

        // An update that carries no filter parameters turns off both the spatial filter and field
        // removal.
        if (filterUpdateInfo.filterParam == null) {
            this.iserverGeometry = null;
            this.geometryTopoHelper = null;
            this.filterParam.excludeField = null;
            return this.filterParam;
        }

        // The incoming geometry is converted and compared by value with the current one, so an
        // unchanged geometry keeps its existing helper instead of rebuilding it.
        Geometry tmpIserverGeometry = converter.toIserverGeometry(filterUpdateInfo.filterParam.geometry);
        if (!new EqualsBuilder().append(this.iserverGeometry, tmpIserverGeometry).isEquals()) {
            this.filterParam.geometry = filterUpdateInfo.filterParam.geometry;
            this.iserverGeometry = tmpIserverGeometry;
            this.geometryTopoHelper = new GeometryTopoHelper(this.iserverGeometry);
        }

        // A null list in the update also differs from a non-null current list, so it replaces it
        // and turns field removal off.
        if (!new EqualsBuilder().append(this.filterParam.excludeField, filterUpdateInfo.filterParam.excludeField).isEquals()) {
            this.filterParam.excludeField = filterUpdateInfo.filterParam.excludeField;
        }

        return this.filterParam;
    }

    public FeatureFilterParam getFeatureFilterParam() {
        return filterParam;
    }

    public FeatureInfo filter(FeatureInfo featureInfoToFilter) {
        if (featureInfoToFilter == null) {
            return featureInfoToFilter;
        }

        // Each shared field is read once into a local, so an update running meanwhile cannot
        // change the values this call works with partway through.
        Geometry geometry = this.iserverGeometry;
        String[] excludeField = this.filterParam.excludeField;
        GeometryTopoHelper geoHelper = this.geometryTopoHelper;

        if (geometry == null && geoHelper == null && excludeField == null) {
            return featureInfoToFilter;
        }

        // The spatial test needs both the geometry and its helper. A feature with no common-types
        // form passes untested, and one with a null geometry is kept.
        if (geoHelper != null && geometry != null) {
            Feature feature = featureInfoToFilter.feature;
            if (feature == null) {
                feature = featureInfoToFilter.getIserverFeature();
            }
            if (feature == null) {
                return featureInfoToFilter;
            }
            // A feature whose geometry does not intersect the filter geometry is dropped by
            // returning null.
            boolean filterOut = feature.geometry != null && !geoHelper.hasIntersection(feature.geometry);
            if (filterOut) {
                return null;
            }
        }

        if (ArrayUtils.isEmpty(excludeField)) {
            return featureInfoToFilter;
        }

        boolean changed = false;
        boolean needClone = false;
        // needClone starts true when the input has no GeoJSON feature, so fields are then removed
        // from the feature obtained below without a further copy. Otherwise the first matching
        // field makes a copy, and removals go to the copy.
        if (featureInfoToFilter.geoJsonFeature == null) {
            needClone = true;
        }

        boolean filterAll = false;
        // The wildcard applies only as the sole entry: {"*"} strips all properties, while {"*",
        // "name"} treats "*" as a literal field name.
        if (excludeField.length == 1 && StringUtils.equals(WILDCARD, excludeField[0])) {
            filterAll = true;
        }

        com.torrerio.services.ietf.geojson.Feature feature = featureInfoToFilter.getGeoJsonFeature(false);
        // With no properties there is nothing to remove, so the input is returned unchanged.
        if (feature.properties == null || feature.properties.isEmpty()) {
            return featureInfoToFilter;
        }
        // Keeps geometry, id and type and gives the copy an empty properties map, so a wildcard
        // always yields a new FeatureInfo.
        if (filterAll) {
            changed = true;
            com.torrerio.services.ietf.geojson.Feature tmpFeature = new com.torrerio.services.ietf.geojson.Feature();
            tmpFeature.geometry = feature.geometry;
            tmpFeature.id = feature.id;
            tmpFeature.type = feature.type;
            tmpFeature.properties = Maps.newLinkedHashMap();
            feature = tmpFeature;
        } else {
            for (String field : excludeField) {
                if (feature.properties.containsKey(field)) {
                    if (!needClone) {
                        needClone = true;
                        com.torrerio.services.ietf.geojson.Feature tmpFeature = new com.torrerio.services.ietf.geojson.Feature();
                        tmpFeature.geometry = feature.geometry;
                        tmpFeature.id = feature.id;
                        tmpFeature.type = feature.type;
                        tmpFeature.properties = Maps.newHashMap();
                        if (feature.properties != null) {
                            tmpFeature.properties = Maps.newLinkedHashMap(feature.properties);
                        }
                        feature = tmpFeature;
                    }
                    feature.properties.remove(field);
                    changed = true;
                }
            }
        }

        // Returns a new FeatureInfo holding the edited GeoJSON feature when any field was removed.
        // For example, excludeField {"a"} on properties {a:1, b:2} yields a feature whose
        // properties are {b:2}.
        if (changed) {
            FeatureInfo newFeatureInfo = new FeatureInfo();
            newFeatureInfo.geoJsonFeature = feature;
            return newFeatureInfo;
        }

        return featureInfoToFilter;
    }

    GeometryTopoHelper getGeometryTopoHelper() {
        return geometryTopoHelper;
    }

    void setGeometryTopoHelper(GeometryTopoHelper geometryTopoHelper) {
        this.geometryTopoHelper = geometryTopoHelper;
    }

    Geometry getIserverGeometry() {
        return iserverGeometry;
    }

    void setIserverGeometry(Geometry iserverGeometry) {
        this.iserverGeometry = iserverGeometry;
    }
}
