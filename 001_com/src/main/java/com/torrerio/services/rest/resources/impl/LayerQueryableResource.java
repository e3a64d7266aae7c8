/*
 * Reports whether a layer can be queried, using the layer lookup inherited from LayerResource.
 * Only GET and HEAD are listed as supported, while the body decoding and update hooks are still
 * wired to the inherited queryable helpers.
 */
package com.torrerio.services.rest.resources.impl;

import com.torrerio.services.rest.HttpException;

import java.util.ArrayList;
import java.util.List;

import org.restlet.Context;
import org.restlet.Request;
import org.restlet.Response;

/**
 * 图层可查询属性资源类<br/>
 */
public class LayerQueryableResource extends LayerResource {

	/**
	 * 图层可查询属性资源构造函数<br/>
	 */
	public LayerQueryableResource(Context context, Request request, Response response) {
		super(context, request, response);

	    List<String> supportedOperations = new ArrayList<String>();
	    supportedOperations.add("GET");
	    supportedOperations.add("HEAD");
	    // Only GET and HEAD are listed; PUT is not among them, even though update is overridden
	    // below.
	    setSupportedOperations(supportedOperations);
	}

	/* (non-Javadoc)
	 * @see com.torrerio.services.rest.resources.ResourceBaseAdapter#getResourceContent()
	 */
	@Override
	public Object getResourceContent() {
		return getLayerQueryable();
	}

	/* (non-Javadoc)
	 * @see com.torrerio.services.rest.resources.ResourceBaseAdapter#getRequestEntityObject()
	 */
	@Override
	public Object getRequestEntityObject() throws HttpException {
		// The body is read as a boolean under the key queryable.
		return getRequestEntityBoolean("queryable");
	}

	/* (non-Javadoc)
	 * @see com.torrerio.services.rest.resources.ResourceBaseAdapter#checkRequestEntityObjectValid(java.lang.Object)
	 */
	@Override
	public void checkRequestEntityObjectValid(Object object) {
		// Only a null value is rejected here.
		checkRequestEntityObjectNull(object);
	}

	/* (non-Javadoc)
	 * @see com.torrerio.services.rest.resources.ResourceBaseAdapter#update(java.lang.Object)
	 */
	@Override
	public void update(Object content) throws HttpException {
		updateLayerQueryable(content);
	}
}
