/*
 * Base for tile resources that render Web Mercator map tiles for third-party clients.
 * runArithMetic turns the tile column, row and level supplied by the subclass into view bounds. It
 * requests a square image of the tile size from the map component and returns its raw bytes.
 * Subclasses decide how x, y and z are read from the request, how they map to bounds and which
 * media type the response advertises.
 */
package com.torrerio.services.rest.resources.impl;

import com.torrerio.services.components.MapException;
import com.torrerio.services.components.commontypes.ImageOutputOption;
import com.torrerio.services.components.commontypes.MapImage;
import com.torrerio.services.components.commontypes.MapParameter;
import com.torrerio.services.components.commontypes.Rectangle2D;
import com.torrerio.services.components.commontypes.ReturnType;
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

public abstract class ThirdPartyTileResourceBase extends ImageResource {

	/**
	 * 默认的瓦片大小
	 */
	protected final static int DEFAULT_TILE_SIZE = 256;

	private final static int WEB_MERCATOR_EPSG_CODE = 3857;
	
	public ThirdPartyTileResourceBase(Context context, Request request,
			Response response) {
		super(context, request, response);
		List<String> opertaions = new ArrayList<String>();
		opertaions.add("GET");
		opertaions.add("HEAD");
		this.addSupportedOperations(opertaions);
	}

	@Override
	public boolean isResourceExist() {
		// A tile source is reported only when the underlying image resource exists and its default
		// map parameter uses EPSG 3857.
		return super.isResourceExist() && getDefaultMapParameter().prjCoordSys.epsgCode == 3857;
	}
	
	@Override
	public Variant getPreferredVariant() {
		Variant preferredVariant = super.getPreferredVariant();
		preferredVariant.setMediaType(getPreferedMediaType());
		return preferredVariant;
	}
	
	@Override
	protected ImageResourceType getImageResourceType() {
		return ImageResourceType.IMAGE;
	}
	
	@Override
	protected Object runArithMetic(java.util.Map parameterMap) {
		Map<String, Object> paras = new HashMap<String, Object>();
		// Width and height are both the tile size, 256 by default, so each request renders a 256 x
		// 256 image; a fractional size from an override is truncated by the cast.
		int tileSize = (int)getTileSize(parameterMap);
		paras.put("width", tileSize);
		paras.put("height", tileSize);
		paras.put("viewBounds", getViewbounds(getX(parameterMap),getY(parameterMap),getZ(parameterMap)));
		try {
			MapParameter mapParameter = super.getMapParameterForCurrentRequest(paras);
			// Binary return is requested; if the image or its bytes come back null, the method
			// returns null.
			mapParameter.returnType = ReturnType.BINARY;
			
			ImageOutputOption outputOption = MappingUtil.getOutputOptionFormRequest(paras,this.getRequest());
			MapImage mapImage = this.mapComponent.getMapImage(mapParameter, outputOption);
			if (mapImage != null && mapImage.imageData != null) {
				return mapImage.imageData;
			}
			return null;
		} catch (MapException e) {
			// Map errors become HTTP 500 with the original message and cause.
			throw new HttpException(Status.SERVER_ERROR_INTERNAL, e.getMessage(), e);
		}
	}
	
	protected double getTileSize(java.util.Map<String, Object> parameterMap){
		return DEFAULT_TILE_SIZE;
	}
	
	protected abstract int getX(java.util.Map<String, Object> parameterMap);

	protected abstract int getY(java.util.Map<String, Object> parameterMap);

	protected abstract int getZ(java.util.Map<String, Object> parameterMap);
	
	protected abstract Rectangle2D getViewbounds(int x ,int y,int z);
	
	protected abstract MediaType getPreferedMediaType();
}
