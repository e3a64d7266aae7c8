/*
 * Builds ArcGIS-style layer descriptions for the map named in the request. The constructor
 * resolves the map name and map component once, and every later step reads the map's default
 * MapParameter through getMapDefaultMapParameter. getResourceContent walks the layer infos derived
 * from the parameter's layer list, finds each Layer object by name, and hands it to
 * getArcGISLayerContent. That method fills in the ID, capabilities, extent, fields from a
 * LayerInfoHelper, the geometry type from a one-feature query, the scales and the parent and child
 * summaries. Subclasses reuse these fields and protected helpers for a single layer.
 */
package com.torrerio.services.rest.resources.impl;

import com.torrerio.services.agsrest.commontypes.ArcGISCapabilities;
import com.torrerio.services.agsrest.commontypes.ArcGISFieldInfo;
import com.torrerio.services.agsrest.commontypes.ArcGISGeometryType;
import com.torrerio.services.agsrest.commontypes.ArcGISLayerContent;
import com.torrerio.services.agsrest.commontypes.ArcGISLayerInfo;
import com.torrerio.services.agsrest.commontypes.ArcGISLayersResourceContent;
import com.torrerio.services.agsrest.util.ArcGISCommontypesConversion;
import com.torrerio.services.agsrest.util.ArcGISUtils;
import com.torrerio.services.components.Map;
import com.torrerio.services.components.MapException;
import com.torrerio.services.components.commontypes.ArcGISLayer;
import com.torrerio.services.components.commontypes.ArcGISMapExtend;
import com.torrerio.services.components.commontypes.ArcGISSpatialReference;
import com.torrerio.services.components.commontypes.Feature;
import com.torrerio.services.components.commontypes.Layer;
import com.torrerio.services.components.commontypes.LayerCollection;
import com.torrerio.services.components.commontypes.MapParameter;
import com.torrerio.services.components.commontypes.QueryOption;
import com.torrerio.services.components.commontypes.QueryParameter;
import com.torrerio.services.components.commontypes.QueryParameterSet;
import com.torrerio.services.components.commontypes.QueryResult;
import com.torrerio.services.components.commontypes.Recordset;
import com.torrerio.services.components.commontypes.UGCMapLayer;
import com.torrerio.services.rest.HttpException;
import com.torrerio.services.rest.util.LayerInfoHelper;
import com.torrerio.services.rest.util.MappingUtil;
import com.torrerio.services.util.PrjCoordSysConversionTool;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.commons.lang3.ArrayUtils;
import org.apache.commons.lang3.StringUtils;
import org.restlet.Context;
import org.restlet.Request;
import org.restlet.Response;
import org.restlet.data.Status;

/**
 * Layer 服务的请求资源对应此类<br/>
 * <strong>Layer服务</strong>，获取所有图层信息。<br/>
 */
public class ArcGISLayersResource extends ArcGISServiceResourceBase {

	// 地图、地图组件、键
	protected MappingUtil mappingUtil;
	/**
	 * Map component used for default parameters and SQL queries; the constructor gets it from
	 * mapName.
	 */
	protected Map mapComponent;
	protected String mapName;

	public ArcGISLayersResource(Context context, Request request, Response response) {
		super(context, request, response);
		List<String> methods = new ArrayList<String>();
		methods.add("HEAD");
		methods.add("GET");
		addSupportedOperations(methods);
		this.mappingUtil = new MappingUtil(this);
		this.mapName = this.mappingUtil.getMapName(request);
		this.mapComponent = this.mappingUtil.getMapComponent(this.mapName);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public boolean isResourceExist() {
		// Always reports that the resource exists; the map name is not checked here, unlike in the
		// single-layer subclass.
		return true;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public Object getResourceContent() {
		ArcGISLayersResourceContent layersResourceContent = new ArcGISLayersResourceContent();
		MapParameter mapParameter = getMapDefaultMapParameter();
		List<Layer> layers = mapParameter.layers;
		// Layer infos supply the id and name pairs, and each name is resolved back to a Layer with
		// getLayer, so the output has one entry per info, in the same order.
		List<ArcGISLayerInfo> arcGISLayers = Arrays.asList(ArcGISUtils.getLayerInfos(layers, false));
		Layer theLayer = null;

		for (ArcGISLayerInfo tempInfo : arcGISLayers) {
			theLayer = getLayer(layers, tempInfo.name);
			ArcGISLayerContent tempContent = getArcGISLayerContent(theLayer, tempInfo.id, mapParameter);
			layersResourceContent.layers.add(tempContent);
		}

		return layersResourceContent;
	}

	/**
	 * 获取指定图层的 ArcGISLayerContent
	 * 
	 * @param layer Layer
	 * @param layerID 图层ID
	 * @param mapParameter MapParameter
	 * @return ArcGISLayerContent
	 */
	protected ArcGISLayerContent getArcGISLayerContent(Layer layer, int layerID, MapParameter mapParameter) {

		List<Layer> layers = mapParameter.layers;

		ArcGISLayerContent tempContent = new ArcGISLayerContent();
		ArcGISCapabilities[] capabilities = {
				ArcGISCapabilities.Map
		};

		// Capabilities always include Map, and Query is appended only for queryable layers, so the
		// joined string is either Map or Map,Query.
		if (ArcGISUtils.isLayerQueryable(layer)) {
			capabilities = ArrayUtils.add(capabilities, ArcGISCapabilities.Query);
		}

		tempContent.id = layerID;
		tempContent.name = layer.name;
		tempContent.capabilities = StringUtils.join(capabilities, ",");
		tempContent.defaultVisibility = layer.visible;
		// The extent pairs the layer bounds with the map's spatial reference, given as the EPSG
		// code plus WKT without the EPSG authority.
		tempContent.extent = new ArcGISMapExtend(layer.bounds, new ArcGISSpatialReference(mapParameter.prjCoordSys.epsgCode, PrjCoordSysConversionTool.toWKTWithoutEPSGAuthority(mapParameter.prjCoordSys)));
		tempContent.fields = getFieldInfos(layer.name);
		tempContent.geometryType = getGeometryTypeOfLayer(layer.name);
		// A fixed cap given to clients; it is not read from the layer.
		tempContent.maxRecordCount = 1000;

		if (layer instanceof UGCMapLayer) {
			UGCMapLayer ugcMapLayer = (UGCMapLayer) layer;
			// Stored scales are inverted into scale denominators: a maxScale of 0.0001 gives
			// 10000, while 0 gives Infinity from 1/0 and is reported as 0. Layers of neither type
			// keep the content's default scales.
			tempContent.maxScale = Double.isInfinite(1 / ugcMapLayer.maxScale) ? 0 : (1 / ugcMapLayer.maxScale);
			tempContent.minScale = Double.isInfinite(1 / ugcMapLayer.minScale) ? 0 : (1 / ugcMapLayer.minScale);
		}
		if (layer instanceof ArcGISLayer) {
			ArcGISLayer mongonetMapLayer = (ArcGISLayer) layer;
			tempContent.maxScale = Double.isInfinite(1 / mongonetMapLayer.maxScale) ? 0 : (1 / mongonetMapLayer.maxScale);
			tempContent.minScale = Double.isInfinite(1 / mongonetMapLayer.minScale) ? 0 : (1 / mongonetMapLayer.minScale);
		}
		// Parent and child links are reported as id and name summaries only, and each summary
		// looks up its name again in the default parameters.
		tempContent.parentLayer = getLayerSummary(ArcGISUtils.getParentLayerID(layers, layerID));

		int[] subLayerIds = ArcGISUtils.getSubLayerIDs(layers, layerID);

		ArcGISLayerContent.LayerSummary[] subLayerSummarys = new ArcGISLayerContent.LayerSummary[subLayerIds.length];

		for (int idx = 0; idx < subLayerIds.length; ++idx) {
			subLayerSummarys[idx] = getLayerSummary(subLayerIds[idx]);
		}
		tempContent.subLayers = subLayerSummarys;
		return tempContent;
	}

	/**
	 * 获取当前地图的默认的地图参数
	 * 
	 * @return MapParameter
	 */
	protected MapParameter getMapDefaultMapParameter() {
		MapParameter mapParameter = null;

		try {
			// Fetched from the map component on every call; a MapException becomes an
			// HttpException with status 500 that keeps the original message and cause.
			mapParameter = this.mapComponent.getDefaultMapParameter(this.mapName);
		} catch (MapException e) {
			throw new HttpException(Status.SERVER_ERROR_INTERNAL, e.getMessage(), e);
		}
		return mapParameter;
	}

	/**
	 * 获取图层所有的字段信息
	 * 
	 * @param layerName 图层名
	 * @return 字段列表
	 */
	private ArcGISFieldInfo[] getFieldInfos(String layerName) {
		LayerInfoHelper layerInfoHelper = new LayerInfoHelper(getRestContext(), this.mapComponent, this.mapName, "ArcGISREST_LayerInfoCache");
		// The returned Recordset holds parallel arrays: fields, fieldCaptions and fieldTypes share
		// an index, so one pass of the loop builds each field info, with the caption used as the
		// alias.
		Recordset fieldCaptionSet = layerInfoHelper.get(layerName);
		ArcGISFieldInfo[] fieldInfos = new ArcGISFieldInfo[fieldCaptionSet.fields.length];

		for (int idx = 0; idx < fieldCaptionSet.fields.length; ++idx) {
			ArcGISFieldInfo fieldInfo = new ArcGISFieldInfo();
			fieldInfo.alias = fieldCaptionSet.fieldCaptions[idx];
			fieldInfo.name = fieldCaptionSet.fields[idx];
			// A field whose name matches objectIdField, ignoring case, is passed to the type
			// conversion as the object ID flag.
			fieldInfo.type = ArcGISCommontypesConversion.getArcGISFieldType(fieldCaptionSet.fieldTypes[idx], StringUtils.equalsIgnoreCase(
					fieldInfo.name, this.objectIdField));
			fieldInfos[idx] = fieldInfo;
		}
		return fieldInfos;
	}

	/**
	 * 根据给定的图层 ID 返回其 LayerSummary
	 * 
	 * @param layerID 图层 ID
	 * @return LayerSummary
	 */
	private ArcGISLayerContent.LayerSummary getLayerSummary(int layerID) {
		ArcGISLayerContent.LayerSummary layerSummary = new ArcGISLayerContent.LayerSummary();
		layerSummary.id = layerID;
		// The default MapParameter is fetched again for each summary, so a layer with n sub-layers
		// triggers n+1 fetches through this method.
		layerSummary.name = ArcGISUtils.getLayerNameByID(getMapDefaultMapParameter().layers, layerID, false);
		return layerSummary;
	}

	/**
	 * 查询指定图层中第一个要素的 geometry 属性获取图层的几何实体类型.<br/>
	 * 
	 * @param layerName 图层名
	 * @return 图层的几何实体类型.
	 */
	private com.torrerio.services.agsrest.commontypes.ArcGISGeometryType getGeometryTypeOfLayer(String layerName) {
		QueryParameterSet queryParams = new QueryParameterSet();
		QueryParameter queryParam = new QueryParameter();
		queryParam.name = layerName;
		// An empty filter with expectCount 1 and ignoreTotalCount asks for one feature of the
		// layer, geometry only, without counting the rest.
		queryParam.attributeFilter = "";
		queryParams.queryParams = new QueryParameter[] {
				queryParam
		};
		queryParams.queryOption = QueryOption.GEOMETRY;
		queryParams.expectCount = 1;
		queryParams.ignoreTotalCount = true;

		QueryResult queryResult = null;
		com.torrerio.services.agsrest.commontypes.ArcGISGeometryType type = null;

		// Any query failure or empty result returns null instead of an error, which leaves the
		// geometry type unset in the layer content.
		try {
			queryResult = this.mapComponent.queryBySQL(this.mapName, queryParams);
		} catch (MapException e) {
			return null;
		}

		if (null == queryResult || ArrayUtils.isEmpty(queryResult.recordsets)) {
			return null;
		}

		Recordset recordset = queryResult.recordsets[0];

		if (ArrayUtils.isEmpty(recordset.features)) {
			return null;
		}

		com.torrerio.services.components.commontypes.Feature feature = recordset.features[0];

		if (feature.geometry == null) {
			return null;
		}

		// The type comes from the first feature alone; the layer's other features are not
		// inspected.
		type = com.torrerio.services.agsrest.commontypes.ArcGISGeometryType.valueOf(feature.geometry.type);
		return type;
	}

	/**
	 * 根据图层名字在图层列表各图层的子图层中查找图层对象
	 * 
	 * @param layers 图层列表
	 * @param layerName 图层名字
	 * @return 图层对象
	 */
	protected Layer getLayer(List<Layer> layers, String layerName) {
		// Only the sub-layer trees of each top-level layer are searched, not the top-level layers
		// themselves; the first match in list order wins, and null means no match.
		for (Layer layer : layers) {
			LayerCollection subLayers = layer.subLayers;

			if (subLayers == null) {
				continue;
			}
			Layer findLayer = findSubLayer(subLayers, layerName);

			if (findLayer != null) {
				return findLayer;
			}
		}
		return null;
	}

	/**
	 * 从 subLayers 图层集合中寻找出名字为 layerName 的图层<br/>
	 * 内部采用递归的方式实现
	 * 
	 * @param subLayers 图层集合
	 * @param layerName 图层名字
	 * @return 找到的图层
	 */
	private Layer findSubLayer(LayerCollection subLayers, String layerName) {
		// Depth-first: each entry's name is compared, ignoring case, before its own children are
		// searched, so a match higher in a branch wins over a deeper one with the same name.
		for (int i = 0; i < subLayers.size(); i++) {
			if (subLayers.get(i).name.equalsIgnoreCase(layerName)) {
				return subLayers.get(i);
			}
			if (subLayers.get(i).subLayers != null) {
				Layer findSubLayers = findSubLayer(subLayers.get(i).subLayers, layerName);
				if (findSubLayers != null) {
					return findSubLayers;
				}
			}
		}
		return null;
	}
}
