/*
 * For the EPSG code in the epsg URL parameter, returns the code itself, its projected coordinate
 * system as WKT and, when an envelope is known for the code, the envelope and origin as
 * comma-separated strings. Supports GET and HEAD only.
 */
package com.torrerio.services.rest.resources.impl;

import com.torrerio.services.components.commontypes.Rectangle2D;
import com.torrerio.services.util.CoordinateConversionTool;
import com.torrerio.services.util.PrjCoordSysConversionTool;

import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang3.math.NumberUtils;
import org.restlet.Context;
import org.restlet.Request;
import org.restlet.Response;

public class PrjCoordSysResource extends ManagerResourceBase {

	public PrjCoordSysResource(Context context, Request request, Response response) {
		super(context, request, response);
		setSupportedOperations(util.supportedOperations(new String[] { "GET", "HEAD" }));
	}

	@Override
	public Object getResourceContent() {
		Map<String, String> result = new HashMap<>();
		Map<String, String> urlParameterMap = getURLParameter();
		String epsg = urlParameterMap.get("epsg");
		// A missing or non-numeric epsg falls back to 0, and the echoed "epsg" entry is the parsed
		// number, so "abc" comes back as "0".
		int epsgInt = NumberUtils.toInt(epsg,0);
		result.put("epsg", String.valueOf(epsgInt));
		result.put("WKT", PrjCoordSysConversionTool.toWKT(PrjCoordSysConversionTool.getPrjCoordSys(epsgInt)));
		Rectangle2D envelope = CoordinateConversionTool.getEnvelope(epsgInt);
		// Without an envelope, the map holds only epsg and WKT.
		if (envelope == null) {
			return result;
		}
		result.put("envelope", envelope.getLeft() + "," + envelope.getBottom() + "," + envelope.getRight() + "," + envelope.getTop());
		// The origin is the upper-left corner: the envelope's left and top values joined by a
		// comma.
		result.put("origin",  envelope.getLeft() + "," + envelope.getTop());
		return result;
	}

}
