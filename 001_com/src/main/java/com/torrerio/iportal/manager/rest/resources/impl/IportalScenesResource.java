/*
 * Read-only GET/HEAD resource that always reports itself as existing and whose content is the
 * fixed integer 4 on every request.
 */
package com.torrerio.iportal.manager.rest.resources.impl;

import java.util.Arrays;

import org.restlet.Context;
import org.restlet.Request;
import org.restlet.Response;
import org.restlet.data.Method;

public class IportalScenesResource extends IportalResourceBase{
	
	public IportalScenesResource(Context context, Request request, Response response) {
        super(context, request, response);
        setSupportedOperations(Arrays.asList(Method.GET.getName(), Method.HEAD.getName()));
    }

	@Override
	public final Object getResourceContent() {
		return 4;
	}

	@Override
	public final boolean isResourceExist() {
		return true;
	}


}
