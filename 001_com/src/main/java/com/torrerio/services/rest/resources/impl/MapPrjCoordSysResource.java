/*
 * Exposes the projected coordinate system of one map as a GET/HEAD resource. The map name is
 * resolved from the request once, in the constructor. The resource exists only when MappingUtil
 * finds a map component with that name, and its content is what MappingUtil returns for that map.
 */
package com.torrerio.services.rest.resources.impl;

import com.torrerio.services.rest.resources.ResourceBaseAdapter;
import com.torrerio.services.rest.util.MappingUtil;

import java.util.ArrayList;
import java.util.List;

import org.restlet.Context;
import org.restlet.Request;
import org.restlet.Response;

/**
 * 获取地图坐标系资源类。
 */
public class MapPrjCoordSysResource extends ResourceBaseAdapter {

	private MappingUtil	mappingUtil	= new MappingUtil(this);

	private String		mapName		= null;

	public MapPrjCoordSysResource(Context context, Request request, Response response) {
		super(context, request, response);
		mapName = mappingUtil.getMapName(request);
		List<String> options = new ArrayList<String>();
		options.add("GET");
		options.add("HEAD");
		addSupportedOperations(options);
	}

	@Override
	public Object getResourceContent() {
		return mappingUtil.getMapPrjCoordSys(mapName);
	}

	@Override
	public boolean isResourceExist() {
		if (mappingUtil.getMapComponent(mapName) != null) {
			return true;
		}
		return false;
	}
}
