/*
 * Base for resources that serve one map to third-party clients. The constructor limits operations
 * to GET and HEAD and resolves the map name from the request. Existence is checked against that
 * name, and the preferred variant gets the media type chosen by the subclass.
 */
package com.torrerio.services.rest.resources.impl;

import com.torrerio.services.rest.util.MappingUtil;

import java.util.ArrayList;
import java.util.List;

import org.restlet.Context;
import org.restlet.Request;
import org.restlet.Response;
import org.restlet.data.MediaType;
import org.restlet.representation.Variant;

public abstract class ThirdPartyMapResourceBase extends DefaultResourceBase {
	protected String mapName;
	protected MappingUtil mappingUtil;
	
	public ThirdPartyMapResourceBase(Context context, Request request,
			Response response) {
		super(context, request, response);
		List<String> lstOperations = new ArrayList<String>();
		lstOperations.add("GET");
		lstOperations.add("HEAD");
		this.setSupportedOperations(lstOperations);
		mappingUtil = new MappingUtil(this);
		// Resolved once per resource, so isResourceExist and subclasses work with the same name.
		mapName = mappingUtil.getMapName(this.getRequest());
	}
  
	@Override
	public boolean isResourceExist() {
		return mappingUtil.isMapExist(mapName);
	}	
	
	@Override
	public Variant getPreferredVariant() {
		Variant preferredVariant = super.getPreferredVariant();
		preferredVariant.setMediaType(getMediaType());
		return preferredVariant;
	}
	
	protected abstract MediaType getMediaType();
}
