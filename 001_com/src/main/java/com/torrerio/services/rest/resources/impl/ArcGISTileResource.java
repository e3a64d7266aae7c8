/*
 * Serves one map tile as PNG bytes. Level, column and row come from request attributes, and the
 * level is matched to a level of detail in the map's tile scheme to get a scale. The map component
 * then renders the image for that scale and tile position. The resource counts as existing only
 * when the map's default parameters enable visible scales.
 */
package com.torrerio.services.rest.resources.impl;

import com.torrerio.services.agsrest.util.ArcGISUtils;
import com.torrerio.services.components.MapException;
import com.torrerio.services.components.commontypes.ArcGISSpatialReference;
import com.torrerio.services.components.commontypes.ImageOutputOption;
import com.torrerio.services.components.commontypes.LODInfo;
import com.torrerio.services.components.commontypes.MapImage;
import com.torrerio.services.components.commontypes.MapParameter;
import com.torrerio.services.components.commontypes.PrjCoordSys;
import com.torrerio.services.components.commontypes.ReturnType;
import com.torrerio.services.rest.AGSRestConfig;
import com.torrerio.services.rest.HttpException;
import com.torrerio.services.rest.commontypes.ImageResourceType;
import com.torrerio.services.rest.util.MappingUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.restlet.Context;
import org.restlet.Request;
import org.restlet.Response;
import org.restlet.data.MediaType;
import org.restlet.data.Status;
import org.restlet.representation.Variant;

public class ArcGISTileResource extends TileImageResource {

	private static final String LEVEL_KEY = "level";

	private static final String COLUMN_KEY = "column";

	private static final String ROW_KEY = "row";

	/**
	 * Set at construction, and getLastModified reports this instant.
	 */
	private long lastModified = System.currentTimeMillis();

	private AGSRestConfig restConfig;
	protected AGSRestConfig getRestConfig() {
		return restConfig;
	}
	public ArcGISTileResource(Context context, Request request, Response response) {
		super(context, request, response);
		List<String> operations = new ArrayList<>();
		operations.add("GET");
		operations.add("HEAD");
		addSupportedOperations(operations);
		restConfig = this.getRestContext().getInterfaceContext().getConfig(AGSRestConfig.class);
	}
	
	@Override
	public boolean isResourceExist() {
		return super.isResourceExist() && getDefaultMapParameter().visibleScalesEnabled;
	}
	
	@Override
	public long getLastModified() {
		return lastModified;
	}

	@Override
	protected Map<String, Class> createArithParamClassMappings() {
		Map<String, Class> params = new HashMap<>();
		params.put(LEVEL_KEY, int.class);
		// Level is parsed to int, and column and row to long, before runArithMetic casts them.
		params.put(COLUMN_KEY, long.class);
		params.put(ROW_KEY, long.class);
		return params;
	}

	@Override
	protected ImageResourceType getImageResourceType() {
		return ImageResourceType.TILEIMAGE;
	}
	@Override
	public Map<String, String> getURLParameter() {
		Map<String, String> params = new HashMap<>();
		// Values come from request attributes rather than the query string, so a missing attribute
		// puts null in the map.
		params.put(LEVEL_KEY, (String) this.getRequest().getAttributes().get(LEVEL_KEY));
		params.put(COLUMN_KEY, (String) this.getRequest().getAttributes().get(COLUMN_KEY));
		params.put(ROW_KEY, (String) this.getRequest().getAttributes().get(ROW_KEY));
		return params;
	}
	@Override
	protected Object runArithMetic(Map paramsMap) {
		byte[] data = null;
		int currLevel = (Integer) paramsMap.get(LEVEL_KEY);
		double scale = 0.0;
		PrjCoordSys prjCoordSys = mappingUtil.getMapPrjCoordSys(mapName);
		ArcGISSpatialReference spatialReference = new ArcGISSpatialReference(prjCoordSys.epsgCode);
		// Walks the levels of detail built from the default map parameter and the map's EPSG code.
		// If no level matches currLevel, the scale stays 0.0 and is still passed on.
		for (LODInfo lod : ArcGISUtils.getTileInfo(getDefaultMapParameter(), spatialReference).lods) {
			if (lod.level == currLevel) {
				scale =  ArcGISUtils.scaleDenominator(lod.scale);
				break;
			}
		}
		Map<String, Object> parameterMap = new HashMap<>();
		parameterMap.put("scale",scale);
		// Column is passed as x and row as y.
		parameterMap.put("x",paramsMap.get(COLUMN_KEY));
		parameterMap.put("y",paramsMap.get(ROW_KEY));
		try {
			MapParameter mapParam = getMapParameterForCurrentRequest(parameterMap);
			mapParam.returnType = ReturnType.BINARY;
			ImageOutputOption imageOutputOption = MappingUtil.getOutputOptionFormRequest(parameterMap, this.getRequest());
			// Tiles are transparent unless the config exists and its isNotUseTransparentTile
			// returns true; with no config they stay transparent.
			imageOutputOption.transparent = restConfig == null || !restConfig.isNotUseTransparentTile();
			MapImage result = mapComponent.getMapImage(mapParam, imageOutputOption);
			// A missing image or missing image data leaves data null.
			if (result != null && result.imageData != null) {
				data = result.imageData;
			}
		} catch (MapException e) {
			// Rendering failures become a 500 carrying the map error's message.
			throw new HttpException(Status.SERVER_ERROR_INTERNAL, e.getMessage(), e);
		}
		return data;
	}
	
	@Override
	public Variant getPreferredVariant() {
		Variant v = new Variant();
		v.setMediaType(getImageMediaType());
		return v;
	}
	
	private static MediaType getImageMediaType() {
		return MediaType.IMAGE_PNG;
	}
}
