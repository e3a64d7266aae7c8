/*
 * Handles first-time creation of an administrator account. GET always reports the resource as
 * existing and returns a map holding formerUrl. That value comes from the query parameter, or is
 * derived from the request URL up to the REST root path. PUT and POST bodies are bound to
 * SetupAdminParameter and checked for a non-empty username, password and password2. update then
 * refuses if an admin already exists, requires the two passwords to match, and asks the security
 * Manager to add the user. Success goes to the operation log, and any failure while adding the
 * user becomes HTTP 400.
 */
package com.torrerio.services.rest.resources.impl;

import ch.qos.cal10n.IMessageConveyor;
import ch.qos.cal10n.MessageConveyor;

import com.torrerio.services.rest.HttpException;
import com.torrerio.services.rest.management.security.SetupAdminParameter;
import com.torrerio.services.rest.management.util.ManagementUtil;
import com.torrerio.services.security.Manager;
import com.torrerio.services.util.LogUtil;
import com.torrerio.services.util.OperationResourceManager;
import com.torrerio.services.util.ResourceManager;
import com.torrerio.services.util.log.OperationLogBasicInfo;

import java.net.HttpURLConnection;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.apache.commons.lang.StringUtils;
import org.restlet.Context;
import org.restlet.Request;
import org.restlet.Response;
import org.restlet.data.Status;
import org.slf4j.cal10n.LocLogger;
import org.slf4j.cal10n.LocLoggerFactory;

public class SetupAdminResource extends ManagerResourceBase {

	private static ResourceManager resourceManager = ManagementResourceUtil
			.getResourceManager();

	/**
	 * Default-locale message conveyor feeding a plain localized logger. That logger is used for
	 * error stack traces and is separate from the operation logger.
	 */
	private static IMessageConveyor messageConveyor = new MessageConveyor(
			Locale.getDefault());
	private static LocLoggerFactory locLoggerFactory = new LocLoggerFactory(
			messageConveyor);

	private static LocLogger logger = locLoggerFactory
			.getLocLogger(SetupAdminResource.class);

	private OperationResourceManager operationResourceManager = ManagementResourceUtil
			.getOperationResourceManager();

	/**
	 * Operation logger; only the successful creation of the admin is written to it.
	 */
	private LocLogger operationLogger = LogUtil.getLocLogger(
			ProviderSettingResource.class, operationResourceManager);
	
	private OperationLogBasicInfo logBasicInfo;

	public SetupAdminResource(Context context, Request request,
			Response response) {
		super(context, request, response);

		setSupportedOperations(util.supportedOperations("GET", "PUT", "POST"));
		// Request details captured once and appended to the success log line.
		logBasicInfo = ManagementUtil.getOpLogBasicInfo(request);
	}

	@Override
	public final boolean isResourceExist() {
		// Always true, so GET never answers not-found, whether or not an admin has been set up.
		return true;
	}

	@Override
	public final Object getResourceContent() {

		String formerUrl = getURLParameter().get("formerUrl");
		if (formerUrl == null) {
			String rootPath = getRestContext().getRestConfig().getRootPath();
			String remainingURL = getRemainingURL();
			formerUrl = remainingURL.substring(0,
					remainingURL.indexOf(rootPath) + rootPath.length());
			if (!formerUrl.endsWith("/"))
				formerUrl += "/";
		}

		Map<String, Object> setupAdminMap = new HashMap<String, Object>();
		setupAdminMap.put("formerUrl", formerUrl);
		return setupAdminMap;
	}

	/**
	 * Fails with 400 on a null body or on any null or empty field. Whether the two passwords match
	 * is checked later, in update.
	 */
	public final void checkRequestEntityObjectValid(Object setupAdminParameter) {
		if (null == setupAdminParameter) {
			HttpException exception = new HttpException(resourceManager
					.getMessage("param.null", new String[] {
							"checkRequestEntityObjectValid",
							"setupAdminParameter" }));
			exception.setErrorStatus(Status.CLIENT_ERROR_BAD_REQUEST);
			throw exception;
		}

		SetupAdminParameter parameter = (SetupAdminParameter) setupAdminParameter;

		String username = parameter.username;
		if (null == username || username.equals("")) {
			throw new HttpException(Status.CLIENT_ERROR_BAD_REQUEST,
					resourceManager
							.getMessage("SetupAdminResource.checkRequestEntityObjectValid.username.null"));
		}

		String password = parameter.password;
		if (null == password || password.equals("")) {
			throw new HttpException(Status.CLIENT_ERROR_BAD_REQUEST,
					resourceManager
							.getMessage("SetupAdminResource.checkRequestEntityObjectValid.password.null"));
		}

		String password2 = parameter.password2;
		if (null == password2 || password2.equals("")) {
			throw new HttpException(Status.CLIENT_ERROR_BAD_REQUEST,
					resourceManager
							.getMessage("SetupAdminResource.checkRequestEntityObjectValid.password2.null"));
		}

	}

	@Override
	public final Object getRequestEntityObject() {
		return util
				.getRequestEntityObject(this, SetupAdminParameter.class);
	}

	@Override
	public void update(Object setupAdminParameter) {
		final Manager securityManager = Manager.getInstance();
		// Only one initial admin can be created through this resource. Once any admin exists,
		// every further call fails with 400.
		if (securityManager.isAdminExistsOrNot()) {
			throw new HttpException(HttpURLConnection.HTTP_BAD_REQUEST,
					resourceManager
							.getMessage("SetupAdminResource.update.adminExists"));
		}

		SetupAdminParameter parameter = (SetupAdminParameter) setupAdminParameter;

		String username = parameter.username;
		String password = parameter.password;
		// A mismatch between password and password2 is rejected with a fixed English message
		// rather than a localized one.
		if (password == null || !password.equals(parameter.password2)) {
			throw new HttpException(Status.CLIENT_ERROR_BAD_REQUEST,
					"password and password2 do not match");
		}

		// Any exception from addAdminUser is logged with its stack trace and rethrown as 400. An
		// empty exception message is replaced by a localized unknown-error text.
		try {
			securityManager.addAdminUser(username, password);
			this.operationLogger.info(this.operationResourceManager.getMessage("SetupAdminResource.createAdmin.success",username)+logBasicInfo);
		} catch (Exception e) {
			logger.error(e.getMessage(), e);
			String exceptionMessage = e.getMessage();
			if (StringUtils.isEmpty(exceptionMessage)) {
				exceptionMessage = resourceManager.getMessage("SetupAdminResource.update.unknown_error");
			}
			throw new HttpException(Status.CLIENT_ERROR_BAD_REQUEST,
					exceptionMessage, e);
		}

	}
}
