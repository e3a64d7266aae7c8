/*
 * Serves one map layer, picked by the layerID request attribute, by reusing the all-layers
 * resource: it checks that the ID resolves to a layer name in the map's default parameters, then
 * builds that single layer's content through the inherited helpers.
 */
package com.torrerio.services.rest.resources.impl;

import com.torrerio.services.agsrest.util.ArcGISUtils;
import com.torrerio.services.components.commontypes.Layer;
import com.torrerio.services.components.commontypes.MapParameter;
import com.torrerio.services.rest.util.MappingUtil;

import java.util.ArrayList;
import java.util.List;

import org.restlet.Context;
import org.restlet.Request;
import org.restlet.Response;

/**
 * Layer 服务的请求资源对应此类<br/>
 * <strong>Layer服务</strong>，获取一个图层信息。<br/>
 */
public class ArcGISLayerResource extends ArcGISLayersResource {

	protected String layerID;

	public ArcGISLayerResource(Context context, Request request, Response response) {
		super(context, request, response);
		// 设置支持状态及 http 方法。
		List<String> methods = new ArrayList<String>();
		methods.add("HEAD");
		methods.add("GET");
		addSupportedOperations(methods);
		this.mappingUtil = new MappingUtil(this);
		this.mapName = this.mappingUtil.getMapName(request);
		this.mapComponent = this.mappingUtil.getMapComponent(this.mapName);
		// Read as a string from the route attributes and parsed to an int on each use, so a
		// missing or non-numeric value makes Integer.parseInt throw NumberFormatException.
		this.layerID = (String) getRequest().getAttributes().get("layerID");
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public boolean isResourceExist() {
		if (!this.mappingUtil.isMapExist(this.mapName)) {
			return false;
		}

		int theLayerID = Integer.parseInt(this.layerID);
		// A null name means no layer in the default parameters carries this ID, so the resource is
		// reported as absent.
		String layerName = ArcGISUtils.getLayerNameByID(getMapDefaultMapParameter().layers, theLayerID, false);

		if (null == layerName) {
			return false;
		}

		return true;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public Object getResourceContent() {
		MapParameter mapParameter = getMapDefaultMapParameter();
		int theLayerID = Integer.parseInt(this.layerID);
		String theLayerName = ArcGISUtils.getLayerNameByID(mapParameter.layers, theLayerID, false);
		Layer theLayer = getLayer(mapParameter.layers, theLayerName);

		return getArcGISLayerContent(theLayer, theLayerID, mapParameter);
	}

}
