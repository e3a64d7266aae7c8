/*
 * Serves one interface setting, whose name is read from the request once in the constructor and
 * then used by every handler. GET returns the stored setting, and PUT replaces it under that name
 * and may rename it. DELETE removes it and then withdraws the authorisations of every instance
 * that used it. Request bodies are decoded and checked through the inherited util helper before
 * update or create receives them.
 */
package com.torrerio.services.rest.resources.impl;

import com.torrerio.server.config.InstanceInfo;
import com.torrerio.server.config.InterfaceSetting;
import com.torrerio.services.rest.HttpException;
import com.torrerio.services.rest.commontypes.RequestEntityParamInfo;
import com.torrerio.services.rest.management.util.ManagementUtil;
import com.torrerio.services.security.Manager;
import com.torrerio.services.util.LogUtil;
import com.torrerio.services.util.OperationResourceManager;
import com.torrerio.services.util.ResourceManager;
import com.torrerio.services.util.log.OperationLogBasicInfo;

import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.restlet.Context;
import org.restlet.Request;
import org.restlet.Response;
import org.restlet.data.Method;
import org.restlet.data.Status;
import org.slf4j.cal10n.LocLogger;

public class InterfaceSettingResource extends ManagerResourceBase {

	/**
	 * Holds the name taken from the request, not from the body, so a rename through PUT does not
	 * change it.
	 */
	private String interfaceSettingName;

	private ResourceManager resourceManager = ManagementResourceUtil.getResourceManager();

	private static ResourceManager logResourceManager = ManagementResourceUtil.getResourceManager();
	private static OperationResourceManager operationResourceManager = ManagementResourceUtil.getOperationResourceManager();
	static LocLogger logger = LogUtil.getLocLogger(InterfaceSettingResource.class, logResourceManager);
	static LocLogger operationLogger = LogUtil.getOperationLocLogger(InterfaceSettingResource.class,operationResourceManager);
	private OperationLogBasicInfo operationLogInfo;

	public InterfaceSettingResource(Context context, Request request,
			Response response) {
		super(context, request, response);
		operationLogInfo = ManagementUtil.getOpLogBasicInfo(request);
		buildBaseVariableMap();
	}

	private void buildBaseVariableMap() {
		// POST is not offered on a single setting.
		String[] ops = { "GET", "HEAD", "PUT", "DELETE" };
		setSupportedOperations(util.supportedOperations(ops));
		interfaceSettingName = util.getInterfaceSettingName(getRequest());
	}

	@Override
	public final Object getResourceContent() {
		// Returns null when no setting has that name; isResourceExist relies on the same lookup.
		return getInterfaceSetting(interfaceSettingName);
	}

	@Override
	public final void update(Object obj) {
		// A missing body is rejected with 400 before any cast.
		if (obj == null) {
			throw new HttpException(
					Status.CLIENT_ERROR_BAD_REQUEST,
					resourceManager.getMessage("InterfaceSettingResource.update.argument.null"));
		} else {
			InterfaceSetting interfaceSetting = (InterfaceSetting) obj;
			// The setting stored under the old name is replaced by the decoded one, which may
			// carry a new name.
			util.getConfiguration().updateInterfaceSetting(
					interfaceSettingName, interfaceSetting);
			operationLogger.info(
					operationResourceManager.getMessage("InterfaceSettingResource.update.change1", interfaceSettingName)
					+ operationLogInfo);
			// A second log entry records the rename only when the body's name differs from the
			// requested name.
			if (!interfaceSettingName.equals(interfaceSetting.name)) {
				operationLogger
						.info(operationResourceManager.getMessage("InterfaceSettingResource.update.change", interfaceSettingName,
								interfaceSetting.name) + operationLogInfo);
			}
		}

	}

	@Override
	public final void doDelete() {

		List<InstanceInfo> instanceInfoList = util.getConfiguration()
				.getAllInstanceInfos();
		List<String> instanceNames = new LinkedList<String>();
		// Instance names are gathered before the interface is removed; StringUtils.equals also
		// matches when both names are null.
		for (InstanceInfo instanceInfo : instanceInfoList) {
			if (StringUtils
					.equals(instanceInfo.interfaceName, interfaceSettingName)) {
				instanceNames.add(instanceInfo.name);
			}
		}
		util.getConfiguration().removeInterfaceSetting(interfaceSettingName);
		// Authorisations are deleted only when at least one instance used the interface, so an
		// unused interface makes no call to the security manager.
		if (!instanceNames.isEmpty()) {
			String[] names = instanceNames
					.toArray(new String[instanceNames.size()]);
			Manager.getInstance().deleteInstanceAuthorisation(names);
		}
	}

	@Override
	public final boolean isResourceExist() {
		return (getInterfaceSetting(interfaceSettingName)) != null;
	}

	@Override
	public final RequestEntityParamInfo getRequestEntityParamInfo(Method method) {
		if (method == null) {
            throw new IllegalArgumentException(resourceManager.getMessage("InterfaceSettingResource.getRequestEntityParamInfo.argument.null"));
        }
		// Only PUT carries a body here, described by the InterfaceSetting fields with
		// indiscerptible set to false; every other method gets null.
		if (method.equals(Method.PUT)) {
			RequestEntityParamInfo info = new RequestEntityParamInfo();
			info.fieldMapping = getFieldMappingForClass(InterfaceSetting.class);
			info.indiscerptible = false;
			return info;
		}
		return null;
	}

	@Override
	public final void checkRequestEntityObjectValid(Object obj) {
		// The cast assumes the decoded entity is an InterfaceSetting, and the actual checks are
		// left to util.
		InterfaceSetting interfaceSetting = (InterfaceSetting) obj;
		util.checkInterfaceSettingValid(interfaceSetting);
	}

	@Override
	public final Object getRequestEntityObject() {
		return util.getRequestEntityObject(this, InterfaceSetting.class);
	}

	private Object getInterfaceSetting(String interfaceName) {
		return util.getServerConfiguration().getInterfaceSetting(interfaceName);
	}

	@Override
	public final void create(Object object) {
		InterfaceSetting interfaceSetting = (InterfaceSetting) object;
		// No name check is made here before the setting is added.
		util.getConfiguration().addInterfaceSetting(interfaceSetting);
	}

	@Override
	public final Map getCustomVariableMap() {
		return super.getCustomVariableMapWithContent();
	}
}
