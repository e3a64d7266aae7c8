/*
 * Area measurement resource: it selects area rather than distance, and exists only where the base
 * resource exists and the map component supports the Area capability.
 */
package com.torrerio.services.rest.resources.impl;

import com.torrerio.services.components.commontypes.MapCapability;

import org.restlet.Context;
import org.restlet.Request;
import org.restlet.Response;

public class AreaResource extends MeasureResourceBase {

	public AreaResource(Context context, Request request, Response response) {
		super(context, request, response);
	}

	@Override
	protected boolean isMeasureDistance() {
		return false;
	}

	@Override
	public boolean isResourceExist() {
		if (!super.isResourceExist()) {
			return false;
		}
		return mappingUtil.getMapComponent(mapName).support(mapName, MapCapability.Area);
	}
}
