/*
 * Distance measurement resource on a map. It flags the base measure logic as distance mode,
 * requires a map capability for the resource to exist, and adds a mode parameter typed
 * DistanceMode.
 */
package com.torrerio.services.rest.resources.impl;

import com.torrerio.services.components.commontypes.DistanceMode;
import com.torrerio.services.components.commontypes.MapCapability;

import java.util.Map;

import org.restlet.Context;
import org.restlet.Request;
import org.restlet.Response;

/**
 * 测距服务资源。
 *
 */
public class DistanceResource extends MeasureResourceBase {

	/**
	 * 本类的构造函数。
	 */
	public DistanceResource(Context context, Request request, Response response) {
		super(context, request, response);
	}

	@Override
	protected boolean isMeasureDistance() {
		return true;
	}

	@Override
	public boolean isResourceExist() {
		if (!super.isResourceExist()) {
			return false;
		}
		// Existence also requires the map component to report MapCapability.Area for this map;
		// otherwise the resource counts as absent.
		return mappingUtil.getMapComponent(mapName).support(this.mapName, MapCapability.Area);
	}

	/**
	 * 在父类的参数类型映射中加入 mode 参数的类型 {@link DistanceMode}。
	 */
	@Override
	protected Map<String, Class> createArithParamClassMappings() {
		Map<String, Class> classMappings = super.createArithParamClassMappings();
		classMappings.put("mode", DistanceMode.class);

		return classMappings;
	}
}
