/*
 * Handles identify requests against a map. It parses the query geometry, reprojecting it into the
 * map's coordinate system when sr is given, and derives a search distance and display scale from
 * mapExtent, imageDisplay and tolerance. Layers to search are the map's default layers filtered by
 * visibility, scale range and the layers parameter; filterLayers also records name-to-id pairs in
 * layerIdMap, which toQueryResultSet reads to tag each feature. A distance query is run and its
 * recordsets are flattened into ArcGISMapQueryResult entries. checkUrlParamValid must pass first,
 * since runArithMetic indexes imageDisplay and unboxes tolerance without further checks.
 */
package com.torrerio.services.rest.resources.impl;

import com.torrerio.services.agsrest.commontypes.ArcGISGeometryType;
import com.torrerio.services.agsrest.commontypes.ArcGISLayerInfo;
import com.torrerio.services.agsrest.commontypes.ArcGISLayerQueryResultSet;
import com.torrerio.services.agsrest.commontypes.ArcGISMapQueryResult;
import com.torrerio.services.agsrest.util.ArcGISCommontypesConversion;
import com.torrerio.services.agsrest.util.ArcGISUtils;
import com.torrerio.services.components.MapException;
import com.torrerio.services.components.commontypes.ArcGISSpatialReference;
import com.torrerio.services.components.commontypes.Feature;
import com.torrerio.services.components.commontypes.Geometry;
import com.torrerio.services.components.commontypes.MapCapability;
import com.torrerio.services.components.commontypes.MapParameter;
import com.torrerio.services.components.commontypes.Point2D;
import com.torrerio.services.components.commontypes.PrjCoordSys;
import com.torrerio.services.components.commontypes.QueryOption;
import com.torrerio.services.components.commontypes.QueryParameter;
import com.torrerio.services.components.commontypes.QueryParameterSet;
import com.torrerio.services.components.commontypes.QueryResult;
import com.torrerio.services.components.commontypes.Recordset;
import com.torrerio.services.components.commontypes.Rectangle2D;
import com.torrerio.services.rest.HttpException;
import com.torrerio.services.rest.resource.AGSResource;
import com.torrerio.services.util.CoordinateConversionTool;
import com.torrerio.services.util.PrjCoordSysConversionTool;
import com.torrerio.services.util.TileTool;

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

public class ArcGISIdentifyResource extends ArcGISMapQueryResourceBase {
	private static final String GEOMETRY_KEY = "geometry";
	private static final String GEOMETRY_TYPE_KEY = "geometryType";
	private static final String SR_KEY = "sr";
	private static final String LAYERS_KEY = "layers";
	private static final String TOLERANCE_KEY = "tolerance";
	private static final String MAP_EXTENT_KEY = "mapExtent";
	private static final String IMAGE_DISPLAY_KEY = "imageDisplay";
	private static final String RETURN_GEOMETRY_KEY = "returnGeometry";
	/**
	 * Filled by filterLayers during createQueryParameterSet and read by toQueryResultSet; entries
	 * are never removed, so it must be populated before results are converted.
	 */
	private Map<String, Integer> layerIdMap = new HashMap<String, Integer>();

	public ArcGISIdentifyResource(Context context, Request request, Response response) {
		super(context, request, response);
	}

	@Override
	protected boolean supportCapability() {
		// Identify is served through queryByDistance, so the map must support DistanceQuery.
		return mapComponent.support(mapName, MapCapability.DistanceQuery);
	}

	protected Map<String, Class> createArithParamClassMappings() {
		Map<String, Class> mapper = new HashMap<String, Class>();
		mapper.put(GEOMETRY_KEY, String.class);
		mapper.put(GEOMETRY_TYPE_KEY, ArcGISGeometryType.class);
		mapper.put(SR_KEY, int.class);
		mapper.put(LAYERS_KEY, String.class);
		mapper.put(TOLERANCE_KEY, int.class);
		mapper.put(MAP_EXTENT_KEY, String.class);
		mapper.put(IMAGE_DISPLAY_KEY, String.class);
		mapper.put(RETURN_GEOMETRY_KEY, boolean.class);

		return mapper;
	}

	@Override
	protected Object runArithMetic(Map<String, Object> params) {
		Geometry geometry = this.parseGeometry(params);
		// A null geometry from parsing is reported as an illegal geometry parameter.
		if (geometry == null) {
			throw new HttpException(
					Status.CLIENT_ERROR_BAD_REQUEST,
					resource.getMessage(AGSResource.AGSRESOURCE_REQUESTPARAMTER_ILLEGAL, "Identify", GEOMETRY_KEY));
		}

		String mapExtent = (String) params.get(MAP_EXTENT_KEY);
		String imageDipslay = (String) params.get(IMAGE_DISPLAY_KEY);

		Rectangle2D bounds;
		MapParameter mapParameter = this.getMapDefaultMapParameter();
		try {
			// The extent is interpreted in the map's default coordinate system.
			bounds = ArcGISCommontypesConversion.getBounds(mapExtent, mapParameter.prjCoordSys);
		} catch (JSONException e1) {
			throw new HttpException(
					Status.CLIENT_ERROR_BAD_REQUEST,
					resource.getMessage(AGSResource.AGSRESOURCE_REQUESTPARAMTER_ILLEGAL, "Identify", GEOMETRY_KEY));
		}

		// checkUrlParamValid guarantees three numeric parts; e.g. "800,600,96" gives width 800,
		// height 600 and dpi 96, with width and height truncated to int.
		double[] displays = ArcGISUtils.stringArrayToDoubleArray(imageDipslay.split(","));
		int width = (int) displays[0];
		int height = (int) displays[1];
		double dpi = displays[2];
		// 如果宽高比例与bounds的比例不等，则保持bounds宽度不变，按图片宽高比调整上下边界
		if (Math.abs((bounds.width() / bounds.height()) - (double) width / height) > 1e-7) {
			// Example: bounds 1000 by 1000 with an 800x600 image give ratio 1.333, so the new
			// height is 1000 / 1.333 = 750, centred on the old centre, while the width stays 1000.
			double ratio = (double) width / height;
			Point2D center = bounds.center();
			bounds.setBottom(center.y - bounds.width() / 2 / ratio);
			bounds.setTop(center.y + bounds.width() / 2 / ratio);
		}

		// Map units per pixel; e.g. 1000 units over 800 pixels is 1.25.
		double resolution = bounds.width() / width;
		double toleranceVal = (int) params.get(TOLERANCE_KEY);
		// Tolerance is in pixels and is turned into map units; tolerance 3 at resolution 1.25
		// gives a search distance of 3.75.
		double distance = resolution * toleranceVal;
		// The scale is used only to choose layers whose scale range contains it.
		double scale = TileTool.resolutionToScale(resolution, dpi, mapParameter.coordUnit);

		// Defaults to true when returnGeometry is absent.
		Boolean returnGeometry = true;
		if (params.get(RETURN_GEOMETRY_KEY) != null) {
			returnGeometry = (Boolean) params.get(RETURN_GEOMETRY_KEY);
		}

		String layers = (String) params.get(LAYERS_KEY);

		QueryParameterSet queryParameterSet = this.createQueryParameterSet(scale, returnGeometry, layers);
		// No layer is visible and within scale, so no query is sent and an empty result set is
		// returned.
		if (ArrayUtils.isEmpty(queryParameterSet.queryParams)) {
			return new ArcGISLayerQueryResultSet();
		}
		try {
			QueryResult queryResult = mapComponent.queryByDistance(mapName, geometry, distance, queryParameterSet);

			// Result geometries are converted from the map's coordinate system to the sr one;
			// dstPrjCoordSys stays null when sr is absent.
			PrjCoordSys srPrjCoordSys = mappingUtil.getMapPrjCoordSys(mapName);
			PrjCoordSys dstPrjCoordSys = params.get(SR_KEY) == null ? null : PrjCoordSysConversionTool.getPrjCoordSys((int) params
					.get(SR_KEY));
			return this.toQueryResultSet(queryResult, srPrjCoordSys, dstPrjCoordSys);
		} catch (MapException e) {
			// Query failures become 500 responses carrying the map error message.
			throw new HttpException(Status.SERVER_ERROR_INTERNAL, e.getMessage(), e);
		}
	}

	@SuppressWarnings("rawtypes")
	@Override
	protected void checkUrlParamValid(Map params) {
		if (StringUtils.isBlank((String) params.get(GEOMETRY_KEY))) {
			throw new HttpException(
					Status.CLIENT_ERROR_BAD_REQUEST,
					resource.getMessage(AGSResource.AGSRESOURCE_REQUESTPARAMTER_ILLEGAL, "Identify", GEOMETRY_KEY));
		}

		if (StringUtils.isBlank((String) params.get(MAP_EXTENT_KEY))) {
			throw new HttpException(
					Status.CLIENT_ERROR_BAD_REQUEST,
					resource.getMessage(AGSResource.AGSRESOURCE_REQUESTPARAMTER_ILLEGAL, "Identify", MAP_EXTENT_KEY));
		}

		if (StringUtils.isBlank((String) params.get(IMAGE_DISPLAY_KEY))) {
			throw new HttpException(
					Status.CLIENT_ERROR_BAD_REQUEST,
					resource.getMessage(AGSResource.AGSRESOURCE_REQUESTPARAMTER_ILLEGAL, "Identify", IMAGE_DISPLAY_KEY));
		}

		// Exactly three comma-separated numbers are required, matching the width, height and dpi
		// read in runArithMetic.
		String[] imageDisplays = ((String) params.get(IMAGE_DISPLAY_KEY)).split(",");
		if (imageDisplays.length != 3) {
			throw new HttpException(
					Status.CLIENT_ERROR_BAD_REQUEST,
					resource.getMessage(AGSResource.AGSRESOURCE_REQUESTPARAMTER_ILLEGAL, "Identify", IMAGE_DISPLAY_KEY));
		}

		if (NumberUtils.isCreatable(imageDisplays[0]) == false || NumberUtils.isCreatable(imageDisplays[1]) == false
				|| NumberUtils.isCreatable(imageDisplays[2]) == false) {
			throw new HttpException(
					Status.CLIENT_ERROR_BAD_REQUEST,
					resource.getMessage(AGSResource.AGSRESOURCE_REQUESTPARAMTER_ILLEGAL, "Identify", IMAGE_DISPLAY_KEY));
		}

		// Only presence is checked; runArithMetic unboxes the value as an int.
		if (params.get(TOLERANCE_KEY) == null) {
			throw new HttpException(
					Status.CLIENT_ERROR_BAD_REQUEST,
					resource.getMessage(AGSResource.AGSRESOURCE_REQUESTPARAMTER_ILLEGAL, "Identify", TOLERANCE_KEY));
		}
	}

	private QueryParameterSet createQueryParameterSet(double scale, Boolean returnGeometry, String layers) {
		MapParameter mapParameter = this.getMapDefaultMapParameter();
		// ATTRIBUTE alone leaves geometries out of the query result.
		QueryOption queryOption = returnGeometry == true ? QueryOption.ATTRIBUTEANDGEOMETRY : QueryOption.ATTRIBUTE;
		ArcGISLayerInfo[] basicLayerInfos = ArcGISUtils.getLayerInfos(mapParameter.layers, true);
		List<ArcGISLayerInfo> layerInfos = this.filterLayers(basicLayerInfos, scale, layers);
		List<QueryParameter> queryParameters = new ArrayList<QueryParameter>();
		for (int i = 0; i < layerInfos.size(); i++) {
			QueryParameter queryParameter = new QueryParameter();
			// Layers are queried by name, the same key toQueryResultSet uses to look up ids in
			// layerIdMap.
			queryParameter.name = layerInfos.get(i).name;
			queryParameters.add(queryParameter);
		}
		QueryParameterSet queryParameterSet = new QueryParameterSet();
		queryParameterSet.queryParams = queryParameters.toArray(new QueryParameter[queryParameters.size()]);
		queryParameterSet.startRecord = 0;
		// At most 2000 records are requested, starting from the first.
		queryParameterSet.expectCount = 2000;
		queryParameterSet.queryOption = queryOption;
		return queryParameterSet;
	}

	private Geometry parseGeometry(Map<String, Object> params) {
		// The geometry is parsed as a point when geometryType is absent.
		ArcGISGeometryType geometryType = ArcGISGeometryType.esriGeometryPoint;
		if (params.get(GEOMETRY_TYPE_KEY) != null) {
			geometryType = (ArcGISGeometryType) params.get(GEOMETRY_TYPE_KEY);
		}
		PrjCoordSys mapPrjCoordSys = mappingUtil.getMapPrjCoordSys(mapName);
		ArcGISSpatialReference srRef = null;
		if (params.get(SR_KEY) != null) {
			srRef = new ArcGISSpatialReference();
			srRef.wkid = (int) params.get(SR_KEY);
		}

		Geometry geometry;
		try {
			geometry = ArcGISCommontypesConversion.getGeometry((String) params.get(GEOMETRY_KEY), geometryType);
		} catch (JSONException e) {
			throw new HttpException(Status.CLIENT_ERROR_BAD_REQUEST,
					resource.getMessage(AGSResource.AGSRESOURCE_REQUESTPARAMTER_ILLEGAL, "Identify", GEOMETRY_KEY), e);
		}

		// Reprojection happens only when sr is non-negative, the map has a coordinate system and
		// the two differ; otherwise the parsed geometry is returned as is.
		if (srRef != null && srRef.wkid >= 0 && mapPrjCoordSys != null) {
			PrjCoordSys geometryPrj = PrjCoordSysConversionTool.getPrjCoordSys(srRef.wkid);
			if (!geometryPrj.equals(mapPrjCoordSys)) {
				return CoordinateConversionTool.convert(geometry, geometryPrj, mapPrjCoordSys);
			}
			return geometry;
		}
		return geometry;
	}

	private List<ArcGISLayerInfo> filterLayers(ArcGISLayerInfo[] layerInfos, double scale, String layers) {
		List<ArcGISLayerInfo> filterLayers = new ArrayList<ArcGISLayerInfo>();
		for (int i = 0; i < layerInfos.length; i++) {
			ArcGISLayerInfo layerInfo = layerInfos[i];
			// Layers hidden by default are never identified, even if listed in the layers
			// parameter.
			if (layerInfo.defaultVisibility == false) {
				continue;
			}

			// minScale and maxScale are compared as reciprocals, and a value of 0 or less disables
			// that bound; e.g. minScale 0.0001 excludes any scale below 1 / 0.0001 = 10000.
			if (layerInfo.minScale > 0 && scale < 1 / layerInfo.minScale) {
				continue;
			}
			if (layerInfo.maxScale > 0 && scale > 1 / layerInfo.maxScale) {
				continue;
			}
			// Recorded for every layer that passes visibility and scale, even one the layers
			// option drops below.
			layerIdMap.put(layerInfo.name, layerInfo.id);

			filterLayers.add(layerInfo);
		}
		// "visible:0,2" keeps only passing layers with ids 0 or 2; "visible" with no id list, or
		// with more than one colon, keeps all passing layers.
		if (StringUtils.startsWith(layers, "visible")) {
			if (layers.split(":").length == 2) {
				int[] layerIds = ArcGISUtils.stringArrayToIntArray(layers.split(":")[1].split(","));
				List<ArcGISLayerInfo> theFilterLayers = new ArrayList<ArcGISLayerInfo>();
				for (ArcGISLayerInfo layerInfo : filterLayers) {
					if (ArrayUtils.contains(layerIds, layerInfo.id)) {
						theFilterLayers.add(layerInfo);
					}
				}
				return theFilterLayers;
			}
			return filterLayers;
		}
		// "all" keeps every passing layer; any other value, null included, falls through to keep
		// only the first one.
		if (StringUtils.startsWith(layers, "all")) {
			return filterLayers;
		}
		// When no layer passed the filters, an empty list is returned.
		return filterLayers.subList(0, Math.min(1, filterLayers.size()));

	}

	private ArcGISLayerQueryResultSet toQueryResultSet(QueryResult queryResult, PrjCoordSys srPrj, PrjCoordSys dstPrj) {
		ArcGISLayerQueryResultSet querySet = new ArcGISLayerQueryResultSet();
		// With no hits the set is returned without filling results.
		if (queryResult.currentCount < 1) {
			return querySet;
		}

		List<ArcGISMapQueryResult> mapQueryResults = new ArrayList<ArcGISMapQueryResult>();
		for (Recordset recordset : queryResult.recordsets) {
			if (recordset.features == null) {
				continue;
			}

			for (Feature feature : recordset.features) {
				ArcGISMapQueryResult mapQueryResult = new ArcGISMapQueryResult();
				mapQueryResult.layerName = recordset.datasetName;
				// The dataset name serves as the layer name for the id lookup filled by
				// filterLayers.
				mapQueryResult.layerId = this.layerIdMap.get(mapQueryResult.layerName);
				mapQueryResult.geometry = ArcGISCommontypesConversion.getArcGISGeometry(CoordinateConversionTool.convert(
						feature.geometry, srPrj, dstPrj));
				// valueOf throws IllegalArgumentException for a type name that ArcGISGeometryType
				// does not define.
				mapQueryResult.geometryType = feature.geometry == null ? null : ArcGISGeometryType.valueOf(feature.geometry.type);
				mapQueryResult.displayFieldName = "";
				mapQueryResult.value = "";
				Map<String, String> attributes = new HashMap<String, String>();
				// Names and values are paired by index; a repeated field name keeps its last
				// value.
				for (int i = 0; i < feature.fieldNames.length; i++) {
					attributes.put(feature.fieldNames[i], feature.fieldValues[i]);
				}
				mapQueryResult.attributes = attributes;
				mapQueryResults.add(mapQueryResult);
			}
		}
		querySet.results = mapQueryResults.toArray(new ArcGISMapQueryResult[mapQueryResults.size()]);
		return querySet;
	}
}
