/*
 * GET clears the cached realspace data for the dataset named by dataName, using the realspace
 * component inherited from Map3DDatasetResource. It returns the component's boolean success flag.
 */
package com.torrerio.services.rest.resources.impl;

import com.torrerio.services.components.commontypes.RealspaceException;
import com.torrerio.services.rest.HttpException;

import org.restlet.Context;
import org.restlet.Request;
import org.restlet.Response;
import org.restlet.data.Status;

/**
 * <p>
 * 实景缓存资源。<br>
 * </p>
 * <ul>
 * <li>GET：清除缓存中的缓存数据，并返回是否成功的标志(true or false)。</li>
 * </ul>
 * 
 */
public class RealspaceCleanCacheResource extends Map3DDatasetResource {

	public RealspaceCleanCacheResource(Context context, Request request, Response response) {
		super(context, request, response);
	}

	@Override
	public Object getResourceContent() {
		boolean success;
		try {
			success = realspace.cleanCacheData(dataName);
		} catch (RealspaceException e) {

			// A RealspaceException becomes a 400 response that carries the component's message and
			// keeps the exception as the cause.
			throw new HttpException(Status.CLIENT_ERROR_BAD_REQUEST, e.getMessage(), e);
		}
		return success;
	}

}
