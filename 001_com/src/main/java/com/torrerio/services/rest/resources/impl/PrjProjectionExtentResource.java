/*
 * Exposes the projection extent of one map, read-only over GET and HEAD. The map name is resolved
 * from the request once in the constructor and reused by both methods, and isResourceExist reports
 * the resource missing when no map component serves that name.
 */
package com.torrerio.services.rest.resources.impl;

import com.torrerio.services.rest.resources.ResourceBaseAdapter;
import com.torrerio.services.rest.util.MappingUtil;

import java.util.ArrayList;
import java.util.List;

import org.restlet.Context;
import org.restlet.Request;
import org.restlet.Response;

public class PrjProjectionExtentResource extends ResourceBaseAdapter {
	
	
	private MappingUtil mappingUtil;
	private String mapName;
	
	public PrjProjectionExtentResource(Context context, Request request, Response response) {
		super(context, request, response);
		this.mappingUtil = new MappingUtil(this);
		this.mapName = mappingUtil.getMapName(request);
		List<String> listOperations = new ArrayList<String>();
		listOperations.add("GET");
		listOperations.add("HEAD");
		this.addSupportedOperations(listOperations);
	}

	@Override
	public Object getResourceContent() {
		// Looks the component up again and calls it without a null check, so this relies on a
		// component being found for mapName.
		return mappingUtil.getMapComponent(mapName).getProjectionExtent(mapName);
	}
	
	@Override
	public boolean isResourceExist() {
		if (mappingUtil.getMapComponent(mapName) == null) {
			return false;
		}
		return true;
	}

}
