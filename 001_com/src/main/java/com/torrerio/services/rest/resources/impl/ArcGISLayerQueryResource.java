/*
 * Runs a query against one layer of a map over REST and returns a count, a list of IDs, or the
 * matching features with their field metadata. The constructor stores the layer ID from the route,
 * isResourceExist accepts it only if it names a layer on a map that supports spatial queries, and
 * checkUrlParamValid rejects requests that have no filter at all. runArithMetic reads the typed
 * parameters declared in createArithParamClassMappings and builds one QueryParameterSet. It then
 * runs either a SQL or a geometry query, using buildQueryGeometry and parseSpatialQueryMode.
 * toLayerQueryResult shapes full results, using mapName, mapComponent and mappingUtil from the
 * base class.
 */
package com.torrerio.services.rest.resources.impl;

import com.torrerio.services.agsrest.commontypes.ArcGISFieldInfo;
import com.torrerio.services.agsrest.commontypes.ArcGISGeometryType;
import com.torrerio.services.agsrest.commontypes.ArcGISLayerQueryResult;
import com.torrerio.services.agsrest.commontypes.Feature;
import com.torrerio.services.agsrest.util.ArcGISCommontypesConversion;
import com.torrerio.services.agsrest.util.ArcGISUtils;
import com.torrerio.services.components.MapException;
import com.torrerio.services.components.commontypes.ArcGISSpatialReference;
import com.torrerio.services.components.commontypes.FieldType;
import com.torrerio.services.components.commontypes.Geometry;
import com.torrerio.services.components.commontypes.MapCapability;
import com.torrerio.services.components.commontypes.PrjCoordSys;
import com.torrerio.services.components.commontypes.QueryOption;
import com.torrerio.services.components.commontypes.QueryParameter;
import com.torrerio.services.components.commontypes.QueryParameterSet;
import com.torrerio.services.components.commontypes.QueryResult;
import com.torrerio.services.components.commontypes.Recordset;
import com.torrerio.services.components.commontypes.SpatialQueryMode;
import com.torrerio.services.rest.HttpException;
import com.torrerio.services.rest.resource.AGSResource;
import com.torrerio.services.rest.util.JsonConverter;
import com.torrerio.services.util.CoordinateConversionTool;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.ArrayUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.math.NumberUtils;
import org.json.JSONException;
import org.restlet.Context;
import org.restlet.Request;
import org.restlet.Response;
import org.restlet.data.Status;

/**
 * Layer 服务的 query 操作 <br/>
 * <strong>查询操作</strong>，获取指定图层下符合条件的地物。<br/>
 */
public class ArcGISLayerQueryResource extends ArcGISMapQueryResourceBase {

	/**
	 * Request parameter names, used both as keys into the params map and as keys in
	 * createArithParamClassMappings.
	 */
	private static final String GEOMETRY_PARAM;
	private static final String GEOMETRY_TYPE_PARAM;
	private static final String IN_SR_PARAM;
	private static final String SPATIAL_REL_PARAM;
	private static final String WHERE_PARAM;
	private static final String OBJECT_IDS_PARAM;
	private static final String OUT_FIELDS_PARAM;
	private static final String OUT_SR_PARAM;
	private static final String RETURN_GEOMETRY_PARAM;
	private static final String RETURN_IDS_ONLY_PARAM;
	private static final String RETURN_COUNT_ONLY_PARAM;
	private static final String ORDER_BY_FIELDS_PARAM;
	/**
	 * Raw route attribute, which may be null or non-numeric; it is parsed with a default of -1
	 * wherever it is used.
	 */
	private String layerID;

	static {
		GEOMETRY_PARAM = "geometry";
		GEOMETRY_TYPE_PARAM = "geometryType";
		IN_SR_PARAM = "inSR";
		SPATIAL_REL_PARAM = "spatialRel";
		WHERE_PARAM = "where";
		OBJECT_IDS_PARAM = "objectIds";
		OUT_FIELDS_PARAM = "outFields";
		OUT_SR_PARAM = "outSR";
		RETURN_GEOMETRY_PARAM = "returnGeometry";
		RETURN_IDS_ONLY_PARAM = "returnIdsOnly";
		RETURN_COUNT_ONLY_PARAM = "returnCountOnly";
		ORDER_BY_FIELDS_PARAM = "orderByFields";
	}

	public ArcGISLayerQueryResource(Context context, Request request, Response response) {
		super(context, request, response);
		this.layerID = (String) getRequest().getAttributes().get("layerID");
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public boolean isResourceExist() {
		if (!super.isResourceExist()) {
			return false;
		}
		// NumberUtils.toInt gives -1 for null or non-numeric text, so "abc" becomes -1 and is
		// rejected, while "3" becomes 3.
		int theLayerID = NumberUtils.toInt(this.layerID, -1);
		if (theLayerID < 0) {
			return false;
		}

		String layerName = ArcGISUtils.getLayerNameByID(getMapDefaultMapParameter().layers, theLayerID, true);

		// A null name means no layer matches the ID, so the resource is reported as missing.
		if (null == layerName) {
			return false;
		}

		// Even a valid layer is reported missing when the map lacks the SpatialQuery capability.
		return supportCapability();
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	protected boolean supportCapability() {
		return this.mapComponent.support(this.mapName, MapCapability.SpatialQuery);
	}

	/**
	 * Maps each parameter to the type its raw value is converted into; runArithMetic casts to
	 * exactly these types, so changing an entry means changing the matching cast, for example
	 * Boolean for the three return flags.
	 */
	protected Map<String, Class> createArithParamClassMappings() {
		Map<String, Class> paramsMap = new HashMap<String, Class>();

		paramsMap.put(GEOMETRY_PARAM, String.class);
		paramsMap.put(GEOMETRY_TYPE_PARAM, ArcGISGeometryType.class);
		paramsMap.put(IN_SR_PARAM, String.class);
		paramsMap.put(SPATIAL_REL_PARAM, String.class);
		paramsMap.put(WHERE_PARAM, String.class);
		paramsMap.put(OBJECT_IDS_PARAM, String.class);
		paramsMap.put(OUT_FIELDS_PARAM, String.class);
		paramsMap.put(OUT_SR_PARAM, String.class);
		paramsMap.put(RETURN_GEOMETRY_PARAM, boolean.class);
		paramsMap.put(RETURN_IDS_ONLY_PARAM, boolean.class);
		paramsMap.put(RETURN_COUNT_ONLY_PARAM, boolean.class);
		paramsMap.put(ORDER_BY_FIELDS_PARAM, String.class);

		return paramsMap;
	}

	/**
	 * 根据请求参数执行图层查询，按参数返回记录数、ID 列表或查询结果
	 */
	@Override
	protected Object runArithMetic(Map<String, Object> params) {
		QueryParameter queryParameter = new QueryParameter();
		// Parsed the same way as in isResourceExist; a non-numeric ID yields -1 here.
		int theLayerID = NumberUtils.toInt(this.layerID, -1);
		queryParameter.name = ArcGISUtils.getLayerNameByID(getMapDefaultMapParameter().layers, theLayerID, false);

		String where = (String) params.get(WHERE_PARAM);
		where = StringUtils.isBlank(where) ? "" : where;
		// A blank where becomes an empty string, so attributeFilter is never null.
		queryParameter.attributeFilter = where;

		String objectIds = (String) params.get(OBJECT_IDS_PARAM);

		if (StringUtils.isNotBlank(objectIds)) {
			// Comma-separated IDs such as "1,2,3" are split into three strings and converted to
			// ints; ids stays unset when the parameter is blank.
			queryParameter.ids = ArcGISUtils.stringArrayToIntArray(objectIds.split(","));
		}

		String outFields = (String) params.get(OUT_FIELDS_PARAM);

		if (StringUtils.isNotBlank(outFields)) {
			// "NAME,POP" gives two field names; when blank, fields keeps the QueryParameter
			// default.
			queryParameter.fields = outFields.split(",");
		}

		String orderBy = (String) params.get(ORDER_BY_FIELDS_PARAM);

		if (StringUtils.isNotBlank(orderBy)) {
			queryParameter.orderBy = orderBy;
		}

		Geometry geometryFilter = null;

		try {
			geometryFilter = this.buildQueryGeometry(params);
		} catch (JSONException e) {
			// JSON errors in geometry or inSR are both reported as a 400 that names the geometry
			// parameter.
			throw new HttpException(Status.CLIENT_ERROR_BAD_REQUEST,
					resource.getMessage(AGSResource.AGSRESOURCE_REQUESTPARAMTER_ILLEGAL, "Query", GEOMETRY_PARAM), e);
		}

		// Defaults used when a flag is absent: returnGeometry true, returnIdsOnly false,
		// returnCountOnly false.
		boolean returnGeometry = true;

		if (null != params.get(RETURN_GEOMETRY_PARAM)) {
			returnGeometry = (Boolean) params.get(RETURN_GEOMETRY_PARAM);
		}
		boolean returnIdsOnly = false;

		if (null != params.get(RETURN_IDS_ONLY_PARAM)) {
			returnIdsOnly = (Boolean) params.get(RETURN_IDS_ONLY_PARAM);
		}
		boolean returnCountOnly = false;

		if (null != params.get(RETURN_COUNT_ONLY_PARAM)) {
			returnCountOnly = (Boolean) params.get(RETURN_COUNT_ONLY_PARAM);
		}

		// Geometry is fetched when either returnGeometry or returnIdsOnly is set; otherwise only
		// attributes are fetched.
		QueryOption queryOption = (returnGeometry || returnIdsOnly) ? QueryOption.ATTRIBUTEANDGEOMETRY : QueryOption.ATTRIBUTE;
		QueryParameterSet parameterSet = new QueryParameterSet();
		parameterSet.queryParams = new QueryParameter[] {
				queryParameter
		};
		parameterSet.startRecord = 0;
		// Each query starts at record 0 and asks for at most 2000 records, so the ID list and the
		// feature list are capped at that size.
		parameterSet.expectCount = 2000;
		parameterSet.queryOption = queryOption;

		QueryResult queryResult = null;

		try {

			// Without a geometry filter the query goes through SQL; spatialRel is parsed only in
			// the geometry branch, so an invalid spatialRel is ignored when no geometry was sent.
			if (null == geometryFilter) {
				queryResult = this.mapComponent.queryBySQL(this.mapName, parameterSet);
			} else {
				SpatialQueryMode mode = parseSpatialQueryMode((String) params.get(SPATIAL_REL_PARAM));
				queryResult = this.mapComponent.queryByGeometry(this.mapName, geometryFilter, mode, parameterSet);
			}
		} catch (MapException e) {
			// Any MapException from the map component becomes a 500 carrying its message.
			throw new HttpException(Status.SERVER_ERROR_INTERNAL, e.getMessage(), e);
		}

		if (queryResult == null) {
			// A null result is replaced by an empty QueryResult so the count and ID branches below
			// can read it without null checks.
			queryResult = new QueryResult();
		}

		// The count flag wins over the other flags: with both returnCountOnly and returnIdsOnly
		// set, only {"count":N} is returned, where N comes from totalCount.
		if (returnCountOnly) {
			return String.format("{\"count\":%d}", queryResult.totalCount);
		}

		if (returnIdsOnly) {
			// objectIdFieldName is always written as an empty quoted string; only the first
			// recordset supplies the IDs.
			String jsonPattern = "{\"objectIdFieldName\":%s,\"objectIds\":%s}";

			if (ArrayUtils.isEmpty(queryResult.recordsets)) {
				return String.format(jsonPattern, "\"\"", "[]");
			}
			Recordset recordset = queryResult.recordsets[0];
			int[] ids = new int[recordset.features.length];

			for (int index = 0; index < ids.length; ++index) {
				ids[index] = recordset.features[index].getID();
			}

			String json = String.format(jsonPattern, "\"\"", JsonConverter.toJson(ids));

			return json;
		}

		// outSR,可选,the well-known ID (WKID)
		PrjCoordSys outSR = null;

		// outSR is parsed only when present, and a malformed value gives a 400 naming outSR.
		if (null != params.get(OUT_SR_PARAM)) {

			try {
				outSR = ArcGISCommontypesConversion.getPrjCoordSysFromSR((String) params.get(OUT_SR_PARAM));
			} catch (JSONException e) {
				throw new HttpException(Status.CLIENT_ERROR_BAD_REQUEST,
						resource.getMessage(AGSResource.AGSRESOURCE_REQUESTPARAMTER_ILLEGAL, "Query", OUT_SR_PARAM), e);
			}
		}

		return toLayerQueryResult(queryResult, returnGeometry, outSR);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	protected void checkUrlParamValid(Map params) {
		// At least one of where, objectIds or geometry must be non-blank; the error always names
		// the geometry parameter whichever filter is missing.
		String where = (String) params.get(WHERE_PARAM);
		String objectIds = (String) params.get(OBJECT_IDS_PARAM);
		String geometry = (String) params.get(GEOMETRY_PARAM);

		if (StringUtils.isBlank(where) && StringUtils.isBlank(objectIds) && StringUtils.isBlank(geometry)) {
			throw new HttpException(Status.CLIENT_ERROR_BAD_REQUEST,
					resource.getMessage(AGSResource.AGSRESOURCE_REQUESTPARAMTER_ILLEGAL, "Query", GEOMETRY_PARAM));
		}
	}

	/**
	 * 根据请求参数构建查询几何对象，并转换到地图坐标系
	 * 
	 * @param params 请求参数
	 * @return 查询几何对象，未指定 geometry 参数时返回 null
	 * @throws JSONException
	 */
	private Geometry buildQueryGeometry(Map<String, Object> params) throws JSONException {
		// The geometry is read as an envelope unless geometryType is supplied.
		ArcGISGeometryType geoType = ArcGISGeometryType.esriGeometryEnvelope;

		if (null == params.get(GEOMETRY_PARAM)) {
			return null;
		}

		if (null != params.get(GEOMETRY_TYPE_PARAM)) {
			geoType = (ArcGISGeometryType) params.get(GEOMETRY_TYPE_PARAM);
		}

		// The map's coordinate system is the target, so the returned geometry is expressed in map
		// coordinates.
		PrjCoordSys mapPrjCoordSys = this.mappingUtil.getMapPrjCoordSys(this.mapName);
		PrjCoordSys inputPrjCoordSys = null;

		if (null != params.get(IN_SR_PARAM)) {
			// inSR is parsed before the geometry, so a malformed inSR fails first.
			inputPrjCoordSys = ArcGISCommontypesConversion.getPrjCoordSysFromSR((String) params.get(IN_SR_PARAM));
		}

		Geometry geometry = ArcGISCommontypesConversion.getGeometry((String) params.get(GEOMETRY_PARAM), geoType);

		// The geometry is converted from the input system into the map system whenever the two are
		// not equal.
		if (!mapPrjCoordSys.equals(inputPrjCoordSys)) {
			geometry = CoordinateConversionTool.convert(geometry, inputPrjCoordSys, mapPrjCoordSys);
		}
		return geometry;
	}

	/**
	 * 将查询结果转换为 ArcGISLayerQueryResult
	 * 
	 * @param queryResult 查询结果
	 * @param returnGeometry 是否返回几何对象
	 * @param outSR 输出坐标系
	 * @return ArcGISLayerQueryResult
	 */
	private ArcGISLayerQueryResult toLayerQueryResult(QueryResult queryResult, boolean returnGeometry, PrjCoordSys outSR) {
		// 判断是否需要进行坐标转换，如果输出的坐标系和当前坐标系不一样则需要进行坐标转换
		boolean needConvert = false;
		// Conversion is needed only when outSR is given, has a non-negative epsgCode and differs
		// from the map system; for example, an outSR with epsgCode -1 leaves coordinates
		// unchanged.
		PrjCoordSys mapPrjCoordSys = this.mappingUtil.getMapPrjCoordSys(this.mapName);

		if (null != outSR && outSR.epsgCode > -1 && !outSR.equals(mapPrjCoordSys)) {
			needConvert = true;
		}

		// An empty result gets empty field and feature arrays and no geometryType or
		// spatialReference.
		if (queryResult == null || ArrayUtils.isEmpty(queryResult.recordsets)) {
			ArcGISLayerQueryResult emptyResult = new ArcGISLayerQueryResult();
			emptyResult.displayFieldName = "";
			emptyResult.fieldAliases = new HashMap<String, String>();
			emptyResult.fields = new ArcGISFieldInfo[] {};
			emptyResult.features = new Feature[] {};
			return emptyResult;
		}

		Recordset recordset = queryResult.recordsets[0];
		ArcGISLayerQueryResult layerQueryResult = null;
		Map<String, String> fieldAliasesMap = new HashMap<String, String>();
		final Map<String, FieldType> fieldTypeMap = new HashMap<String, FieldType>();
		List<ArcGISFieldInfo> fields = new ArrayList<ArcGISFieldInfo>();

		// fields, fieldCaptions and fieldTypes are parallel arrays indexed by idx; a field whose
		// name matches objectIdField, ignoring case, is flagged when its ArcGIS type is chosen.
		for (int idx = 0; idx < recordset.fields.length; ++idx) {
			ArcGISFieldInfo fieldInfo = new ArcGISFieldInfo();
			fieldInfo.name = recordset.fields[idx];
			fieldInfo.alias = recordset.fieldCaptions[idx];
			fieldInfo.type = ArcGISCommontypesConversion.getArcGISFieldType(recordset.fieldTypes[idx],
					StringUtils.equalsIgnoreCase(fieldInfo.name, this.objectIdField));
			fieldAliasesMap.put(fieldInfo.name, fieldInfo.alias);
			// fieldTypeMap is read later by the value translator, which is why it is declared
			// final.
			fieldTypeMap.put(fieldInfo.name, recordset.fieldTypes[idx]);
			fields.add(fieldInfo);
		}

		layerQueryResult = new ArcGISLayerQueryResult();
		layerQueryResult.displayFieldName = "";
		layerQueryResult.fieldAliases = fieldAliasesMap;
		layerQueryResult.fields = fields.toArray(new ArcGISFieldInfo[fields.size()]);

		if (ArrayUtils.isEmpty(recordset.features)) {
			layerQueryResult.features = new Feature[] {};
		} else {
			Feature[] features = new Feature[recordset.features.length];

			for (int idx = 0; idx < recordset.features.length; ++idx) {
				// 将查询到的 SuperMap::Feature 转换为 ArcGISFeature
				com.torrerio.services.components.commontypes.Feature feature = new com.torrerio.services.components.commontypes.Feature(recordset.features[idx]);

				// When geometry is not requested it is dropped from each feature; otherwise it is
				// reprojected to outSR only when needConvert is set.
				if (!returnGeometry) {
					feature.geometry = null;
				} else {

					if (needConvert) {
						// 坐标转换
						feature.geometry = CoordinateConversionTool.convert(feature.geometry, mapPrjCoordSys, outSR);
					}
				}

				// The translator converts each raw string value using the type of its field; a
				// field name missing from fieldTypeMap is passed on with a null type.
				features[idx] = ArcGISCommontypesConversion.toFeature(feature, new ArcGISCommontypesConversion.FieldValueTranslator() {

					@Override
					public Object get(String originValue, String fieldname) {
						return ArcGISCommontypesConversion.toFieldValue(originValue, fieldTypeMap.get(fieldname));
					}
				});
			}

			layerQueryResult.features = features;

			if (returnGeometry) {
				// The layer geometryType is taken from the first feature only, by matching its
				// type name with valueOf.
				if (recordset.features[0].geometry != null) {
					layerQueryResult.geometryType = ArcGISGeometryType.valueOf(recordset.features[0].geometry.type);
				}
				// The reported spatial reference is outSR's EPSG code when coordinates were
				// converted, and the map's code otherwise.
				layerQueryResult.spatialReference = new ArcGISSpatialReference(needConvert ? outSR.epsgCode : mapPrjCoordSys.epsgCode);
			}
		}

		return layerQueryResult;
	}

	/**
	 * 将字符串对象 spatialQueryMode 转换为 SpatialQueryMode 类型
	 * 
	 * @param spatialQueryMode 字符串类型的空间关系，即 spatialRel 参数
	 * @return SpatialQueryMode
	 */
	private SpatialQueryMode parseSpatialQueryMode(String spatialQueryMode) {

		SpatialQueryMode mode = ArcGISCommontypesConversion.getSpatialQueryMode(spatialQueryMode);

		// A null mode means the spatialRel text was not recognised, which is reported as a 400
		// naming spatialRel.
		if (mode == null) {
			throw new HttpException(Status.CLIENT_ERROR_BAD_REQUEST,
					resource.getMessage(AGSResource.AGSRESOURCE_REQUESTPARAMTER_ILLEGAL, "Query", SPATIAL_REL_PARAM));
		}

		return mode;
	}
}
