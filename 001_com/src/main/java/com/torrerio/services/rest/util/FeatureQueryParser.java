/*
 * Runs an ArcGIS REST-style feature query against the Data component, with parameters read from a
 * case-insensitive map. query picks one of three paths: attribute-only, spatial-only, or both. In
 * the combined path, the spatial result is filtered down to features the attribute query also
 * returned. The request geometry is first parsed and projected into the datasource's coordinate
 * system, and an unrecognized spatialRel becomes an HTTP 400 with a localized message.
 */
package com.torrerio.services.rest.util;

import com.torrerio.services.agsrest.commontypes.ArcGISGeometryType;
import com.torrerio.services.agsrest.util.ArcGISCommontypesConversion;
import com.torrerio.services.agsrest.util.ArcGISUtils;
import com.torrerio.services.components.Data;
import com.torrerio.services.components.DataException;
import com.torrerio.services.components.commontypes.DatasourceInfo;
import com.torrerio.services.components.commontypes.Feature;
import com.torrerio.services.components.commontypes.Geometry;
import com.torrerio.services.components.commontypes.PrjCoordSys;
import com.torrerio.services.components.commontypes.QueryParameter;
import com.torrerio.services.components.commontypes.SpatialQueryMode;
import com.torrerio.services.rest.HttpException;
import com.torrerio.services.rest.resource.AGSResource;
import com.torrerio.services.util.CoordinateConversionTool;
import com.torrerio.services.util.ResourceManager;
import com.torrerio.services.util.TypedResourceManager;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.collections.map.CaseInsensitiveMap;
import org.apache.commons.lang3.ArrayUtils;
import org.apache.commons.lang3.StringUtils;
import org.json.JSONException;
import org.restlet.data.Status;

public class FeatureQueryParser {

    private static final String WHERE_PARAM = "where";
    private static final String OBJECT_IDS_PARAM = "objectIds";
    private static final String GEOMETRY_PARAM = "geometry";
    private static final String GEOMETRY_TYPE_PARAM = "geometryType";
    private static final String IN_SR_PARAM = "inSR";
    private static final String SPATIAL_REL_PARAM = "spatialRel";
    private static final String OUT_FIELDS_PARAM = "outFields";
    private static final String ORDER_BY_FIELDS_PARAM = "orderByFields";

    /**
     * Looks up localized AGSResource messages for error responses.
     */
    private ResourceManager resourceManager = new TypedResourceManager(AGSResource.class);
    private Data dataComponent;
    private String datasetName;
    /**
     * Keys are matched ignoring case, so "WHERE" and "where" both hit WHERE_PARAM. Values are read
     * as String except geometryType.
     */
    private CaseInsensitiveMap params;
    private DatasourceInfo datasourceInfo;

    public FeatureQueryParser(Data dataComponent, DatasourceInfo datasourceInfo, String datasetName,
            CaseInsensitiveMap params) {
        this.dataComponent = dataComponent;
        this.datasetName = datasetName;
        this.params = params;
        this.datasourceInfo = datasourceInfo;
    }

    public List<Feature> query() throws JSONException, DataException {
        String where = (String) params.get(WHERE_PARAM);
        // A null or whitespace-only where becomes the empty string, which also counts as no
        // attribute filter below.
        if (StringUtils.isBlank(where)) {
            where = "";
        }
        String[] fields = getOutFields();
        String objectIds = (String) params.get(OBJECT_IDS_PARAM);

        // Geometry is always parsed and projected, even when only an attribute query follows.
        Geometry geometry = getGeometryFromRequest(params, datasourceInfo.prjCoordSys);
        // An attribute query is needed when either where or objectIds is non-blank. The
        // spatial-only branch is reached only when both are blank, so it never has to handle
        // objectIds.
        boolean isNotNullAttrQueryParam = StringUtils.isNotBlank(where) || StringUtils.isNotBlank(objectIds);
        boolean isNotNullGeoQueryParam = geometry != null;
        if (isNotNullAttrQueryParam && isNotNullGeoQueryParam) {
            SpatialQueryMode spatialQueryMode = getSpatialQueryMode((String) params.get(SPATIAL_REL_PARAM));
            // In the combined case, where is applied on both sides, but objectIds and
            // orderByFields only on the attribute side; the result keeps the spatial query's
            // order.
            List<Feature> geoIntersectFeatures = dataComponent.getFeature(datasourceInfo.name, datasetName,
                    geometry, spatialQueryMode, where, fields);
            List<Feature> attrLimitedFeatures = queryFeatures(datasetName, where, fields, params);
            return intersectFeatures(geoIntersectFeatures, attrLimitedFeatures);
        } else if (isNotNullGeoQueryParam) {
            SpatialQueryMode spatialQueryMode = getSpatialQueryMode((String) params.get(SPATIAL_REL_PARAM));
            return dataComponent.getFeature(datasourceInfo.name, datasetName, geometry, spatialQueryMode, where,
                    fields);
        }
        // With neither geometry nor attribute filter, this still runs an attribute query with an
        // empty filter.
        return queryFeatures(datasetName, where, fields, params);
    }

    private String[] getOutFields() {
        String[] fields = null;
        String outFields = (String) params.get(OUT_FIELDS_PARAM);
        // An absent value and "*" both give null. Otherwise "NAME,POP" gives [NAME, POP], with no
        // trimming, so a space after a comma stays in the name.
        if (StringUtils.isNotBlank(outFields)) {
            if (StringUtils.equals(outFields, "*")) {
                return null;
            }
            fields = outFields.split(",");
        }
        return fields;
    }

    private List<Feature> queryFeatures(String datasetName, String where, String[] fields, CaseInsensitiveMap params)
            throws DataException {
        QueryParameter parameter = new QueryParameter();
        parameter.name = datasetName;

        String objectIDs = (String) params.get(OBJECT_IDS_PARAM);
        if (StringUtils.isNotBlank(objectIDs)) {
            // Comma-separated ids such as "3,7,9" are turned into an int array by ArcGISUtils.
            String[] validOidStrs = objectIDs.split(",");
            parameter.ids = ArcGISUtils.stringArrayToIntArray(validOidStrs);
        }

        parameter.attributeFilter = where;
        // 防止修改源数据
        parameter.fields = ArrayUtils.clone(fields);

        String orderBy = (String) params.get(ORDER_BY_FIELDS_PARAM);
        if (StringUtils.isNotBlank(orderBy)) {
            parameter.orderBy = orderBy;
        }
        // A fixed 10000 is passed along with the query parameter.
        return dataComponent.getFeature(datasourceInfo.name, parameter, 10000);
    }

    private SpatialQueryMode getSpatialQueryMode(String spatialRel) {
        // Any value the conversion maps to null is rejected with HTTP 400, naming the Query
        // operation and the spatialRel parameter.
        SpatialQueryMode spatialQueryMode = ArcGISCommontypesConversion.getSpatialQueryMode(spatialRel);
        if (spatialQueryMode == null) {
            throw new HttpException(Status.CLIENT_ERROR_BAD_REQUEST,
                    resourceManager.getMessage(AGSResource.AGSRESOURCE_REQUESTPARAMTER_ILLEGAL, "Query", "spatialRel"));

        }
        return spatialQueryMode;
    }

    private List<Feature> intersectFeatures(List<Feature> geoIntersectFeatures,
            List<Feature> attrLimitedFeatures) {
        List<Feature> result = new ArrayList<Feature>();
        // If either list is empty, an empty list is returned at once.
        if (geoIntersectFeatures.size() == 0 || attrLimitedFeatures.size() == 0) {
            return result;
        }
        for (Feature feature : geoIntersectFeatures) {
            // Membership relies on Feature.equals. The scan compares every pair, keeps the spatial
            // order and keeps duplicates from the spatial list.
            if (attrLimitedFeatures.contains(feature)) {
                result.add(feature);
            }
        }
        return result;
    }

    /** 从请求参数中解析Geometry对象，并在需要时转换到目标坐标系 */
    public static Geometry getGeometryFromRequest(CaseInsensitiveMap params, PrjCoordSys targetCoorSys)
            throws JSONException {
        // An absent geometryType defaults to an envelope. When present, the map must hold an
        // ArcGISGeometryType value rather than text, because it is cast directly.
        ArcGISGeometryType geometryType = ArcGISGeometryType.esriGeometryEnvelope;
        if (params.get(GEOMETRY_TYPE_PARAM) != null) {
            geometryType = (ArcGISGeometryType) params.get(GEOMETRY_TYPE_PARAM);
        }
        // Without inSR, the source system stays null.
        PrjCoordSys sourceCoorSys = null;
        if (params.get(IN_SR_PARAM) != null) {
            String sourcePrjCoordSys = (String) params.get(IN_SR_PARAM);
            sourceCoorSys = ArcGISCommontypesConversion.getPrjCoordSysFromSR(sourcePrjCoordSys);
        }
        String geoString = (String) params.get(GEOMETRY_PARAM);
        Geometry reGeometry = ArcGISCommontypesConversion.getGeometry(geoString, geometryType);
        // Conversion is skipped only when the target equals the system parsed from inSR;
        // targetCoorSys must be non-null because equals is called on it.
        if (!targetCoorSys.equals(sourceCoorSys)) {
            reGeometry = CoordinateConversionTool.convert(reGeometry, sourceCoorSys, targetCoorSys);
        }
        return reGeometry;
    }
}
