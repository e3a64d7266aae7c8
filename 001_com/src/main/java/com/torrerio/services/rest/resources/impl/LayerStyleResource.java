/*
 * Reports the style of a layer found through LayerResource. Only GET and HEAD are listed as
 * supported, while the body decoding and update hooks pass a Style to the inherited layer style
 * helpers.
 */
package com.torrerio.services.rest.resources.impl;

import com.torrerio.services.components.commontypes.Style;
import com.torrerio.services.rest.HttpException;

import java.util.ArrayList;
import java.util.List;

import org.restlet.Context;
import org.restlet.Request;
import org.restlet.Response;

/**
 * 图层样式资源类<br/>
 */
public class LayerStyleResource extends LayerResource {

	/**
	 * 图层样式资源构造函数<br/>
	 */
	public LayerStyleResource(Context context, Request request, Response response) {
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
		return getLayerStyle();
	}

	/* (non-Javadoc)
	 * @see com.torrerio.services.rest.resources.ResourceBaseAdapter#getRequestEntityObject()
	 */
	@Override
	public Object getRequestEntityObject() throws HttpException {
		// The body is decoded into the components Style type, not the KML Style used by the KML
		// style resources.
		return getRequestEntityObject(Style.class);
	}

	/* (non-Javadoc)
	 * @see com.torrerio.services.rest.resources.ResourceBaseAdapter#checkRequestEntityObjectValid(java.lang.Object)
	 */
	@Override
	public void checkRequestEntityObjectValid(Object object) {
		// Only a null body is rejected here.
		checkRequestEntityObjectNull(object);
	}

	/* (non-Javadoc)
	 * @see com.torrerio.services.rest.resources.ResourceBaseAdapter#update(java.lang.Object)
	 */
	@Override
	public void update(Object content) throws HttpException {
		updateLayerStyle(content);
	}
}
