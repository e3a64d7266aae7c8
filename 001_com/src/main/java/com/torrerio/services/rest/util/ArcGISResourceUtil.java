/*
 * Request helpers for the ArcGIS-style REST resources. One checks a layer ID against a data
 * source's dataset list, with ArcGISDataUtil deciding whether that dataset is a vector layer.
 * Another builds the class paired with each query parameter name, and a third picks the response
 * media type from the f query parameter.
 */
package com.torrerio.services.rest.util;

import com.torrerio.services.agsrest.commontypes.ArcGISGeometryType;
import com.torrerio.services.components.commontypes.DatasetInfo;
import com.torrerio.services.components.commontypes.DatasourceInfo;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.math.NumberUtils;
import org.restlet.Request;
import org.restlet.data.Form;
import org.restlet.data.MediaType;

public class ArcGISResourceUtil {

    private static final String OBJECT_IDS_PARAM = "objectIds";
    private static final String WHERE_PARAM = "where";
    private static final String GEOMETRY_PARAM = "geometry";
    private static final String GEOMETRY_TYPE_PARAM = "geometryType";
    private static final String IN_SR_PARAM = "inSR";
    private static final String SPATIAL_REL_PARAM = "spatialRel";

    /** 判断图层是否存在 */
    public boolean isLayerResourceExist(DatasourceInfo datasourceInfo, String layerID,
            List<DatasetInfo> datasetInfos) {
        if (null == datasourceInfo) {
            return false;
        }

        // The layer ID is the dataset's position in the list; a non-numeric ID becomes -1, so both
        // "abc" and "-2" give false.
        int idNumber = NumberUtils.toInt(layerID, -1);
        if (idNumber < 0) {
            return false;
        }

        if (null == datasetInfos || datasetInfos.isEmpty()) {
            return false;
        }
        // An index past the end means there is no such layer: with three datasets, ID "3" is out
        // of range. A dataset found at the index still counts only if it has a vector type.
        if (idNumber < datasetInfos.size()) {
            DatasetInfo info = datasetInfos.get(idNumber);
            return ArcGISDataUtil.isFeatureLayer(info.type);
        }
        return false;
    }

    /**
     * Every query parameter is paired with String except geometryType, which is paired with the
     * geometry type enum.
     */
    public Map<String, Class> createArithParamClassMappings() {
        Map<String, Class> sMappings = new HashMap<String, Class>();
        sMappings.put(WHERE_PARAM, String.class);
        sMappings.put(OBJECT_IDS_PARAM, String.class);
        sMappings.put(GEOMETRY_PARAM, String.class);
        sMappings.put(GEOMETRY_TYPE_PARAM, ArcGISGeometryType.class);
        sMappings.put(IN_SR_PARAM, String.class);
        sMappings.put(SPATIAL_REL_PARAM, String.class);
        return sMappings;
    }

    /**
     * 获取 f 参数对应的 MediaType
     *
     * @return 获取 f 参数对应的 MediaType
     */
    public final MediaType getPreferedMediaType(Request req) {
        Form params = req.getResourceRef().getQueryAsForm();
        String fValue = params.getFirstValue("f");
        // A missing or blank f, and f=pjson, both give application/rjson. f=json gives JSONP when
        // a non-blank callback is present and plain JSON otherwise. Any other value gives null,
        // and all matching ignores case.
        if (StringUtils.isBlank(fValue)) {
            return new MediaType("application/rjson");
        }
        if (StringUtils.equalsIgnoreCase("json", fValue)) {
            String jsonpCallback = params.getFirstValue("callback");
            if (StringUtils.isNotBlank(jsonpCallback)) {
                return new MediaType("application/jsonp");
            } else {
                return MediaType.APPLICATION_JSON;
            }
        } else if (StringUtils.equalsIgnoreCase("pjson", fValue)) {
            return new MediaType("application/rjson");
        } else {
            return null;
        }
    }
}
