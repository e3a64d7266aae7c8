/*
 * Base for read-only service resources. It allows only GET and HEAD, reads the object ID field
 * from AGSRestConfig when constructed, and answers in the media type ArcGISResourceUtil picks from
 * the request.
 */
package com.torrerio.services.rest.resources.impl;

import com.torrerio.services.rest.AGSRestConfig;
import com.torrerio.services.rest.resource.AGSResource;
import com.torrerio.services.rest.util.ArcGISResourceUtil;
import com.torrerio.services.util.ResourceManager;
import com.torrerio.services.util.TypedResourceManager;

import java.util.ArrayList;
import java.util.List;

import org.restlet.Context;
import org.restlet.Request;
import org.restlet.Response;
import org.restlet.representation.Variant;

public abstract class ArcGISServiceResourceBase extends DefaultResourceBase {
	/**
	 * Each instance builds its own message lookup over the AGSResource keys.
	 */
	protected ResourceManager resource = new TypedResourceManager(AGSResource.class);
	protected String objectIdField;

	public ArcGISServiceResourceBase(Context context, Request request, Response response) {
		super(context, request, response);
		List<String> operations = new ArrayList<>();
		operations.add("GET");
		operations.add("HEAD");
		this.setSupportedOperations(operations);
		objectIdField = this.getRestContext().getInterfaceContext().getConfig(AGSRestConfig.class).getObjectIdField();
	}

	@Override
	public Variant getPreferredVariant() {
		Variant v = new Variant();

		v.setMediaType(new ArcGISResourceUtil().getPreferedMediaType(this.getRequest()));

		return v;
	}
}
