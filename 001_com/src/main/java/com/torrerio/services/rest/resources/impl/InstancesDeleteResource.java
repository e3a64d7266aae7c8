/*
 * Deletes service instances in a batch over POST. getRequestEntityObject decodes the request body
 * into an array of instance names. createChild removes those services from the configuration in
 * one call, then deletes each instance's authorisation. It returns a result marked as not
 * asynchronous.
 */
package com.torrerio.services.rest.resources.impl;

import com.torrerio.services.rest.HttpException;
import com.torrerio.services.rest.PostResult;
import com.torrerio.services.rest.decoders.Decoder;
import com.torrerio.services.security.Manager;
import com.torrerio.services.util.LogUtil;
import com.torrerio.services.util.OperationResourceManager;

import java.util.Arrays;

import org.restlet.Context;
import org.restlet.Request;
import org.restlet.Response;
import org.slf4j.cal10n.LocLogger;

/**
 * 批量删除服务实例的资源类。
 */
public class InstancesDeleteResource extends ManagerResourceBase {
	private static OperationResourceManager operationResourceManager = ManagementResourceUtil
			.getOperationResourceManager();
	static LocLogger operationLogger = LogUtil.getOperationLocLogger(InstancesDeleteResource.class,
			InstancesDeleteResource.operationResourceManager);
	/**
	 * Field initialisers run after the superclass constructor, so restUtil is ready when the
	 * constructor body sets the supported operations.
	 */
	private ManagementRestUtil restUtil = new ManagementRestUtil(getRestContext());

	/**
	 * 默认的构造函数。
	 * @param context 上下文环境。
	 * @param request 请求。
	 * @param response 响应。
	 */
	public InstancesDeleteResource(Context context, Request request, Response response) {
		super(context, request, response);
		// Only POST, GET and HEAD are accepted.
		setSupportedOperations(restUtil.supportedOperations("POST", "GET", "HEAD"));
	}

	public void checkRequestEntityObjectValid(Object object) {

	}	

	@Override
	public PostResult createChild(Object object) throws HttpException {
		String[] instances = (String[]) object;
		// All services are removed in one call before any authorisation is deleted.
		restUtil.getConfiguration().removeServices(Arrays.asList(instances));
		for (String instance : instances) {
			Manager.getInstance().deleteInstanceAuthorisation(instance);
		}
		PostResult result = new PostResult();
		result.isAsynchronizedReturn = false;
		return result;
	}

	@Override
	public Object getRequestEntityObject() throws HttpException {
		
		Object result = null;
		// The decoder is chosen by the media type of the request entity.
		Decoder decoder = getAdaptedDecoder(getRequestEntityVariant().getMediaType());
		String content = getRequest().getEntityAsText();
		try {
			// The body is decoded as a String array, which is the type createChild casts to.
			result = decoder.toObject(content, String[].class);
		} catch (Exception e) {
			// A decoding error is only logged at debug level, and null is returned.
			operationLogger.debug(e.getMessage(), e);
		}
		return result;
	}
}
