/*
 * Serves one service instance, addressed as "component/interface" after the instances/ segment of
 * the REST root, for GET, HEAD and PUT. Construction parses the instance name from the URL and
 * loads the matching component setting or setting set. That setting's comma-separated disabled
 * interface list decides whether the instance currently counts as enabled. Reads look the instance
 * up among the server's service instances and, failing that, among data flow service settings. A
 * PUT body is decoded as InstanceRef, and update enables or disables the service only when the
 * requested state differs from the current one, writing an operation log entry for each change.
 */
package com.torrerio.services.rest.resources.impl;

import com.torrerio.server.config.ComponentSetting;
import com.torrerio.server.config.ComponentSettingSet;
import com.torrerio.server.config.InstanceInfo;
import com.torrerio.services.components.commontypes.AuthorizeSetting;
import com.torrerio.services.dataflow.config.DataFlowServiceSetting;
import com.torrerio.services.dataflow.interfaces.DataFlowServiceServer;
import com.torrerio.services.rest.HttpException;
import com.torrerio.services.rest.commontypes.RequestEntityParamInfo;
import com.torrerio.services.rest.management.InstanceRef;
import com.torrerio.services.rest.management.util.ManagementUtil;
import com.torrerio.services.util.LogUtil;
import com.torrerio.services.util.OperationResourceManager;
import com.torrerio.services.util.ResourceManager;
import com.torrerio.services.util.log.OperationLogBasicInfo;

import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.lang3.ArrayUtils;
import org.restlet.Context;
import org.restlet.Request;
import org.restlet.Response;
import org.restlet.data.Method;
import org.restlet.data.Status;
import org.slf4j.cal10n.LocLogger;

/**
 * 服务管理的服务实例 REST资源类。
 */
public class InstanceResource extends ManagerResourceBase {
	private String instanceName;
	private ResourceManager instanceResourceManager = ManagementResourceUtil.getResourceManager();
	private static ResourceManager logResourceManager = ManagementResourceUtil.getResourceManager();
	private static OperationResourceManager operationResourceManager = ManagementResourceUtil.getOperationResourceManager();
	static LocLogger logger = LogUtil
			.getLocLogger(InstanceResource.class, InstanceResource.logResourceManager);
	static LocLogger operationLogger = LogUtil.getOperationLocLogger(InstanceResource.class,
			InstanceResource.operationResourceManager);
	/**
	 * Set by isResourceExist and only read back by isUpdate, so isUpdate reflects an existence
	 * check only after isResourceExist has run on this instance.
	 */
	private boolean resourceExists = false;
	/**
	 * Holds either a ComponentSetting or a ComponentSettingSet, told apart by isComponentSetting;
	 * it stays null when no configured name matches the component part, and update then treats the
	 * instance as enabled.
	 */
	private Object setting = null;
	private boolean isComponentSetting = true;
	private OperationLogBasicInfo opLogBasicInfo;

	public InstanceResource(Context context, Request request, Response response) {
		super(context, request, response);
		this.opLogBasicInfo = ManagementUtil.getOpLogBasicInfo(request);
		buildBaseVariableMap();
	}

	void setSetting(Object setting) {
		this.setting = setting;
	}

	private void buildBaseVariableMap() {
		this.setSupportedOperations(util.supportedOperations("GET", "HEAD", "PUT"));
		this.instanceName = parseInstanceName();
		// Must run after instanceName is assigned, since the lookup keys on the part of the name
		// before the first slash.
		loadSetting(instanceName);
	}

	private void loadSetting(String instanceName) {
		// For "svc/iface" the key is "svc"; a name without a slash keys on the whole name.
		String componentName = instanceName.split("/")[0];
		List<ComponentSetting> componentSettings = util.getConfiguration().listComponentSettings();
		List<ComponentSettingSet> componentSettingSets = util.getConfiguration().listComponentSettingSets();
		for (ComponentSetting componentSetting : componentSettings) {
			if (componentSetting.name.equals(componentName)) {
				setting = componentSetting;
				isComponentSetting = true;
				break;
			}
		}

		// Sets are searched after components, so if a component and a set share a name, the set
		// wins.
		for (ComponentSettingSet componentSettingSet : componentSettingSets) {
			if (componentSettingSet.name.equals(componentName)) {
				setting = componentSettingSet;
				isComponentSetting = false;
				break;
			}
		}
	}

	/**
	 * 读取相应的资源内容。
	 */
	@Override
	public final Object getResourceContent() {
		return findInstanceInfo(instanceName);
	}

	/**
	 * 更改此资源。
	 */
	@Override
	public final void update(Object requestObject) {
		if (requestObject == null) {
			throw new HttpException(Status.CLIENT_ERROR_BAD_REQUEST,
					instanceResourceManager.getMessage("InstanceResource.update.argument.null"));
		}

		InstanceRef instanceRef = (InstanceRef)requestObject;
		boolean settingEnabled = true;
		// The current enabled state comes from the loaded setting's disabled list; with no setting
		// the instance counts as enabled.
		if (setting != null && isComponentSetting) {
			settingEnabled = isInterfaceEnabled(((ComponentSetting) setting).disabledInterfaceNames, instanceName);
		} else if (setting != null) {
			settingEnabled = isInterfaceEnabled(((ComponentSettingSet) setting).disabledInterfaceNames, instanceName);
		}

		// Only a change is applied: with disabled list "a,b" and instance "svc/b", settingEnabled
		// is false, so enabled=true calls enableServices while enabled=false does nothing. The
		// service acted on is the name given in the request.
		if (instanceRef.enabled && instanceRef.enabled != settingEnabled) {
			util.getConfiguration().enableServices(Arrays.asList(instanceRef.name));
			operationLogger.info(
					operationResourceManager.getMessage("InstancesResource.update.on", instanceRef.name) + opLogBasicInfo);
		} else if (!instanceRef.enabled && instanceRef.enabled != settingEnabled) {
			util.getConfiguration().disableServices(Arrays.asList(instanceRef.name));
			operationLogger.info(
					operationResourceManager.getMessage("InstancesResource.update.off", instanceRef.name) + opLogBasicInfo);
		}
	}

	private boolean isInterfaceEnabled(String disabledInterfaceNames, String instanceName) {
		// The interface is the part after the first slash, matched against the disabled list by
		// exact token, so in "a, b" the token " b" does not match "b".
		String interfaceName = instanceName.split("/")[1];
		if (disabledInterfaceNames != null) {
			String[] disabledInterfaceNamesArray = disabledInterfaceNames.split(",");
			if (ArrayUtils.contains(disabledInterfaceNamesArray, interfaceName)) {
				return false;
			}
		}
		return true;
	}

	/**
	 * 查询此资源是否存在。
	 */
	@Override
	public final boolean isResourceExist() {
		resourceExists = findInstanceInfo(instanceName) != null;
		return resourceExists;
	}

	/**
	 * 是否将此资源更新。
	 */
	@Override
	public boolean isUpdate() {
		return resourceExists;
	}

	@Override
	public final RequestEntityParamInfo getRequestEntityParamInfo(Method httpMethod) {
		if (httpMethod == null) {
			throw new IllegalArgumentException(
					instanceResourceManager.getMessage("InstanceResource.getRequestEntityParamInfo.argument.null"));
		}
		// Only PUT carries a body here, mapped onto InstanceRef fields; every other method gets
		// null.
		if (httpMethod.equals(Method.PUT)) {
			RequestEntityParamInfo params = new RequestEntityParamInfo();
			params.fieldMapping = getFieldMappingForClass(InstanceRef.class);
			params.indiscerptible = false;
			return params;
		}
		return null;
	}

	public final void checkRequestEntityObjectValid(Object object) {
		if (object == null) {
			throw new HttpException(Status.CLIENT_ERROR_BAD_REQUEST,
					instanceResourceManager.getMessage("InstanceResource.checkRequestEntityObjectValidt.argument.null"));
		}

		InstanceRef ref = (InstanceRef) object;
		if (ref.name == null) {
			throw new HttpException(Status.CLIENT_ERROR_BAD_REQUEST, "name is necessary");
		}
		// A body naming a different instance than the URL is rejected with a 400.
		if (!ref.name.equals(instanceName)) {
			throw new HttpException(Status.CLIENT_ERROR_BAD_REQUEST, instanceResourceManager
					.getMessage("InstanceResource.checkRequestEntityObjectValidt.argument.invalid", ref.name, instanceName));
		}
	}

	@Override
	public final Object getRequestEntityObject() {
		return util.getRequestEntityObject(this, InstanceRef.class);
	}

	private String parseInstanceName() {
		String uri = getRemainingURL();
		String rootPath = getRestContext().getRestConfig().getRootPath();
		// Normalises the root so "/rest" and "/rest/" both give "/rest/instances/"; for
		// ".../rest/instances/svc/iface" the result is "svc/iface".
		if (!rootPath.endsWith("/")) {
			rootPath += "/";
		}
		String host = rootPath + "instances/";
		return uri.substring(uri.indexOf(host) + host.length());
	}

	private InstanceInfo findInstanceInfo(String instanceName) {
		List<InstanceInfo> infos = util.getServerManager().listServiceInstanceInfos();
		// An empty or missing server list returns null at once; the data flow lookup runs only
		// when instances exist but none matches by name.
		if (infos != null && infos.size() != 0) {
			for (InstanceInfo info : infos) {
				if (info != null && info.name != null && info.name.equals(instanceName)) {
					return info;
				}
			}
			return findDataFlowInstanceInfo(instanceName);
		} else {
			return null;
		}
	}

	private InstanceInfo findDataFlowInstanceInfo(String instanceName) {
		String token[] = instanceName.split("/");
		// Only names with exactly one slash can match a data flow service interface.
		if (token.length != 2) {
			return null;
		}
		InstanceInfo result = null;
		String serviceName = token[0];
		String interfaceName = token[1];
		DataFlowServiceServer server = util.getDataFlowServiceServer();
		if (server != null) {
			List<DataFlowServiceSetting> settings = server.listerviceSettings();
			if (null != settings && settings.size() > 0) {
				for (DataFlowServiceSetting settingTmp : settings) {
					// The inner break stops at the first matching interface, but the outer loop
					// continues, so a later setting with the same service name replaces the
					// result.
					if (settingTmp.name.equals(serviceName)) {
						for (String interface_tmp : (Set<String>) (Set) settingTmp.interfaceNames) {
							if (interface_tmp.equals(interfaceName)) {
								// The entry is built here rather than read from the server: always
								// enabled, status "OK", with a fresh AuthorizeSetting.
								result = new InstanceInfo();
								result.authorizeSetting = new AuthorizeSetting();
								result.componentName = settingTmp.name;
								result.componentType = "com.torrerio.services.dataflow.DataFlowServiceInstance";
								result.interfaceName = interface_tmp;
								result.name = settingTmp.name + "/" + interface_tmp;
								result.enabled = true;
								result.status = "OK";
								result.interfaceType = "com.torrerio.services.dataflow.DataFlowServiceImpl";
								break;
							}
						}
					}
				}
			}
		}
		return result;
	}

	@Override
	public final Map getCustomVariableMap() {
		return super.getCustomVariableMapWithContent();
	}
}
