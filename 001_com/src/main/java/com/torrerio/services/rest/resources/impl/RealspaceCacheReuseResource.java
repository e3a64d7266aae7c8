/*
 * Exposes the global "realspaceCacheCanReuse" setting as a REST resource. GET reads the setting
 * through the management util. PUT parses the body as a boolean and rejects a null body with 400.
 * It then writes the value back as a string global property and records an operation-log entry.
 * The operation-log details are taken from the request in the constructor, so each update's log
 * line carries that request's information.
 */
package com.torrerio.services.rest.resources.impl;

import com.torrerio.services.rest.HttpException;
import com.torrerio.services.rest.management.util.ManagementUtil;
import com.torrerio.services.util.LogUtil;
import com.torrerio.services.util.OperationResourceManager;
import com.torrerio.services.util.ResourceManager;
import com.torrerio.services.util.log.OperationLogBasicInfo;

import org.restlet.Context;
import org.restlet.Request;
import org.restlet.Response;
import org.restlet.data.Status;
import org.slf4j.cal10n.LocLogger;

/**
 * <p>
 * 实景缓存是否可复用。<br>
 * </p>
 * <ul>
 * <li>GET：返回实景缓存是否可复用</li>
 * <li>HEAD：查询是否存在该资源</li>
 * <li>PUT：更新实景缓存是否可复用，请求体为布尔值</li>
 * </ul>
 */
public class RealspaceCacheReuseResource extends ManagerResourceBase {
	private static ResourceManager resourceManager = ManagementResourceUtil.getResourceManager();
	static LocLogger logger = LogUtil.getLocLogger(RealspaceCacheKeyResource.class, resourceManager);

	private static OperationResourceManager operationResourceManager = ManagementResourceUtil
			.getOperationResourceManager();

	static LocLogger operationLogger = LogUtil.getOperationLocLogger(RealspaceCacheKeyResource.class,
			operationResourceManager);

	/**
	 * Captured once per request in the constructor and appended to every operation-log message
	 * written by update.
	 */
	private OperationLogBasicInfo operationLogInfo;

	public RealspaceCacheReuseResource(Context context, Request request, Response response) {
		super(context, request, response);
		// Limits this resource to GET, HEAD and PUT, so other methods are not dispatched to it.
		setSupportedOperations(util.supportedOperations("GET", "HEAD", "PUT"));
		operationLogInfo = ManagementUtil.getOpLogBasicInfo(request);
	}

	@Override
	public final Object getResourceContent() {
		return util.isRealspaceCacheCanReuse();
	}

	@Override
	public final Object getRequestEntityObject() {
		// The body is read as the primitive boolean type, so only a value that parses as a boolean
		// reaches update.
		return super.getRequestEntityObject(Boolean.TYPE);
	}

	public final void checkRequestEntityObjectValid(Object requestEntityObject) {
		// A missing or unparseable body arrives as null and is answered with 400 here, before
		// update would unbox it.
		if (requestEntityObject == null) {
			throw new HttpException(Status.CLIENT_ERROR_BAD_REQUEST,
					resourceManager.getMessage("RealspaceCacheKeyResource.checkRequestEntityObjectValid.argument.null"));
		}
	}

	@Override
	public final void update(Object requestEntityObject) {
		// Unboxing a null here would throw NullPointerException, so the value must already have
		// passed checkRequestEntityObjectValid.
		boolean cacheCanReuse = (Boolean) requestEntityObject;
		// Stored as the string "true" or "false" in the global configuration, which
		// getResourceContent later reads back through util.
		util.getConfiguration().setGlobalProperty("realspaceCacheCanReuse",
				String.valueOf(cacheCanReuse));

		// Enabling and disabling use different message keys, so the log shows which direction the
		// change went.
		if (cacheCanReuse) {
			operationLogger.info(operationResourceManager.getMessage("RealspaceCacheReuseResource.update.enableReuse")
					+ operationLogInfo);
		} else {
			operationLogger.info(operationResourceManager.getMessage("RealspaceCacheReuseResource.update.disableReuse")
					+ operationLogInfo);
		}

	}

	/**
	 * Package-private way for code in the same package to swap in another ManagementRestUtil in
	 * place of the inherited util.
	 */
	void setUtil(ManagementRestUtil util) {
		this.util = util;
	}

}
