/*
 * Answers ArcGIS-style feature service queries against one datasource. The layerDefs parameter is
 * parsed into per-layer definitions, and each layer id is used as a position in the datasource's
 * dataset list. Each layer is then queried through FeatureQueryParser with its own where and
 * outFields. The features gathered per layer become one of three responses: object ids only,
 * counts only, or full features with fields, geometry type and spatial reference, reprojected or
 * stripped of geometry as requested. The datasource name, its Data component and its
 * DatasourceInfo are resolved once per resource instance and shared by every method; malformed
 * JSON becomes a 400 response and data errors a 500.
 */
package com.torrerio.services.rest.resources.impl;

import com.torrerio.services.agsrest.commontypes.ArcGISFieldInfo;
import com.torrerio.services.agsrest.commontypes.ArcGISGeometryType;
import com.torrerio.services.agsrest.commontypes.FeatureLayerQueryResult;
import com.torrerio.services.agsrest.commontypes.FeatureLayerQueryResultSet;
import com.torrerio.services.agsrest.commontypes.LayerDef;
import com.torrerio.services.agsrest.util.ArcGISCommontypesConversion;
import com.torrerio.services.components.Data;
import com.torrerio.services.components.DataException;
import com.torrerio.services.components.commontypes.ArcGISSpatialReference;
import com.torrerio.services.components.commontypes.DatasetInfo;
import com.torrerio.services.components.commontypes.DatasourceInfo;
import com.torrerio.services.components.commontypes.Feature;
import com.torrerio.services.components.commontypes.FieldInfo;
import com.torrerio.services.components.commontypes.PrjCoordSys;
import com.torrerio.services.rest.HttpException;
import com.torrerio.services.rest.resource.AGSResource;
import com.torrerio.services.rest.util.DataUtil;
import com.torrerio.services.rest.util.FeatureQueryParser;
import com.torrerio.services.rest.util.JsonConverter;
import com.torrerio.services.util.CoordinateConversionTool;
import com.torrerio.services.util.PrjCoordSysConversionTool;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.commons.collections.map.CaseInsensitiveMap;
import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.math.NumberUtils;
import org.json.JSONException;
import org.json.JSONObject;
import org.restlet.Context;
import org.restlet.Request;
import org.restlet.Response;
import org.restlet.data.Status;

/**
 * Feature Service query
 */
public class ArcGISFeatureQueryResource extends ArcGISSimpleAlgorithmResultResourceBase {

	// searchParamName Start

	private final static String layerDefsParam = "layerDefs";
	private final static String geometryParam = "geometry";
	private final static String geometryTypeParam = "geometryType";
	private final static String inSrParam = "inSR";
	private final static String spatialRelParam = "spatialRel";
	private final static String outSrParam = "outSR";
	private final static String returnGeometryParam = "returnGeometry";
	private final static String returnIdsOnlyParam = "returnIdsOnly";
	private final static String returnCountOnlyParam = "returnCountOnly";

	// searchParamName End

	private DataUtil dataUtil = new DataUtil(this);
	/**
	 * Instance initializers run only after the superclass constructor returns, so the request is
	 * read at that point; these three fields must stay in this order because each one uses the one
	 * before it.
	 */
	private String datasourceName = dataUtil.getDatasourceName(getRequest());

	private Data data = dataUtil.getDataComponent(datasourceName);
	/**
	 * A null result here makes isResourceExist report that the resource does not exist.
	 */
	private DatasourceInfo datasourceInfo = data.getDatasourceInfo(datasourceName);

	public ArcGISFeatureQueryResource(Context context, Request request, Response response) throws DataException {
		super(context, request, response);
	}

	@Override
	public boolean isResourceExist() {
		return this.datasourceInfo != null;
	}

	/**
	 * Declares the expected type for each query parameter name; runArithMetic casts the values it
	 * reads to match, such as Boolean for the three return flags.
	 */
	protected Map<String, Class> createArithParamClassMappings() {
		Map<String, Class> mappings = new HashMap<String, Class>();
		mappings.put(layerDefsParam, String.class);
		mappings.put(geometryParam, String.class);
		mappings.put(geometryTypeParam, ArcGISGeometryType.class);
		mappings.put(inSrParam, String.class);
		mappings.put(spatialRelParam, String.class);
		mappings.put(outSrParam, String.class);
		mappings.put(returnGeometryParam, boolean.class);
		mappings.put(returnIdsOnlyParam, boolean.class);
		mappings.put(returnCountOnlyParam, boolean.class);
		return mappings;
	}

	@Override
	protected void checkUrlParamValid(Map params) {

	}

	@Override
	protected Object runArithMetic(Map<String, Object> parameters) {
		// Absent flags default to false, so a plain query returns full features.
		boolean returnIdsOnly = false;
		if (parameters.get(returnIdsOnlyParam) != null) {
			returnIdsOnly = (Boolean) parameters.get(returnIdsOnlyParam);
		}
		boolean returnCountOnly = false;
		if (parameters.get(returnCountOnlyParam) != null) {
			returnCountOnly = (Boolean) parameters.get(returnCountOnlyParam);
		}
		try {
			// An empty or missing layerDefs yields no layer definitions, so the response has an
			// empty layers array.
			List<LayerDef> layerDefs = parseLayerDefs((String) parameters.get(layerDefsParam));
			List<DatasetInfo> datasetInfos = data.getDatasetInfos(datasourceName);
			Map<Integer, List<Feature>> layerFeatures = new HashMap<Integer, List<Feature>>();//layerid,Feature
			Map<Integer, List<FieldInfo>> fieldInfos = new HashMap<Integer, List<FieldInfo>>();

			for (LayerDef layerDef : layerDefs) {
				// Layer ids are indexes into the dataset list, so with three datasets, id 3 or
				// higher is skipped without any error.
				if (layerDef.layerId >= datasetInfos.size()) {
					continue;
				}
				String layerName = datasetInfos.get(layerDef.layerId).name;
				// Each layer gets its own case-insensitive copy of the request parameters, so this
				// layer's where and outFields replace any request-level keys in any letter case,
				// and they never carry over to the next layer.
				CaseInsensitiveMap queryParams = new CaseInsensitiveMap(parameters);
				queryParams.put("where", layerDef.where);
				queryParams.put("outFields", layerDef.outFields);

				FeatureQueryParser featureQueryParser = new FeatureQueryParser(this.data, this.datasourceInfo, layerName, queryParams);
				List<Feature> features = featureQueryParser.query();

				// If the same layer id appears twice, the later definition's features and field
				// infos replace the earlier ones.
				layerFeatures.put(layerDef.layerId, features);
				fieldInfos.put(layerDef.layerId, this.data.getFieldInfos(this.datasourceName, layerName));
			}

			// When both flags are set, returnIdsOnly takes precedence over returnCountOnly.
			if (returnIdsOnly) {
				return toObjectIdResult(layerFeatures);
			} else if (returnCountOnly) {
				return toCountResult(layerFeatures);
			} else {
				// Geometry is returned unless the caller explicitly sets returnGeometry to false.
				boolean returnGeometry = true;
				if (parameters.get(returnGeometryParam) != null) {
					returnGeometry = (Boolean) parameters.get(returnGeometryParam);
				}

				// Without outSR, the output keeps the datasource's own coordinate system, so
				// projectFeatures leaves the geometry unchanged.
				PrjCoordSys outPrjCoordSys = this.datasourceInfo.prjCoordSys;
				if (parameters.get(outSrParam) != null) {
					outPrjCoordSys = ArcGISCommontypesConversion.getPrjCoordSysFromSR((String) parameters.get(outSrParam));
				}
				return toFeatureLayerResultSet(layerFeatures, fieldInfos, returnGeometry, outPrjCoordSys);
			}
		} catch (JSONException e) {
			// JSONException can only come from parsing layerDefs, so it is reported as a client
			// error.
			throw new HttpException(Status.CLIENT_ERROR_BAD_REQUEST, resource.getMessage(
					AGSResource.AGSRESOURCE_REQUESTPARAMTER_ILLEGAL, new Object[] { "Query", e.getMessage() }), e);
		} catch (DataException e) {
			throw new HttpException(Status.SERVER_ERROR_INTERNAL, resource.getMessage(
					AGSResource.AGSRESOURCE_OPERATE_FAILED, new Object[] { "Query", e.getMessage() }), e);
		}
	}

	/**
	 * Accepts three forms, chosen by the first character: a JSON array of LayerDef objects, a JSON
	 * object mapping layer id to where clause such as {"0":"POP>10"}, or plain text such as
	 * 0:POP>10;2:NAME='A'. In the last two forms, outFields is left unset.
	 */
	private List<LayerDef> parseLayerDefs(String layerDefsStr) throws JSONException {
		List<LayerDef> layerDefs = new ArrayList<LayerDef>();

		if (StringUtils.isEmpty(layerDefsStr)) {
			return layerDefs;
		}

		if (layerDefsStr.startsWith("[")) {
			layerDefs = JsonConverter.parseJsonToList(layerDefsStr, LayerDef.class);
		} else if (layerDefsStr.startsWith("{")) {
			JSONObject jsonObject = new JSONObject(layerDefsStr);
			Iterator<String> keys = jsonObject.keys();
			while (keys.hasNext()) {
				String key = keys.next();
				// Keys that are not numbers become -1 and are skipped, as are negative ids.
				int id = NumberUtils.toInt(key, -1);
				if (id < 0) {
					continue;
				}
				String where = jsonObject.optString(key);
				LayerDef layerDef = new LayerDef();
				layerDef.layerId = id;
				layerDef.where = where;

				layerDefs.add(layerDef);
			}
		} else {
			String[] arr = layerDefsStr.split(";");
			for (String str : arr) {
				String[] arr2 = str.split(":");
				// An entry must split into exactly two parts, so a where clause containing a
				// colon, such as 1:a:b, gives three parts and that layer is dropped.
				if (arr2.length != 2) {
					continue;
				}
				int id = NumberUtils.toInt(arr2[0], -1);

				if (id < 0) {
					continue;
				}

				LayerDef layerDef = new LayerDef();
				layerDef.layerId = id;
				layerDef.where = arr2[1];

				layerDefs.add(layerDef);
			}
		}

		return layerDefs;
	}

	/**
	 * Changes the features in place. It returns early only when geometry is kept and no
	 * reprojection is needed; otherwise each geometry is either removed or converted from the
	 * datasource system to outSRs.
	 */
	private void projectFeatures(List<Feature> features, boolean returnGeometry, PrjCoordSys outSRs) {
		if (returnGeometry && this.datasourceInfo.prjCoordSys.equals(outSRs)) {
			return;
		}

		for (Feature feature : features) {
			if (!returnGeometry) {
				feature.geometry = null;
			} else {
				if (!this.datasourceInfo.prjCoordSys.equals(outSRs)) {
					feature.geometry = CoordinateConversionTool.convert(feature.geometry, this.datasourceInfo.prjCoordSys,
							outSRs);
				}
			}
		}
	}

	/**
	 * Builds one entry per queried layer, in the map's iteration order rather than the order of
	 * the request, listing each feature's ID in query order.
	 */
	private FeatureQueryIDResult toObjectIdResult(Map<Integer, List<Feature>> layerFeatures) {
		List<LayerQueryIDResult> layerResults = new ArrayList<LayerQueryIDResult>();
		for (Map.Entry<Integer, List<Feature>> entry : layerFeatures.entrySet()) {
			LayerQueryIDResult layerQueryIDResult = new LayerQueryIDResult();
			layerQueryIDResult.id = entry.getKey();
			int[] objectIds = new int[entry.getValue().size()];
			for (int i = 0; i < entry.getValue().size(); i++) {
				objectIds[i] = entry.getValue().get(i).getID();
			}
			layerQueryIDResult.objectIds = objectIds;
			layerResults.add(layerQueryIDResult);
		}

		FeatureQueryIDResult idResult = new FeatureQueryIDResult();
		idResult.layers = layerResults.toArray(new LayerQueryIDResult[layerResults.size()]);
		return idResult;
	}

	/**
	 * The count is simply the number of features returned by that layer's query.
	 */
	private FeatureQueryCountResult toCountResult(Map<Integer, List<Feature>> layerFeatures) {
		List<LayerQueryCountResult> layerResults = new ArrayList<LayerQueryCountResult>();
		for (Map.Entry<Integer, List<Feature>> entry : layerFeatures.entrySet()) {
			LayerQueryCountResult layerQueryCountResult = new LayerQueryCountResult();
			layerQueryCountResult.id = entry.getKey();
			layerQueryCountResult.count = entry.getValue().size();

			layerResults.add(layerQueryCountResult);
		}

		FeatureQueryCountResult countResult = new FeatureQueryCountResult();
		countResult.layers = layerResults.toArray(new LayerQueryCountResult[layerResults.size()]);
		return countResult;
	}

	private FeatureLayerQueryResultSet toFeatureLayerResultSet(Map<Integer, List<Feature>> layerFeatures,
			Map<Integer, List<FieldInfo>> fieldInfos, boolean returnGeometry, PrjCoordSys outSRs) {

		List<FeatureLayerQueryResult> featureLayerResults = new ArrayList<FeatureLayerQueryResult>();

		for (Map.Entry<Integer, List<Feature>> entry : layerFeatures.entrySet()) {
			FeatureLayerQueryResult featureLayerQueryResult = new FeatureLayerQueryResult();
			featureLayerQueryResult.id = entry.getKey();
			List<Feature> features = entry.getValue();

			// A layer with no features gets an empty features array and no spatial reference,
			// geometry type or fields.
			if (features == null || features.size() == 0) {
				featureLayerQueryResult.features = new com.torrerio.services.agsrest.commontypes.Feature[0];
				featureLayerResults.add(featureLayerQueryResult);
				continue;
			}

			// The reported spatial reference is always the output system, because projectFeatures
			// below converts the geometry to it.
			ArcGISSpatialReference sr = new ArcGISSpatialReference(outSRs.epsgCode,
					PrjCoordSysConversionTool.toWKTWithoutEPSGAuthority(outSRs));
			featureLayerQueryResult.spatialReference = sr;

			// The geometry type is read from the first feature before projectFeatures runs, so it
			// is still reported when returnGeometry is false and the geometries are nulled.
			if (features.get(0).geometry != null) {
				featureLayerQueryResult.geometryType = ArcGISGeometryType.valueOf(features.get(0).geometry.type);
			}

			projectFeatures(features, returnGeometry, outSRs);

			// Field infos are looked up with the same layer id under which the features were
			// stored in runArithMetic, so the two maps stay aligned.
			List<ArcGISFieldInfo> targetFieldInfos = ArcGISCommontypesConversion.getArcGISFieldInfos(fieldInfos.get(entry
					.getKey()), objectIdField);

			featureLayerQueryResult.fields = targetFieldInfos.toArray(new ArcGISFieldInfo[targetFieldInfos.size()]);
			List<com.torrerio.services.agsrest.commontypes.Feature> targetFeatures = ArcGISCommontypesConversion
					.toFeatures(features, fieldInfos.get(entry.getKey()));
			featureLayerQueryResult.features = targetFeatures
					.toArray(new com.torrerio.services.agsrest.commontypes.Feature[targetFeatures.size()]);
			featureLayerResults.add(featureLayerQueryResult);
		}

		FeatureLayerQueryResultSet featureLayerResultSet = new FeatureLayerQueryResultSet();
		featureLayerResultSet.layers = featureLayerResults.toArray(new FeatureLayerQueryResult[featureLayerResults.size()]);

		return featureLayerResultSet;
	}

	/**
	 * Response body for returnIdsOnly, with one entry per queried layer.
	 */
	public static class FeatureQueryIDResult {
		public LayerQueryIDResult[] layers;
	}

	/**
	 * Response body for returnCountOnly, with one entry per queried layer.
	 */
	public static class FeatureQueryCountResult {
		public LayerQueryCountResult[] layers;
	}

	public static class LayerQueryIDResult {
		public int id;
		/**
		 * toObjectIdResult never sets this field, so it stays null.
		 */
		public String objectIdsFieldName;
		public int[] objectIds;
	}

	public static class LayerQueryCountResult {
		public int id;
		public int count;
	}
}
