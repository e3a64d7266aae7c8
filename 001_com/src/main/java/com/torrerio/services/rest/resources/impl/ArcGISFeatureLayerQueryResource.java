/*
 * Answers an ArcGIS-style query against one dataset of a datasource, where the dataset is picked
 * by the numeric layer id in the request. Field initializers look up the datasource name, the data
 * component, the datasource info and the dataset list from the request when the resource is built.
 * The overridden hooks declare the parameter types, reject requests that carry no filter, and run
 * the query. runArithMetic takes one of two paths. Statistic queries build expression fields and
 * call the data component directly, while other queries go through FeatureQueryParser and
 * buildQueryResult shapes the answer as an extent, ids, a count or full features.
 */
package com.torrerio.services.rest.resources.impl;

import com.torrerio.services.agsrest.commontypes.ArcGISFieldInfo;
import com.torrerio.services.agsrest.commontypes.ArcGISGeometryType;
import com.torrerio.services.agsrest.commontypes.ArcGISLayerQueryResult;
import com.torrerio.services.agsrest.commontypes.FeatureLayerQueryResult;
import com.torrerio.services.agsrest.commontypes.StatisticParameter;
import com.torrerio.services.agsrest.commontypes.StatisticType;
import com.torrerio.services.agsrest.util.ArcGISCommontypesConversion;
import com.torrerio.services.components.Data;
import com.torrerio.services.components.DataException;
import com.torrerio.services.components.commontypes.ArcGISMapExtend;
import com.torrerio.services.components.commontypes.ArcGISSpatialReference;
import com.torrerio.services.components.commontypes.DatasetInfo;
import com.torrerio.services.components.commontypes.DatasourceInfo;
import com.torrerio.services.components.commontypes.Feature;
import com.torrerio.services.components.commontypes.FieldType;
import com.torrerio.services.components.commontypes.PrjCoordSys;
import com.torrerio.services.components.commontypes.QueryParameter;
import com.torrerio.services.components.commontypes.Rectangle2D;
import com.torrerio.services.rest.HttpException;
import com.torrerio.services.rest.resource.AGSResource;
import com.torrerio.services.rest.util.ArcGISResourceUtil;
import com.torrerio.services.rest.util.DataUtil;
import com.torrerio.services.rest.util.FeatureQueryParser;
import com.torrerio.services.util.CoordinateConversionTool;
import com.torrerio.services.util.PrjCoordSysConversionTool;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.collections.map.CaseInsensitiveMap;
import org.apache.commons.lang3.ArrayUtils;
import org.apache.commons.lang3.StringUtils;
import org.json.JSONException;
import org.json.JSONObject;
import org.restlet.Context;
import org.restlet.Request;
import org.restlet.Response;
import org.restlet.data.Status;

public class ArcGISFeatureLayerQueryResource extends ArcGISSimpleAlgorithmResultResourceBase {

    /**
     * buildStatisticFields fills the three placeholders in this template; for example type sum,
     * field POP and output name total give "sum(POP) as total".
     */
    private static final String statisticTemplate = "{statisticType}({onStatisticField}) as {outStatisticFieldName}";
    private static final String whereKey = "where";
    private static final String objectIdsKey = "objectIds";
    private static final String geometryKey = "geometry";
    private static final String geometryTypeKey = "geometryType";
    private static final String inSrKey = "inSR";
    private static final String spatialRelKey = "spatialRel";
    private static final String outFieldsKey = "outFields";
    private static final String outSrKey = "outSR";
    private static final String returnGeometryKey = "returnGeometry";
    private static final String returnIdsOnlyKey = "returnIdsOnly";
    private static final String returnCountOnlyKey = "returnCountOnly";
    private static final String returnExtentOnlyKey = "returnExtentOnly";
    private static final String orderByFieldsKey = "orderByFields";
    private static final String outStatisticsKey = "outStatistics";
    private static final String groupByFieldsKey = "groupByFieldsForStatistics";
    /**
     * Instance initializers run after the super constructor returns, so getRequest() here sees the
     * request that was passed to super. The order of these fields matters because each one uses
     * the value set just before it.
     */
    private DataUtil dataUtil = new DataUtil(this);
    private String datasourceName = dataUtil.getDatasourceName(getRequest());
    private Data dataComponent = dataUtil.getDataComponent(datasourceName);
    private DatasourceInfo datasourceInfo = dataComponent.getDatasourceInfo(datasourceName);
    private List<DatasetInfo> datasetInfos = dataComponent.getDatasetInfos(datasourceName);
    /**
     * Kept as a string and parsed on each use as a position in datasetInfos, so layer "0" means
     * the first dataset.
     */
    private String layerId = (String) getRequest().getAttributes().get("layerID");
    private ArcGISResourceUtil resourceUtil = new ArcGISResourceUtil();

    public ArcGISFeatureLayerQueryResource(Context context, Request request, Response response) throws DataException {
        super(context, request, response);
    }

    @Override
    public boolean isResourceExist() {
        // Whether the layer exists is decided entirely by resourceUtil from the datasource info,
        // the layer id and the dataset list.
        return resourceUtil.isLayerResourceExist(this.datasourceInfo, this.layerId, this.datasetInfos);
    }

    /**
     * Starts from the shared mappings in resourceUtil and adds the output and statistic
     * parameters. The types given here match the casts made on params later, such as Boolean in
     * getBooleanParam and StatisticParameter[] for outStatistics.
     */
    protected Map<String, Class> createArithParamClassMappings() {
        Map map = resourceUtil.createArithParamClassMappings();
        map.put(outFieldsKey, String.class);
        map.put(outSrKey, String.class);
        map.put(returnGeometryKey, boolean.class);
        map.put(returnIdsOnlyKey, boolean.class);
        map.put(returnCountOnlyKey, boolean.class);
        map.put(returnExtentOnlyKey, boolean.class);
        map.put(orderByFieldsKey, String.class);
        map.put(outStatisticsKey, StatisticParameter[].class);
        map.put(groupByFieldsKey, String.class);
        return map;
    }

    @Override
    protected void checkUrlParamValid(Map params) {
        String where = (String) params.get(whereKey);
        String objectIds = (String) params.get(objectIdsKey);
        String geometry = (String) params.get(geometryKey);
        StatisticParameter[] statisticParams = (StatisticParameter[]) params.get(outStatisticsKey);

        // At least one of where, objectIds, geometry or outStatistics must be present, and a blank
        // string counts as missing. A request with only outFields and the return flags is answered
        // with 400.
        boolean isBadRequest = StringUtils.isBlank(where) && StringUtils.isBlank(objectIds) && StringUtils.isBlank(geometry)&& ArrayUtils.isEmpty(statisticParams);
        if (isBadRequest) {
            throw new HttpException(Status.CLIENT_ERROR_BAD_REQUEST,
                    resource.getMessage(AGSResource.AGSRESOURCE_REQUESTPARAMTER_ILLEGAL,
                            new Object[]{"Query", "geometry"}));
        }
    }

    @Override
    protected Object runArithMetic(Map<String, Object> params) {
        // A non-numeric layer id makes parseInt throw NumberFormatException before the try block.
        int layerIndex = Integer.parseInt(layerId);
        DatasetInfo datasetInfo = datasetInfos.get(layerIndex);
        try {
            StatisticParameter[] statisticParams = (StatisticParameter[]) params.get(outStatisticsKey);
            // When outStatistics is present, only where and groupByFieldsForStatistics are read;
            // geometry, objectIds and the return flags are ignored on this path.
            boolean isQueryStatistics = !ArrayUtils.isEmpty(statisticParams);
            if (isQueryStatistics) {
                String groupBy = (String) params.get(groupByFieldsKey);
                String where = (String) params.get(whereKey);
                where = StringUtils.isBlank(where) ? "" : where;
                return queryStatistics(datasetInfo.name, statisticParams, groupBy, where);
            } else {
                // The parameters are wrapped in a CaseInsensitiveMap, so the parser finds keys
                // whatever their case, while buildQueryResult still reads the original map with
                // exact keys.
                return buildQueryResult(new FeatureQueryParser(dataComponent, datasourceInfo, datasetInfo.name, new CaseInsensitiveMap(params)).query(), params);
            }
        } catch (JSONException e) {
            // Malformed parameters that show up as JSON errors become 400, while failures from the
            // data layer become 500 below.
            throw new HttpException(Status.CLIENT_ERROR_BAD_REQUEST,
                    resource.getMessage(AGSResource.AGSRESOURCE_REQUESTPARAMTER_ILLEGAL,
                            new Object[]{"Query", e.getMessage()}), e);
        } catch (DataException e) {
            throw new HttpException(Status.SERVER_ERROR_INTERNAL,
                    resource.getMessage(AGSResource.AGSRESOURCE_OPERATE_FAILED,
                            new Object[]{"Query", e.getMessage()}), e);
        }
    }

    private Object buildQueryResult(List<Feature> result, Map<String, Object> params) throws JSONException, DataException {
        boolean returnIdsOnly = getBooleanParam(params, false, returnIdsOnlyKey);
        boolean returnCountOnly = getBooleanParam(params, false, returnCountOnlyKey);
        boolean returnExtentOnly = getBooleanParam(params, false, returnExtentOnlyKey);
        boolean returnGeometry = getBooleanParam(params, true, returnGeometryKey);

        // The flags are checked in a fixed order. Extent wins over ids and count, and count is
        // only added to an extent result. With returnExtentOnly and returnCountOnly both true the
        // answer is {extent, count}; with returnIdsOnly and returnCountOnly both true only the ids
        // are returned.
        if (returnExtentOnly) {
            Map extentMap = buildExtentMap(result);
            if (returnCountOnly) {
                extentMap.put("count", result.size());
            }
            return extentMap;
        }
        if (returnIdsOnly) {
            return buildObjectIdsResult(result);
        }
        if (returnCountOnly) {
            JSONObject countObj = new JSONObject();
            countObj.put("count", result.size());
            return countObj;
        }

        // Features are output in the datasource's own projection unless outSR is given, in which
        // case outSR is converted and used instead.
        PrjCoordSys prjCoordSys = datasourceInfo.prjCoordSys;
        if (params.get(outSrKey) != null) {
            prjCoordSys = ArcGISCommontypesConversion.getPrjCoordSysFromSR((String) params
                    .get(outSrKey));
        }

        return buildFeatureLayerResult(result, returnGeometry, prjCoordSys);
    }

    /**
     * Features without geometry are skipped, and the extent is the union of the bounds of the
     * rest. It is always tagged with the datasource's EPSG code, because no reprojection happens
     * on this path even if outSR is set.
     */
    private Map<String, Object> buildExtentMap(List<Feature> result) throws JSONException {
        List<Rectangle2D> bounds = new ArrayList<Rectangle2D>();
        for (Feature feature : result) {
            if (feature.geometry == null) continue;
            bounds.add(feature.geometry.getBounds());
        }
        Rectangle2D unionBounds = Rectangle2D.union(bounds.toArray(new Rectangle2D[bounds.size()]));
        ArcGISMapExtend extent = new ArcGISMapExtend(unionBounds.getLeft(),
                unionBounds.getBottom(),
                unionBounds.getRight(),
                unionBounds.getTop(),
                datasourceInfo.prjCoordSys.epsgCode);
        Map map = new HashMap<String, Object>();
        map.put("extent", extent);
        return map;
    }

    private Map<String, Object> buildObjectIdsResult(List<Feature> result) throws JSONException {
        List<Integer> objectIdsList = new ArrayList<Integer>();
        for (Feature feature : result) {
            // Only ids greater than -1 are reported, so features with a negative id are left out
            // of the list.
            if (feature.getID() > -1) {
                objectIdsList.add(feature.getID());
            }
        }
        int[] objectIds = ArrayUtils.toPrimitive(objectIdsList.toArray(new Integer[objectIdsList.size()]));
        Map map = new HashMap<String, Object>();
        // The field name is always sent as an empty string; only the id values are filled in.
        map.put("objectIdsFieldName", "");
        map.put("objectIds", objectIds);
        return map;
    }

    private FeatureLayerQueryResult buildFeatureLayerResult(List<Feature> result, boolean returnGeometry, PrjCoordSys prjCoordSys) throws DataException {
        FeatureLayerQueryResult featureLayerQuery = new FeatureLayerQueryResult();
        // A null or empty result returns an empty features array with no fields, spatial reference
        // or geometry type set.
        if (result == null || result.size() == 0) {
            featureLayerQuery.features = new com.torrerio.services.agsrest.commontypes.Feature[0];
            return featureLayerQuery;
        }

        int layerIndex = Integer.parseInt(layerId);
        DatasetInfo datasetInfo = datasetInfos.get(layerIndex);
        List<com.torrerio.services.components.commontypes.FieldInfo> fieldInfoList = dataComponent.getFieldInfos(datasourceName, datasetInfo.name);
        featureLayerQuery.spatialReference = new ArcGISSpatialReference(prjCoordSys.epsgCode, PrjCoordSysConversionTool.toWKTWithoutEPSGAuthority(prjCoordSys));
        // The geometry type comes from the first feature only. If that feature has no geometry,
        // the type is left unset even when later features have one.
        if (result.get(0).geometry != null) featureLayerQuery.geometryType = ArcGISGeometryType.valueOf(result.get(0).geometry.type);

        // This changes the features in result in place, so toFeatures below converts geometries
        // that have already been cleared or reprojected.
        convertGeometries(result, returnGeometry, prjCoordSys);

        // objectIdField is not declared in this class; it comes from the superclass and marks
        // which field is treated as the object id.
        List<ArcGISFieldInfo> arcGISFieldInfoList = ArcGISCommontypesConversion.getArcGISFieldInfos(fieldInfoList, objectIdField);
        featureLayerQuery.fields = arcGISFieldInfoList.toArray(new ArcGISFieldInfo[arcGISFieldInfoList.size()]);
        List<com.torrerio.services.agsrest.commontypes.Feature> featureList = ArcGISCommontypesConversion.toFeatures(result, fieldInfoList);
        featureLayerQuery.features = featureList.toArray(new com.torrerio.services.agsrest.commontypes.Feature[featureList.size()]);
        return featureLayerQuery;
    }

    /**
     * When returnGeometry is true and the target projection equals the datasource's, it returns at
     * once and leaves the geometries unchanged. When returnGeometry is false, every geometry is
     * set to null. Otherwise each geometry is converted from the datasource projection to the
     * target.
     */
    private void convertGeometries(List<Feature> result, boolean returnGeometry, PrjCoordSys prjCoordSys) {
        if (returnGeometry) {
            if (datasourceInfo.prjCoordSys.equals(prjCoordSys)) {
                return;
            }
        }
        for (Feature feature : result) {
            if (!returnGeometry) {
                feature.geometry = null;
                continue;
            }
            if (datasourceInfo.prjCoordSys.equals(prjCoordSys)) continue;
            feature.geometry = CoordinateConversionTool.convert(feature.geometry, datasourceInfo.prjCoordSys, prjCoordSys);
        }
    }

    /**
     * Produces one expression per statistic parameter, in the same order as the parameters. These
     * become the query fields in queryStatistics.
     */
    private String[] buildStatisticFields(StatisticParameter[] statisticParams) {
        List<String> statisticItems = new ArrayList<String>();
        for (StatisticParameter param : statisticParams) {
            String statisticItem = statisticTemplate.replace("{statisticType}", statisticTypeName(param.statisticType))
                    .replace("{onStatisticField}", param.onStatisticField)
                    .replace("{outStatisticFieldName}", param.outStatisticFieldName);
            statisticItems.add(statisticItem);
        }
        return statisticItems.toArray(new String[statisticItems.size()]);
    }

    private String statisticTypeName(StatisticType statisticType) {
        // stddev is written as "stdev"; every other type uses its enum constant name unchanged, so
        // sum stays "sum".
        if (statisticType.equals(StatisticType.stddev)) {
            return "stdev";
        }
        return statisticType.name();
    }

    /**
     * Every field value is converted as a DOUBLE whatever its field name, matching the double
     * field type declared in queryStatistics. The geometry is cleared because statistic rows are
     * returned as attribute-only records.
     */
    private List<com.torrerio.services.agsrest.commontypes.Feature> toArcGISFeatures(List<Feature> features) {
        List<com.torrerio.services.agsrest.commontypes.Feature> arcGISFeatures = new ArrayList<com.torrerio.services.agsrest.commontypes.Feature>();
        if (features == null || features.size() == 0) {
            return arcGISFeatures;
        }
        for (com.torrerio.services.components.commontypes.Feature feature : features) {
            com.torrerio.services.agsrest.commontypes.Feature agsFeature = ArcGISCommontypesConversion.toFeature(feature, new ArcGISCommontypesConversion.FieldValueTranslator() {
                @Override
                public Object get(String value, String fieldName) {
                    return ArcGISCommontypesConversion.toFieldValue(value, FieldType.DOUBLE);
                }
            });
            agsFeature.geometry = null;
            arcGISFeatures.add(agsFeature);
        }
        return arcGISFeatures;
    }

    /**
     * Runs the statistic expressions as the query fields, grouped by groupBy and filtered by
     * where. Each outStatisticFieldName is reported as a double field whose alias equals its name,
     * and the order follows the statistic parameters.
     */
    private ArcGISLayerQueryResult queryStatistics(String datasetName, StatisticParameter[] statisticParams, String groupBy, String where) throws DataException {
        QueryParameter param = new QueryParameter();
        param.fields = buildStatisticFields(statisticParams);
        param.groupBy = groupBy;
        param.name = datasetName;
        param.attributeFilter = where;
        List<Feature> featureList = dataComponent.getFeature(datasourceName, param);
        Map<String, String> fieldAliases = new HashMap<String, String>();
        List<ArcGISFieldInfo> fieldInfos = new ArrayList<ArcGISFieldInfo>();
        List<com.torrerio.services.agsrest.commontypes.Feature> arcGISFeatureList = toArcGISFeatures(featureList);
        for (StatisticParameter statisticParam : statisticParams) {
            String statisticsFieldAlias = statisticParam.outStatisticFieldName;
            fieldAliases.put(statisticsFieldAlias, statisticsFieldAlias);
            ArcGISFieldInfo fieldInfo = new ArcGISFieldInfo();
            fieldInfo.alias = statisticsFieldAlias;
            fieldInfo.name = statisticsFieldAlias;
            fieldInfo.type = "esriFieldTypeDouble";
            fieldInfos.add(fieldInfo);
        }

        ArcGISLayerQueryResult queryResult = new ArcGISLayerQueryResult();
        queryResult.displayFieldName = "";
        queryResult.features = arcGISFeatureList.toArray(new com.torrerio.services.agsrest.commontypes.Feature[arcGISFeatureList.size()]);
        queryResult.fields = fieldInfos.toArray(new ArcGISFieldInfo[fieldInfos.size()]);
        queryResult.fieldAliases = fieldAliases;
        return queryResult;
    }

    /**
     * A missing key gives the default. A value that is present is cast to Boolean, so it must have
     * been converted through the boolean.class mapping above.
     */
    private boolean getBooleanParam(Map<String, Object> params, boolean defaultValue, String key) {
        boolean value = defaultValue;
        if (params.get(key) != null) {
            value = (Boolean) params.get(key);
        }
        return value;
    }

}
