/*
 * Base for third-party search resources over one map. The constructor resolves the map name and
 * its map component from the request. isResourceExist accepts only maps that allow SQL or keyword
 * queries and whose default projection is Web Mercator (EPSG 3857). Subclasses supply the default
 * map parameter and can use getQueryableLayers and filterFields to choose which layers and fields
 * a search may touch.
 */
package com.torrerio.services.rest.resources.impl;

import com.torrerio.services.components.Map;
import com.torrerio.services.components.commontypes.DatasetType;
import com.torrerio.services.components.commontypes.FieldType;
import com.torrerio.services.components.commontypes.Layer;
import com.torrerio.services.components.commontypes.LayerCollection;
import com.torrerio.services.components.commontypes.MapCapability;
import com.torrerio.services.components.commontypes.MapParameter;
import com.torrerio.services.components.commontypes.Recordset;
import com.torrerio.services.components.commontypes.UGCLayer;
import com.torrerio.services.components.commontypes.UGCLayerType;
import com.torrerio.services.rest.resources.SimpleAlgorithmResultResourceBase;
import com.torrerio.services.rest.util.HttpUtil;
import com.torrerio.services.rest.util.MappingUtil;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.collections.map.CaseInsensitiveMap;
import org.apache.commons.lang3.math.NumberUtils;
import org.restlet.Context;
import org.restlet.Request;
import org.restlet.Response;
import org.restlet.data.Reference;

public abstract class ThirdPartyMapSearchResourceBase extends
		SimpleAlgorithmResultResourceBase {

	protected String mapName;
	protected Map mapComponent;
	/**
	 * Field initializers run before the constructor body, so this is ready when the map name and
	 * component are resolved below.
	 */
	private MappingUtil mappingUtil = new MappingUtil(this);	

	public ThirdPartyMapSearchResourceBase(Context context, Request request,
										   Response response) {
		super(context, request, response);
		List<String> lstOperations = new ArrayList<String>();
		lstOperations.add("GET");
		lstOperations.add("HEAD");
		this.addSupportedOperations(lstOperations);
		this.mapName = mappingUtil.getMapName(request);
		this.mapComponent = mappingUtil.getMapComponent(mapName);
	}
	
	protected abstract MapParameter getDefaultMapParameter();
	
	@Override
	public boolean isResourceExist() {
		if (!mappingUtil.isMapExist(mapName)) {
			return false;
		}

		// Example: a map that supports only keyword queries but whose default projection is EPSG
		// 4326 is reported as missing.
		return (mapComponent.support(mapName, MapCapability.SqlQuery) || mapComponent
				.support(mapName, MapCapability.KeywordsQuery))
				&& getDefaultMapParameter().prjCoordSys.epsgCode == 3857;
	}
	
	@Override
	public java.util.Map<String, String> getURLParameter() {
		Reference reference = this.getRequest().getResourceRef();
		String strQuery = reference.getQuery(false);
		// Wrapping in a case-insensitive map lets "Keywords" and "keywords" find the same
		// parameter; the query string is taken undecoded.
		return new CaseInsensitiveMap(HttpUtil.getURLParameters(strQuery, null));
	}

	protected String[] filterFields(String keywords, Recordset rcdset) {
		List<String> fields = new ArrayList<String>();
		// A numeric keyword such as "12" may match any column, so every field is returned. A word
		// such as "park" keeps only TEXT, WTEXT and CHAR fields. fields and fieldTypes are read by
		// the same index, so they must be aligned.
		if (!NumberUtils.isCreatable(keywords)) {
			for (int i = 0; i < rcdset.fieldTypes.length; i++) {
				if (isTextField(rcdset.fieldTypes[i])) {
					fields.add(rcdset.fields[i]);
				}
			}
			return fields.toArray(new String[fields.size()]);
		} else {
			for (int i = 0; i < rcdset.fields.length; i++) {
				fields.add(rcdset.fields[i]);
			}

			return fields.toArray(new String[fields.size()]);
		}
	}

	private boolean isTextField(FieldType fieldType){
		return fieldType.equals(FieldType.TEXT)||fieldType.equals(FieldType.WTEXT)||fieldType.equals(FieldType.CHAR);
	}
	
	protected LayerCollection getQueryableLayers(List<Layer> layers) {
		LayerCollection queryableLayers = new LayerCollection();
		for (Layer layer : layers) {
			// Only the direct sub-layers of each given layer are tested; the given layers
			// themselves are never added.
			for (int i = 0; i < layer.subLayers.size(); i++) {
				Layer subLayer = layer.subLayers.get(i);
				if (isQueryableLayer(subLayer)) {
					queryableLayers.add(subLayer);
				}
			}
		}

		return queryableLayers;
	}

	private boolean isQueryableLayer(Layer layer) {
		if (layer instanceof UGCLayer) {
			UGCLayerType ugcLayerType = ((UGCLayer) layer).ugcLayerType;
			DatasetType type = ((UGCLayer) layer).datasetInfo.type;
			
			// CAD datasets are excluded even when the layer type would otherwise qualify.
			if(type.equals(DatasetType.CAD)){
				return false;
			}			
			
			if (UGCLayerType.VECTOR.equals(ugcLayerType)
					|| UGCLayerType.THEME.equals(ugcLayerType)) {
				return true;
			}
		} else {
			if (layer.queryable) {
				return true;
			}
		}

		return false;
	}
}
