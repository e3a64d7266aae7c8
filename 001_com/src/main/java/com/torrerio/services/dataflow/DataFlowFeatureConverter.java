/*
 * Reprojects a feature's geometry from the service's source coordinate system to a target read
 * from the prjCoordSys parameter. The constructor builds a GeometryPrjConverter only when that
 * parameter is present and not blank. Without it, convert returns features unchanged.
 */
package com.torrerio.services.dataflow;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.torrerio.services.components.commontypes.Feature;
import com.torrerio.services.components.commontypes.Geometry;
import com.torrerio.services.components.commontypes.PrjCoordSys;
import com.torrerio.services.rest.util.JsonConverter;
import com.torrerio.services.util.GeometryPrjConverter;
import com.torrerio.services.util.PrjCoordSysConversionTool;

import java.util.Map;

import org.apache.commons.lang3.StringUtils;

/**
 * 转换 Feature
 */
public class DataFlowFeatureConverter {
    public static final String targetFeaturePrjTag = "prjCoordSys";

    private GeometryPrjConverter prjConverter;

    GeometryPrjConverter getPrjConverter() {
        return prjConverter;
    }

    public DataFlowFeatureConverter(PrjCoordSys sourcePrj, Map<String, String> params) {
        if (params == null) {
            return;
        }

        String targetPrjConfig = params.get(targetFeaturePrjTag);
        if (StringUtils.isNotBlank(targetPrjConfig)) {
            JSONObject jsonObject = JSON.parseObject(targetPrjConfig);
            PrjCoordSys targetPrj = null;
            // Three parameter shapes are accepted. An object with epsgCode is read as a full
            // PrjCoordSys through JsonConverter, one with epsg is looked up by that integer code,
            // and any other object is mapped field by field by fastjson.
            if (jsonObject.containsKey("epsgCode")) {
                targetPrj = new JsonConverter().to(targetPrjConfig, PrjCoordSys.class);
            } else if (jsonObject.containsKey("epsg")) {
                targetPrj = PrjCoordSysConversionTool.getPrjCoordSys(Integer.valueOf(jsonObject.get("epsg").toString()));
            } else {
                targetPrj = JSON.parseObject(targetPrjConfig, PrjCoordSys.class);
            }

            this.prjConverter = new GeometryPrjConverter(sourcePrj, targetPrj);
        }
    }

    public FeatureInfo convert(FeatureInfo featureInfoToConvert) {
        // Returns the input as is when there is nothing to do, including when the converter
        // reports that source and target need no conversion.
        if (featureInfoToConvert == null || prjConverter == null || !prjConverter.needConvertPrj) {
            return featureInfoToConvert;
        }

        Feature srcFeature = featureInfoToConvert.feature;
        if (srcFeature == null) {
            srcFeature = featureInfoToConvert.getIserverFeature();
        }
        if (srcFeature == null) {
            return featureInfoToConvert;
        }
        Geometry newGeo = prjConverter.convert(srcFeature.geometry);
        // A null result, or the very same geometry instance, means nothing was reprojected, so the
        // original is kept rather than copied.
        if (newGeo == null || newGeo == srcFeature.geometry) {
            return featureInfoToConvert;
        }

        // The copy shares the field name and value arrays with the source feature and sets only
        // its common-types feature, not a GeoJSON form.
        FeatureInfo newFeatureInfo = new FeatureInfo();
        newFeatureInfo.feature = new Feature();
        newFeatureInfo.feature.fieldNames = srcFeature.fieldNames;
        newFeatureInfo.feature.fieldValues = srcFeature.fieldValues;
        newFeatureInfo.feature.geometry = newGeo;

        return newFeatureInfo;
    }

}
