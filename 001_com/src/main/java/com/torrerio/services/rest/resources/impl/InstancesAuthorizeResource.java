/*
 * Applies role permissions to many service instances from one POST body decoded as
 * InstancesAuthorizeSetting. The body is decoded by the decoder chosen for its media type and
 * checked for presence and type. createChild then walks the listed instances, either editing each
 * existing permitted-role set with addRoles and removeRoles or overwriting it with the body's
 * authorizeSetting. Permission changes go through the singleton Manager, and each success writes
 * an operation log entry.
 */
package com.torrerio.services.rest.resources.impl;

import com.torrerio.server.config.ServerConfiguration;
import com.torrerio.services.components.commontypes.AuthorizeSetting;
import com.torrerio.services.components.commontypes.InstancesAuthorizeSetting;
import com.torrerio.services.rest.HttpException;
import com.torrerio.services.rest.PostResult;
import com.torrerio.services.rest.decoders.Decoder;
import com.torrerio.services.rest.management.util.ManagementUtil;
import com.torrerio.services.security.Manager;
import com.torrerio.services.security.SecurityServerConfiguration;
import com.torrerio.services.util.LogUtil;
import com.torrerio.services.util.OperationResourceManager;
import com.torrerio.services.util.log.OperationLogBasicInfo;

import java.util.Arrays;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.lang3.ArrayUtils;
import org.apache.commons.lang3.StringUtils;
import org.restlet.Context;
import org.restlet.Request;
import org.restlet.Response;
import org.restlet.data.Status;
import org.slf4j.cal10n.LocLogger;

/**
 * 组件权限表资源类。
 */
public class InstancesAuthorizeResource extends ManagerResourceBase {
	private static OperationResourceManager operationResourceManager = ManagementResourceUtil
			.getOperationResourceManager();
	static LocLogger operationLogger = LogUtil.getOperationLocLogger(InstancesAuthorizeResource.class,
			InstancesAuthorizeResource.operationResourceManager);
	/**
	 * Built during field initialisation, after the superclass constructor has run, so
	 * getRestContext is available here and the constructor can use restUtil.
	 */
	private ManagementRestUtil restUtil = new ManagementRestUtil(getRestContext());
	private OperationLogBasicInfo opLogBasicInfo;

	/**
	 * 默认的构造函数。
	 * @param context 上下文环境。
	 * @param request 请求。
	 * @param response 响应。
	 */
	public InstancesAuthorizeResource(Context context, Request request, Response response) {
		super(context, request, response);
		setSupportedOperations(restUtil.supportedOperations("POST", "GET", "HEAD"));
		opLogBasicInfo = ManagementUtil.getOpLogBasicInfo(request);
	}

	public final void checkRequestEntityObjectValid(Object object) {
		if (object == null) {
			HttpException e = new HttpException(ManagementResourceUtil.getResourceManager()
					.getMessage("AuthorizeSettingResource.checkRequestEntityObjectValid.argument.null"));
			e.setErrorStatus(Status.CLIENT_ERROR_BAD_REQUEST);
			throw e;
		}

		// Rejects any other type with a 400 instead of letting the cast that createChild makes
		// fail.
		if (!(object instanceof InstancesAuthorizeSetting)) {
			HttpException e = new HttpException(ManagementResourceUtil.getResourceManager()
					.getMessage("AuthorizeSettingResource.checkRequestEntityObjectValid.argument.type.error"));
			e.setErrorStatus(Status.CLIENT_ERROR_BAD_REQUEST);
			throw e;
		}

	}

	@Override
	public PostResult createChild(Object object) throws HttpException {
		InstancesAuthorizeSetting authorizeSetting = (InstancesAuthorizeSetting) object;
		String[] instances = authorizeSetting.instances;
		ServerConfiguration configuration = restUtil.getConfiguration();
		// Edit permission is checked for all named instances before any change, and only when the
		// configuration is a SecurityServerConfiguration; if this check throws, no instance has
		// been changed yet.
		if (configuration instanceof SecurityServerConfiguration && ArrayUtils.isNotEmpty(instances)) {
			((SecurityServerConfiguration) configuration).checkServicesEditPermissions(Arrays.asList(instances));
		}
		boolean needUpdate = false;
		Map<String, AuthorizeSetting> instanceAuthorisations = Manager.getInstance()
				.getInstanceAuthorisations(instances);
		// Any role to add or remove switches from overwrite mode to edit mode for instances that
		// already have a setting.
		if (ArrayUtils.isNotEmpty(authorizeSetting.addRoles) || ArrayUtils.isNotEmpty(authorizeSetting.removeRoles)) {
			needUpdate = true;
		}

		// Empty lists replace absent arrays so the set operations below need no null checks.
		List<String> removeRoles = ArrayUtils.isEmpty(authorizeSetting.removeRoles) ? new LinkedList<String>()
				: Arrays.asList(authorizeSetting.removeRoles);
		List<String> addRoles = ArrayUtils.isEmpty(authorizeSetting.addRoles) ? new LinkedList<String>()
				: Arrays.asList(authorizeSetting.addRoles);
		if (ArrayUtils.isNotEmpty(instances)) {
			for (String instanceName : instances) {
				try {
					// Blank names are skipped without being logged.
					if (StringUtils.isNotBlank(instanceName)) {
						if (needUpdate) {
							// 这里需要根据原有authorizeSetting 以及 authorizeSetting 的参数修改原有authorizeSetting为新的authorizeSetting
							AuthorizeSetting existAuthorizeSetting = instanceAuthorisations.get(instanceName);
							if (existAuthorizeSetting != null) {
								AuthorizeSetting newAuthorizeSetting = new AuthorizeSetting(existAuthorizeSetting);
								Set<String> roleSet = new HashSet<String>();
								roleSet.addAll(Arrays.asList(newAuthorizeSetting.permittedRoles));
								roleSet.addAll(addRoles);
								// Removal follows addition, so a role in both lists ends up
								// absent: existing {a,b}, add {c}, remove {b,c} gives {a}.
								roleSet.removeAll(removeRoles);
								newAuthorizeSetting.permittedRoles = roleSet.toArray(new String[roleSet.size()]);
								Manager.getInstance().updateInstanceAuthorisation(instanceName, newAuthorizeSetting);
							} else {
								// With no existing setting, the body's authorizeSetting is stored
								// as is and the role lists are ignored.
								Manager.getInstance().updateInstanceAuthorisation(instanceName, authorizeSetting.authorizeSetting);
							}
						} else {
							Manager.getInstance().updateInstanceAuthorisation(instanceName, authorizeSetting.authorizeSetting);
						}
						operationLogger.info(operationResourceManager
								.getMessage("AuthorizeSettingResource.update.succeed", instanceName) + opLogBasicInfo);
					}
				} catch (RuntimeException e) {
					// The first failure ends the loop with a 400; instances processed before it
					// keep their new settings.
					throw new HttpException(Status.CLIENT_ERROR_BAD_REQUEST,
							operationResourceManager.getMessage("AuthorizeSettingResource.update.fail"), e);
				}
			}
		}	
		PostResult result = new PostResult();
		// All updates have finished by the time this returns, so the result is flagged as not
		// asynchronous.
		result.isAsynchronizedReturn = false;
		return result;
	}

	@Override
	public Object getRequestEntityObject() throws HttpException {
		Object result = null;
		Decoder decoder = getAdaptedDecoder(getRequestEntityVariant().getMediaType());
		try {
			result = decoder.toObject(getRequest().getEntityAsText(), InstancesAuthorizeSetting.class);
		} catch (Exception e) {
			// A decoding failure is only logged at debug level and yields null, which
			// checkRequestEntityObjectValid rejects as a bad request.
			operationLogger.debug(e.getMessage(), e);
		}
		return result;
	}

}
