/*
 * Serves the management REST endpoint for one named service, reading, updating and deleting
 * whatever kind of service that name resolves to: a component setting, a component setting set, a
 * data flow service, a streaming service, a cluster-only service, or the data catalog, distributed
 * analyst, geoprocessing, machine learning and web printing services. The constructor snapshots
 * the server configuration and the per-kind servers into fields, and every later lookup reads
 * those snapshots. getResourceContent picks the first kind that matches the name, builds a
 * matching ServiceSettingBase subtype and stores it in currentSetting, which getCustomVariableMap
 * then reads, so content must be built before the variable map. PUT bodies are parsed twice, first
 * as ServiceSettingBase to read the kind flags and then as the concrete subtype that update
 * dispatches on, and each change is written to the operation log.
 */
package com.torrerio.services.rest.resources.impl;

import com.google.common.collect.Sets;
import com.torrerio.datacatalog.datastoreserver.DataCatalogServer;
import com.torrerio.machinelearning.handler.MachineLearningServer;
import com.torrerio.processing.jobserver.StreamingServiceServer;
import com.torrerio.processing.jobserver.commontypes.StreamingApplicationStatus;
import com.torrerio.processing.jobserver.commontypes.StreamingServiceInfo;
import com.torrerio.processing.jobserver.commontypes.StreamingServiceSetting;
import com.torrerio.server.api.MultiWorkerConfiguration;
import com.torrerio.server.commontypes.ServiceMetaInfo;
import com.torrerio.server.config.ComponentSetting;
import com.torrerio.server.config.ComponentSettingSet;
import com.torrerio.server.config.InstanceInfo;
import com.torrerio.server.config.InterfaceSetting;
import com.torrerio.server.config.ProviderSetting;
import com.torrerio.server.config.ProviderSettingSet;
import com.torrerio.server.config.ServerConfiguration;
import com.torrerio.server.host.webapp.handlers.distributeanalyst.DistributeAnalystServer;
import com.torrerio.server.host.webapp.handlers.geoprocessing.GeoprocessingServer;
import com.torrerio.services.components.MapException;
import com.torrerio.services.components.commontypes.AuthorizeSetting;
import com.torrerio.services.components.commontypes.MapCapability;
import com.torrerio.services.components.spi.AddressMatchProvider;
import com.torrerio.server.config.InvalidConfigException;
import com.torrerio.services.dataflow.config.DataFlowServiceSetting;
import com.torrerio.services.dataflow.interfaces.DataFlowServiceServer;
import com.torrerio.services.providers.UGCRealspaceExtraSetting;
import com.torrerio.services.providers.UGCRealspaceProviderSetting;
import com.torrerio.services.rest.HttpException;
import com.torrerio.services.rest.commontypes.RequestEntityParamInfo;
import com.torrerio.services.rest.management.CacheInfo;
import com.torrerio.services.rest.management.CacheType;
import com.torrerio.services.rest.management.PublishStreamingServiceParam;
import com.torrerio.services.rest.management.SCAndSCSetSetting;
import com.torrerio.services.rest.management.SPAndSPSetSetting;
import com.torrerio.services.rest.management.ServiceSetSetting;
import com.torrerio.services.rest.management.ServiceSetting;
import com.torrerio.services.rest.management.ServiceSettingBase;
import com.torrerio.services.rest.management.ServiceSettingFromCluster;
import com.torrerio.services.rest.management.ServiceSettingOfDataFlow;
import com.torrerio.services.rest.management.ServiceSettingOfDistributedanalyst;
import com.torrerio.services.rest.management.ServiceSettingOfStreaming;
import com.torrerio.services.rest.management.StreamingServiceSettingUtil;
import com.torrerio.services.rest.management.util.ManagementUtil;
import com.torrerio.services.rest.resources.ResourceBase;
import com.torrerio.services.rest.util.JsonConverter;
import com.torrerio.services.rest.util.MappingUtils;
import com.torrerio.services.security.Manager;
import com.torrerio.services.util.LogUtil;
import com.torrerio.services.util.OperationResourceManager;
import com.torrerio.services.util.ProductTypeUtil;
import com.torrerio.services.util.ResourceManager;
import com.torrerio.services.util.log.OperationLogBasicInfo;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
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
import org.restlet.data.Method;
import org.restlet.data.Reference;
import org.restlet.data.Status;
import org.slf4j.cal10n.LocLogger;
import org.springframework.beans.BeansException;
import org.springframework.context.support.ClassPathXmlApplicationContext;

/**
 * 单个服务设置资源，提供获取(GET)、更新(PUT)和删除(DELETE)单个服务或服务集设置的功能。
 *
 */
public class ServiceSettingResource extends ManagerResourceBase {
	/**
	 * Spring context holding lists of CacheInfo beans keyed by component or provider type name; it
	 * stays null when loading the XML in the static block fails, because that failure is only
	 * logged at debug level.
	 */
	private static ClassPathXmlApplicationContext cacheInfoContext = null;
	static ResourceManager resourceManager = ManagementResourceUtil.getResourceManager();
	static LocLogger logger = LogUtil.getLocLogger(ComponentSettingResource.class, resourceManager);
	private ResourceManager managementResourceManager = ManagementResourceUtil.getResourceManager();
	/**
	 * Decoded service name from the request path with its last dot suffix removed; every lookup,
	 * update and delete in this resource is keyed by it.
	 */
	private String serviceName;
	/**
	 * Message source and logger for the operation log; each update and delete appends
	 * opLogBasicInfo to the localized message.
	 */
	private static OperationResourceManager operationResourceManager;
	static LocLogger operationLogger;
	private InstancesResourceUtil instancesUtil = new InstancesResourceUtil();
	private ServerConfiguration configuration = null;
	/**
	 * Request details taken once in the constructor and appended to every operation log line.
	 */
	private OperationLogBasicInfo opLogBasicInfo;
	/**
	 * Snapshot of all instances taken at construction; getInstancesOfService reloads it, so
	 * getInstanceInfo and getMapInfos called after that see the refreshed list.
	 */
	private List<InstanceInfo> allInstanceInfos;
	/**
	 * Provider settings and provider setting sets as they stood at construction;
	 * isProviderSettingSet and getProviderSettingsByNames read these snapshots, not the live
	 * configuration, so removals made during doDelete are not reflected in them.
	 */
	List<ProviderSetting> providerSettings = null;
	List<ProviderSettingSet> providerSettingSets = null;
	/**
	 * Instances contributed by cluster members; used to detect cluster-only services and to find
	 * their type, instances and interfaces.
	 */
	List<InstanceInfo> particularInstances = null;
	/**
	 * Result of the last getResourceContent call on this instance; getCustomVariableMap
	 * dereferences it without a null check, so it must be set first.
	 */
	private ServiceSettingBase currentSetting;
	/**
	 * May be null; getCustomVariableMap then reports no multi-instance support.
	 */
	private MultiWorkerConfiguration multiWorkerConfiguration;
	/**
	 * Per-kind servers fetched once per request; each may be null, and the lookups that read them
	 * return null or false in that case.
	 */
	private DataFlowServiceServer dataFlowServer;
	private StreamingServiceServer streamingServer;
	private GeoprocessingServer geoprocessingServer;
	private MachineLearningServer machineLearningServer;
	/**
	 * Parses the request body into a requested class; the default delegates to util, and
	 * setServiceSettingBaseFactory can replace it, which changes how getRequestEntityObject reads
	 * both the first-pass base object and the distributed analyst body.
	 */
	private ServiceSettingBaseFactory settingBaseFactory = new ServiceSettingBaseFactory() {

		@Override
		public Object getRequestEntityServiceSetting(ResourceBase resource, Class<?> requestEntityClass) {
			return util.getRequestEntityObject(resource, requestEntityClass);
		}
	};

	static {
		// Runs once per class load: loads the cache info context, then sets up the operation log
		// source and logger shared by all instances.
		try {
			cacheInfoContext = new ClassPathXmlApplicationContext("com/torrerio/services/rest/management/cacheInfos.xml");
		} catch (BeansException e) {
			logger.debug(e.getMessage(), e);
		}
		operationResourceManager = ManagementResourceUtil.getOperationResourceManager();
		operationLogger = LogUtil.getLocLogger(ComponentSettingResource.class, operationResourceManager);
	}

	/**
	 * 构造函数
	 *
	 * @param context
	 * @param request
	 * @param response
	 */
	public ServiceSettingResource(Context context, Request request, Response response) {
		super(context, request, response);
		this.opLogBasicInfo = ManagementUtil.getOpLogBasicInfo(request);
		// Runs for every request, so each instance works on a fresh snapshot of configuration and
		// servers.
		buildBaseVariableMap();
	}

	/**
	 * Fills the fields every handler reads: allowed methods, the service name, configuration lists
	 * and the optional per-kind servers.
	 */
	private void buildBaseVariableMap() {
		// Only GET, HEAD, PUT and DELETE are declared for this resource.
		setSupportedOperations(this.util.supportedOperations("GET", "HEAD", "PUT", "DELETE"));
		this.serviceName = this.getServiceNameFromRequest(this.getRequest());
		this.configuration = this.util.getConfiguration();
		this.allInstanceInfos = this.configuration.getAllInstanceInfos();
		this.providerSettings = this.configuration.listProviderSettings();
		this.providerSettingSets = this.configuration.listProviderSettingSets();
		this.particularInstances = this.configuration.getParticularInstancesOfClusterMembers();
		this.multiWorkerConfiguration = this.util.getMultiWorkerConfiguration();
		this.dataFlowServer = this.util.getDataFlowServiceServer();
		this.streamingServer = this.util.getStreamingServiceServer();
		this.geoprocessingServer = this.util.getGeoprocessingServer();
		this.machineLearningServer = this.util.getMachineLearningServer();
	}

	/*
	 * (non-Javadoc)
	 *
	 * @see com.torrerio.services.rest.resources.ResourceBase#getRequestEntityObject
	 * ()
	 */
	@Override
	public Object getRequestEntityObject() {
		// First pass reads the body only as ServiceSettingBase to see its kind flags; the matching
		// branch below then parses the same body again as the concrete subtype.
		ServiceSettingBase base = (ServiceSettingBase) this.settingBaseFactory.getRequestEntityServiceSetting(this, ServiceSettingBase.class);

		// Flags are tested in this order, so a body marking both isSet and isDataflowService is
		// parsed as a ServiceSetSetting. A cluster service body yields null, which
		// checkRequestEntityObjectValid rejects with 400 if it is given that value.
		if (base.isSet) {
			return this.util.getRequestEntityObject(this, ServiceSetSetting.class);
		} else if (base.isDataflowService) {
			return this.util.getRequestEntityObject(this, ServiceSettingOfDataFlow.class);
		} else if (base.isStreamingService) {
			return this.util.getRequestEntityObject(this, ServiceSettingOfStreaming.class);
		} else if (base.isDistributedanalystService) {
			// Unlike the other branches this one goes through settingBaseFactory, so a replaced
			// factory also controls how this subtype is parsed.
			return this.settingBaseFactory.getRequestEntityServiceSetting(this, ServiceSettingOfDistributedanalyst.class);
		} else if (!base.isClusterService) {
			return this.util.getRequestEntityObject(this, ServiceSetting.class);
		}
		return null;
	}

	/**
	 * 判断是否有效， 判断依据：name 不能为空， 提交的名称必须与请求中的服务名称一致
	 */
	public final void checkRequestEntityObjectValid(Object requestEntityObject) {
		// Rules kept: object present, name present and equal to the name in the path, and for a
		// streaming body at least one of configJsonContent and configJsonPath not blank; each
		// failure is a 400 Bad Request.
		if (requestEntityObject == null) {
			throw new HttpException(Status.CLIENT_ERROR_BAD_REQUEST,
					this.managementResourceManager.getMessage("InstanceResource.checkRequestEntityObjectValidt.argument.null"));
		}
		ServiceSettingBase setSetting = (ServiceSettingBase) requestEntityObject;
		// 判断是否serviceName是为空
		if (setSetting.name == null) {
			throw new HttpException(Status.CLIENT_ERROR_BAD_REQUEST, "name is necessary");
		}
		// 判断提交的serviceName是否与请求中的服务名称一致
		if (!setSetting.name.equals(this.serviceName)) {
			// The comparison above is exact and case-sensitive: body name 'World' against path
			// name 'world' fails here.
			throw new HttpException(Status.CLIENT_ERROR_BAD_REQUEST, this.managementResourceManager
					.getMessage("InstanceResource.checkRequestEntityObjectValidt.argument.invalid", new Object[] { setSetting.name, this.serviceName }));
		}
		// A streaming update needs either inline JSON or a path to a config file; with both blank
		// there is nothing to apply.
		if (setSetting instanceof ServiceSettingOfStreaming) {
			ServiceSettingOfStreaming serviceSettingOfStreaming = (ServiceSettingOfStreaming) setSetting;
			if (StringUtils.isBlank(serviceSettingOfStreaming.configJsonContent) && StringUtils.isBlank(serviceSettingOfStreaming.configJsonPath)) {
				throw new HttpException(Status.CLIENT_ERROR_BAD_REQUEST,
						this.managementResourceManager.getMessage("InstanceResource.checkRequestEntityObjectValidt.argument.null"));
			}
		}
	}

	/*
	 * (non-Javadoc)
	 *
	 * @see
	 * com.torrerio.services.rest.resources.ResourceBase#getRequestEntityParamInfo
	 * (org.restlet.data.Method)
	 */
	@Override
	public final RequestEntityParamInfo getRequestEntityParamInfo(Method method) {
		// Only PUT carries a body; other methods get null. The field mapping always comes from
		// ServiceSetting, whichever subtype the body turns out to be.
		if (method == null) {
			throw new IllegalArgumentException(
					this.managementResourceManager.getMessage("ComponentSettingSetResource.getRequestEntityParamInfo.argument.null"));
		}
		if (method.equals(Method.PUT)) {
			RequestEntityParamInfo paramInfo = new RequestEntityParamInfo();
			// 请求体按ServiceSetting的字段映射解析
			paramInfo.fieldMapping = getFieldMappingForClass(ServiceSetting.class);
			paramInfo.indiscerptible = false;
			return paramInfo;
		}
		return null;
	}

	/** 删除指定的服务 */
	@Override
	public final void doDelete() {

		// Kinds are tried in a fixed order: data flow first, then streaming, then component
		// setting or set; a name matching none of these returns silently with nothing removed.
		if (isDataFlowServiceExist(this.serviceName)) {
			this.dataFlowServer.removeService(this.serviceName);
		} else if (isStreamingServiceExist(this.serviceName)) {
			this.streamingServer.removeService(this.serviceName);
		} else {
			SCAndSCSetSetting scAndscSetSetting = getScSetting(this.serviceName);
			if (scAndscSetSetting == null) {
				return;
			}

			// A set and a single setting both turn their comma-separated interfaces into instance
			// names of the form service/interface, e.g. 'World' with 'rest,wms' gives 'World/rest'
			// and 'World/wms', whose authorisations are deleted after the configuration entry is
			// removed.
			if (scAndscSetSetting.isScSet) {
				ComponentSettingSet componentSettingSet = getComponentSettingSet(this.serviceName);
				// StringUtils.split drops empty tokens, so 'rest,,wms' yields two names.
				String[] interfaceNames = StringUtils.split(componentSettingSet.interfaceNames, ',');
				for (int i = 0; i < interfaceNames.length; i++) {
					interfaceNames[i] = this.serviceName + '/' + interfaceNames[i];
				}
				this.configuration.removeComponentSettingSet(this.serviceName);
				Manager.getInstance().deleteInstanceAuthorisation(interfaceNames);
			} else {
				ComponentSetting componentSetting = getComponentSetting(this.serviceName);
				String[] interfaceNames = StringUtils.split(componentSetting.interfaceNames, ',');
				for (int i = 0; i < interfaceNames.length; i++) {
					interfaceNames[i] = this.serviceName + '/' + interfaceNames[i];
				}
				this.configuration.removeComponentSetting(this.serviceName);
				Manager.getInstance().deleteInstanceAuthorisation(interfaceNames);

				// Only a single component setting cleans up its providers; removing a set leaves
				// providers alone. Each provider is removed only when no other component setting
				// still lists it, e.g. deleting 'A' with 'p1,p2' while 'B' uses 'p2' removes only
				// 'p1'.
				String[] providers = componentSetting.providers.split(",");

				for (String provider : providers) {
					if (isProviderUnusedByOthers(provider)) {
						// The set-or-plain decision uses the provider lists snapshotted at
						// construction; a name present in both lists is treated as a plain
						// provider.
						if (isProviderSettingSet(provider)) {
							this.util.getConfiguration().removeProviderSettingSet(provider);
							operationLogger.info(
									operationResourceManager.getMessage("ProviderSettingSetResource.delete.success", provider) + this.opLogBasicInfo);
						} else {
							this.configuration.removeProviderSetting(provider);
							operationLogger.info(operationResourceManager.getMessage("ProviderSettingResource.delete.success", provider) + this.opLogBasicInfo);
						}
					}
				}
			}
		}
	}

	/**
	 * 数据源是否未被其他服务占用
	 */
	private boolean isProviderUnusedByOthers(String provider) {
		// Reads the live configuration, so it runs after this component has already been removed;
		// the name check still excludes this service, ignoring case. An exact token match is
		// needed: 'p1' is not found in 'p10,p2'.
		List<ComponentSetting> componentSettings = this.configuration.listComponentSettings();
		for (ComponentSetting componentSetting : componentSettings) {
			if (ArrayUtils.contains(componentSetting.providers.split(","), provider) && !StringUtils.equalsIgnoreCase(componentSetting.name, this.serviceName)) {
				return false;
			}
		}
		return true;
	}

	/**
	 * 该方法用来将{@link ServiceSetSetting 使用服务集}的相关参数转换为{@link
	 * com.torrerio.server.config.ComponentSettingSet 组件设置集}的属性。
	 *
	 * @param setSetting 使用服务集的相关参数
	 * @return 结果对象
	 */
	private ComponentSettingSet toComponentSettingSet(ServiceSetSetting setSetting) {
		// Copies name, alias and interfaces straight from the request; each summarised service is
		// resolved by name to its current component setting, and names with no such setting are
		// dropped, so the set can shrink without an error.
		ComponentSettingSet componentSettingSet = new ComponentSettingSet();

		componentSettingSet.name = setSetting.name;
		componentSettingSet.alias = setSetting.alias;
		componentSettingSet.interfaceNames = setSetting.interfaceNames;

		List<ComponentSetting> components = new ArrayList<ComponentSetting>();
		for (ServiceSetSetting.ServiceSummary serviceSummarie : setSetting.services) {
			ComponentSetting componentSetting = getComponentSetting(serviceSummarie.serviceName);
			if (componentSetting != null) {
				components.add(componentSetting);
			}
		}

		componentSettingSet.settings = components;

		return componentSettingSet;
	}

	/**
	 * 该方法用来将使用服务的相关参数转换为组件设置的属性。
	 * <p>使用对象转换中的对象浅+深拷贝，其中参数component为深拷贝，普通变量为浅拷贝</p>
	 *
	 * @param setting 使用服务的配置信息
	 * @return 结果对象
	 */
	private ComponentSetting toComponentSetting(ServiceSetting setting) {
		// Starts from scSetting.copy() of the submitted component, then the top-level name, alias
		// and interfaceNames replace those values, so they win over whatever the embedded setting
		// held.
		ComponentSetting componentSetting = setting.component.scSetting.copy();

		componentSetting.name = setting.name;
		componentSetting.alias = setting.alias;
		componentSetting.interfaceNames = setting.interfaceNames;
		return componentSetting;
	}

	/*
	 * (non-Javadoc)
	 *
	 * @see
	 * com.torrerio.services.rest.resources.ResourceBase#update(java.lang.Object)
	 */
	@Override
	public final void update(Object obj) {
		// Dispatch goes by runtime type in this order; an object of none of these four types, null
		// included, changes nothing.
		if (obj instanceof ServiceSetSetting) {
			updateServiceSet(obj);
		} else if (obj instanceof ServiceSetting) {
			updateService(obj);
		} else if (obj instanceof ServiceSettingOfDataFlow) {
			updateDataFlowService(obj);
		} else if (obj instanceof ServiceSettingOfStreaming) {
			updateStreamingService(obj);
		}
	}

	/**
	 * Updates a component setting set: computes what changed against the stored set, writes the
	 * new set, then logs each kind of change and deletes authorisations of interfaces dropped from
	 * the set.
	 */
	private void updateServiceSet(Object obj) {
		ServiceSetSetting serviceSetSetting = (ServiceSetSetting) obj;

		String name = serviceSetSetting.name;

		ComponentSettingSet newComponentSettingSet = toComponentSettingSet(serviceSetSetting);

		// Looked up by the submitted name, which checkRequestEntityObjectValid requires to equal
		// the path name.
		ComponentSettingSet oldComponentSetSetting = this.configuration.getComponentSettingSet(name);

		boolean isNameChanged = false;
		boolean isComponentChanged = false;
		boolean isInterfaceChanged = false;
		Set<String> newComponentNames = new HashSet<String>();
		Set<String> oldComponentNames = new HashSet<String>();
		List<String> changedInstanceList = new LinkedList<String>();

		if (!oldComponentSetSetting.name.equals(name)) {
			isNameChanged = true;
		}
		if (!oldComponentSetSetting.interfaceNames.equals(newComponentSettingSet.interfaceNames)) {
			isInterfaceChanged = true;
		}

		if (isInterfaceChanged) {
			// 比较服务集相关的接口情况
			String[] curInterfaces = oldComponentSetSetting.interfaceNames.split(",");
			for (String interfaceName : curInterfaces) {
				if (newComponentSettingSet.interfaceNames != null && !newComponentSettingSet.interfaceNames.contains(interfaceName)) {
					changedInstanceList.add(name + '/' + interfaceName);
				}
			}
		}

		// Membership is compared as name sets, so reordering the same services is not a change:
		// old {a, b} and new {b, a} compare equal, while adding c makes isComponentChanged true.
		List<ComponentSetting> newSettings = newComponentSettingSet.settings;
		List<ComponentSetting> oldSettings = oldComponentSetSetting.settings;
		for (ComponentSetting componentSetting : newSettings) {
			newComponentNames.add(componentSetting.name);
		}
		for (ComponentSetting componentSetting : oldSettings) {
			oldComponentNames.add(componentSetting.name);
		}
		if (!newComponentNames.equals(oldComponentNames)) {
			isComponentChanged = true;
		}

		String[] changedInstances = changedInstanceList.toArray(new String[changedInstanceList.size()]);
		// The configuration is written before any logging or authorisation deletion, so those only
		// run when the update itself did not throw.
		this.util.getConfiguration().updateComponentSettingSet(name, newComponentSettingSet);

		if (isNameChanged) {
			operationLogger.info(operationResourceManager.getMessage("ComponentSettingSetResource.update.nameChange", new String[] { name, newComponentSettingSet.name })
					+ this.opLogBasicInfo);
		}
		if (isComponentChanged) {
			operationLogger
					.info(operationResourceManager.getMessage("ComponentSettingSetResource.update.componentChange",
							new String[] { newComponentSettingSet.name, StringUtils.join(newComponentNames, ',') }) + this.opLogBasicInfo);
		}
		if (isInterfaceChanged) {
			operationLogger.info(
					operationResourceManager.getMessage("ComponentSettingSetResource.update.interfaceChange", new String[] { newComponentSettingSet.name, newComponentSettingSet.interfaceNames })
							+ this.opLogBasicInfo);
		}
		// Authorisations are removed one instance name at a time, after the instance change is
		// logged.
		if (changedInstances.length != 0) {
			operationLogger.info(operationResourceManager.getMessage("ComponentSettingSetResource.update.instanceChange", StringUtils.join(changedInstances, ','))
					+ this.opLogBasicInfo);
			for (String instance : changedInstances) {
				Manager.getInstance().deleteInstanceAuthorisation(instance);
			}
		}
		// A general change entry is always logged, even when no flag was set.
		operationLogger.info(operationResourceManager.getMessage("ComponentSettingSetResource.update.Change", name) + this.opLogBasicInfo);
	}

	/**
	 * Updates one component setting: compares name, interfaces and provider list with the stored
	 * setting, pushes changed plain provider settings first, then writes the component and logs
	 * the differences.
	 */
	private void updateService(Object obj) {
		ServiceSetting serviceSetting = (ServiceSetting) obj;

		// The old setting is fetched by the path name; the new one is built from the body through
		// toComponentSetting.
		ComponentSetting oldComponentSetting = getComponentSetting(this.serviceName);
		ComponentSetting newComponentSetting = toComponentSetting(serviceSetting);

		boolean isNameChanged = false;
		boolean isComponentChanged = false;
		boolean isInterfaceChanged = false;
		boolean isProviderChanged = false;
		List<String> changedInstanceList = new LinkedList<String>();

		// 比较名称
		if (!oldComponentSetting.name.equals(serviceSetting.name)) {
			isNameChanged = true;
		}
		// 比较接口是否不同
		if (!oldComponentSetting.interfaceNames.equals(serviceSetting.interfaceNames)) {
			isInterfaceChanged = true;
		}
		// Uses a set of the new names, so only removed interfaces are collected. Example: old
		// 'rest,wms,wfs' and new 'rest,wfs' for service 'World' collects 'World/wms', whose
		// authorisation is deleted at the end.
		if (isInterfaceChanged) {
			String[] curInterfaces = StringUtils.split(oldComponentSetting.interfaceNames, ',');
			Set<String> newInterfaceSet = new HashSet<String>(Arrays.asList(StringUtils.split(serviceSetting.interfaceNames, ',')));
			for (String curInterface : curInterfaces) {
				if (curInterface != null && !newInterfaceSet.contains(curInterface)) {
					changedInstanceList.add(this.serviceName + '/' + curInterface);
				}
			}
		}

		// 比较提供者是否不同
		if (!oldComponentSetting.providers.equals(serviceSetting.providerNames)) {
			isProviderChanged = true;
		}

		// For each name in providerNames, looks for a plain provider of that name among the
		// submitted providers; provider sets are never matched, and if several match the last one
		// wins since the inner loop does not stop.
		String[] providers = serviceSetting.providerNames.split(",");
		for (String provider : providers) {
			ProviderSetting newProviderSetting = null;
			for (SPAndSPSetSetting spAndSpSetSetting : serviceSetting.providers) {
				if (!spAndSpSetSetting.isSPSet && spAndSpSetSetting.spSetting.name.equals(provider)) {
					newProviderSetting = spAndSpSetSetting.spSetting;
				}
			}

			ProviderSetting oldProviderSetting = this.configuration.getProviderSetting(provider);
			// A provider is only rewritten when it exists both in the body and in the
			// configuration and the two differ by equals; new providers are not created here.
			if (newProviderSetting != null && oldProviderSetting != null && !newProviderSetting.equals(oldProviderSetting)) {
				// An address match provider that is rebuilding its index cannot be changed; the
				// request fails with 400 before anything for this provider is written.
				Object curProvider = this.util.getServerManager().getAllProviders().get(newProviderSetting.name);
				if (curProvider instanceof AddressMatchProvider && ((AddressMatchProvider) curProvider).isUpdatingIndex()) {
					throw new HttpException(Status.CLIENT_ERROR_BAD_REQUEST,
							this.managementResourceManager.getMessage("ProviderSettingResource.updatingIndex.cannotUpdateProvider"));
				}
				// Providers are written one by one before the component, so a failure on a later
				// provider keeps earlier provider updates and leaves the component as it was.
				try {
					this.configuration.updateProviderSetting(provider, newProviderSetting);
				} catch (InvalidConfigException e) {
					throw new HttpException(Status.CLIENT_ERROR_BAD_REQUEST, e.getMessage(), e);
				}
				operationLogger.info(operationResourceManager.getMessage("ProviderSettingResource.update.success", serviceSetting.name) + this.opLogBasicInfo);
			}
		}

		String[] changedInstances = changedInstanceList.toArray(new String[changedInstanceList.size()]);
		// The new setting is stored under the path name; when the name differs, the name-change
		// log below records both the path name and the new name.
		this.configuration.updateComponentSetting(this.serviceName, newComponentSetting);

		if (isNameChanged) {
			operationLogger.info(operationResourceManager.getMessage("ComponentSettingResource.update.nameChange", new String[] { this.serviceName, newComponentSetting.name })
					+ this.opLogBasicInfo);
		}

		if (isInterfaceChanged) {
			operationLogger.info(operationResourceManager.getMessage("ComponentSettingResource.update.interfaceChange",
					new String[] { newComponentSetting.name, newComponentSetting.interfaceNames }) + this.opLogBasicInfo);
		}

		if (isProviderChanged) {
			// An empty provider list is logged as the word null rather than as an empty string.
			operationLogger.info(operationResourceManager.getMessage("ComponentSettingResource.update.providerChange",
					new String[] { newComponentSetting.name, newComponentSetting.providers.equals("") ? "null" : newComponentSetting.providers }) + this.opLogBasicInfo);
		}
		if (changedInstances.length != 0) {
			operationLogger.info(operationResourceManager.getMessage("ComponentSettingResource.update.instancechange", StringUtils.join(changedInstances, ','))
					+ this.opLogBasicInfo);
			for (String instance : changedInstances) {
				Manager.getInstance().deleteInstanceAuthorisation(instance);
			}
		}
		// Always logged as the final entry, under the new component name.
		operationLogger.info(operationResourceManager.getMessage("ComponentSettingResource.update.change", newComponentSetting.name) + this.opLogBasicInfo);
	}

	/**
	 * 更新数据流服务
	 *
	 * @param obj
	 */
	private void updateDataFlowService(Object obj) {
		ServiceSettingOfDataFlow serviceSetting = (ServiceSettingOfDataFlow) obj;
		// 在update之前,先判断数据流服务是否存在，存在则继续进行update;
		DataFlowServiceSetting oldSetting = getDataFlowServiceSetting(serviceSetting.name);
		if (oldSetting != null) {
			// The new setting starts from the stored one through its copy constructor, so only
			// name and interfaces change and other stored fields carry over.
			DataFlowServiceSetting newSetting = new DataFlowServiceSetting(oldSetting);
			newSetting.name = serviceSetting.name;
			// Interfaces are replaced, not merged: 'rest,websocket' becomes exactly those two
			// names in a hash set, losing order and duplicates.
			newSetting.interfaceNames = Sets.newHashSet();
			for (String interfaceName : serviceSetting.interfaceNames.split(",")) {
				newSetting.interfaceNames.add(interfaceName);
			}
			this.dataFlowServer.updateService(newSetting);
			// The shared data flow server setting changes only when the body carries one; a null
			// leaves it as it is.
			if (serviceSetting.dataFlowServerSetting != null) {
				this.dataFlowServer.updateDataFlowServerSetting(serviceSetting.dataFlowServerSetting);
			}
		} else {
			throw new HttpException(Status.CLIENT_ERROR_BAD_REQUEST, this.managementResourceManager.getMessage("DataFlowServicesResource.dataFlowServiceNotExists"));
		}
	}

	/**
	 * 更新流服务
	 *
	 * @param obj
	 */
	private void updateStreamingService(Object obj) {
		ServiceSettingOfStreaming serviceSettingOfStreaming = (ServiceSettingOfStreaming) obj;
		// 在update之前,先进行判断流服务是否存在，如果存在,isStreamingServiceExist(serviceName)为true,继续进行update;
		if (isStreamingServiceExist(serviceSettingOfStreaming.name)) {
			// The new setting takes the path from the body; it is overwritten below when inline
			// JSON is written to disk.
			StreamingServiceSetting newStreamingServiceSetting = new StreamingServiceSetting();
			newStreamingServiceSetting.configJsonPath = serviceSettingOfStreaming.configJsonPath;
			newStreamingServiceSetting.serviceName = serviceSettingOfStreaming.name;
			boolean needUpdate = false;
			try {
				// Reads the stored info by the path name and wraps it so its config path can be
				// read and compared.
				StreamingServiceInfo streamingServiceInfo = getStreamingServiceInfo(this.serviceName);
				StreamingServiceSetting oldStreamingServiceSetting = new StreamingServiceSetting(streamingServiceInfo);
				// 判断更新内容是否与原有配置内容一致，若一致则不更新，否则更新
				if (StringUtils.isNotBlank(serviceSettingOfStreaming.configJsonContent) && !StreamingServiceSettingUtil.readConfig(oldStreamingServiceSetting.configJsonPath).equals(
						serviceSettingOfStreaming.configJsonContent)) {
					// Reached when inline JSON is given and differs from the file at the stored
					// path. The JSON is written to the body's path when one is given, otherwise
					// back to the stored path, and writeConfig's return value becomes the path
					// sent to the server.
					needUpdate = true;

					if (StringUtils.isBlank(newStreamingServiceSetting.configJsonPath)) {
						newStreamingServiceSetting.configJsonPath = StreamingServiceSettingUtil.writeConfig(serviceSettingOfStreaming.configJsonContent,
								oldStreamingServiceSetting.configJsonPath, serviceSettingOfStreaming.name);
					} else {
						newStreamingServiceSetting.configJsonPath = StreamingServiceSettingUtil.writeConfig(serviceSettingOfStreaming.configJsonContent,
								newStreamingServiceSetting.configJsonPath, serviceSettingOfStreaming.name);
					}

				} else if (!serviceSettingOfStreaming.status.equals(StreamingApplicationStatus.Submitted)
						|| !oldStreamingServiceSetting.configJsonPath.equals(newStreamingServiceSetting.configJsonPath)) {
					// Without new inline JSON, an update is still sent when the status is anything
					// but Submitted or the config path changed; with the same path and status
					// Submitted nothing is sent.
					needUpdate = true;
				}
			} catch (IOException e) {
				// A failure reading or writing the config file becomes a 400 with a generic
				// message.
				throw new HttpException(Status.CLIENT_ERROR_BAD_REQUEST,
						this.managementResourceManager.getMessage("StreamingServicesResource.updateStreamingServiceFailed"));
			}
			if (needUpdate) {
				// Keyed by the path name; a request that changes nothing makes no server call.
				this.streamingServer.updateService(this.serviceName, newStreamingServiceSetting);
			}
		} else {
			throw new HttpException(Status.CLIENT_ERROR_BAD_REQUEST, this.managementResourceManager.getMessage("StreamingServicesResource.streamingServiceNotExists"));
		}
	}

	/**
	 * 获取Request中指定的服务名称
	 *
	 * @param request
	 * @return 服务名称
	 */
	private String getServiceNameFromRequest(Request request) {

		// A null request is raised as IllegalArgumentException rather than as an HTTP status.
		if (request == null) {
			throw new IllegalArgumentException(this.managementResourceManager.getMessage("ManagementRestUtil.argument.request.null"));
		}

		// A route without the serviceName attribute yields null.
		String serviceName = (String) request.getAttributes().get("serviceName");
		if (serviceName == null) {
			return null;
		}
		// Percent-decoded, then everything after the last dot dropped: 'World%20Map.json' becomes
		// 'World Map' and 'a.b.json' becomes 'a.b'.
		serviceName = Reference.decode(serviceName);
		// 如果传进来的serviceName是带有后缀名的，则去掉后缀名
		if (serviceName.indexOf('.') != -1) {
			serviceName = serviceName.substring(0, serviceName.lastIndexOf('.'));
		}

		return serviceName;
	}

	/*
	 * (non-Javadoc)
	 *
	 * @see com.torrerio.services.rest.resources.ResourceBase#isResourceExist()
	 */
	@Override
	public final boolean isResourceExist() {
		// True when any kind of service carries this name. Checks run left to right and stop at
		// the first hit, so later servers are not consulted once an earlier kind matches.
		if (null != getComponentSetting(this.serviceName) || isDistributeAnalystServiceExist(this.serviceName) || null != getComponentSettingSet(this.serviceName)
				|| hasInstanceOfComponent(this.serviceName) || isDataCatalogServiceExist(this.serviceName) || isDataFlowServiceExist(this.serviceName)
				|| isWebPrintingServiceExist(this.serviceName) || isStreamingServiceExist(this.serviceName) || isGeoprocessingServiceExist(this.serviceName)
				|| isMachineLearningServiceExist(this.serviceName)) {
			return true;
		}
		return false;
	}

	/**
	 * 判断数据处理服务是否存在
	 *
	 * @param serviceName 服务名称
	 * @return 存在：true；不存在：false
	 */
	private boolean isGeoprocessingServiceExist(final String serviceName) {

		// Only the first meta info from the geoprocessing service is considered; its name up to
		// '/restjsr' is compared ignoring case, e.g. 'gp/restjsr' matches both 'GP' and 'gp'.
		ServiceMetaInfo geoprocessingServiceMetaInfo = getGeoprocessingServiceMetaInfo();
		if (geoprocessingServiceMetaInfo != null) {
			if (StringUtils.isNoneEmpty(geoprocessingServiceMetaInfo.name)) {
				String realDataServicesName = geoprocessingServiceMetaInfo.name.substring(0, geoprocessingServiceMetaInfo.name.indexOf("/restjsr"));
				if (realDataServicesName.equalsIgnoreCase(serviceName)) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * 获取数据处理服务ServiceMetaInfo
	 *
	 * @return ServiceMetaInfo
	 */
	private ServiceMetaInfo getGeoprocessingServiceMetaInfo() {
		// Null when the server or its service is absent or lists no meta infos; otherwise the
		// first entry, which every caller treats as the only one.
		if (null != this.geoprocessingServer && null != this.geoprocessingServer.getGeoprocessingService()) {
			List<ServiceMetaInfo> dataServiceAllInfos = this.geoprocessingServer.getGeoprocessingService().getAllServiceMetaInfos(null);
			if (dataServiceAllInfos != null && dataServiceAllInfos.size() >= 1) {
				return dataServiceAllInfos.get(0);
			}
		}
		return null;
	}

	/**
	 * 判断机器学习服务是否存在
	 *
	 * @param serviceName 服务名称
	 * @return 存在：true；不存在：false
	 */
	private boolean isMachineLearningServiceExist(final String serviceName) {

		// Same rule as geoprocessing: first meta info, name cut at '/restjsr', compared ignoring
		// case.
		ServiceMetaInfo machineLearningServiceInfo = getMachineLearningServiceMetaInfo();
		if (machineLearningServiceInfo != null) {
			if (StringUtils.isNoneEmpty(machineLearningServiceInfo.name)) {
				String realMachineLearningName = machineLearningServiceInfo.name.substring(0, machineLearningServiceInfo.name.indexOf("/restjsr"));
				if (realMachineLearningName.equalsIgnoreCase(serviceName)) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * 获取机器学习服务ServiceMetaInfo
	 *
	 * @return ServiceMetaInfo
	 */
	private ServiceMetaInfo getMachineLearningServiceMetaInfo() {
		// A null server, a null service or an empty list all give null.
		if (null != this.machineLearningServer && null != this.machineLearningServer.getMachineLearningService()) {
			List<ServiceMetaInfo> machineLearningServiceAllInfos = this.machineLearningServer.getMachineLearningService().getAllServiceMetaInfos(null);
			if (machineLearningServiceAllInfos != null && machineLearningServiceAllInfos.size() >= 1) {
				return machineLearningServiceAllInfos.get(0);
			}
		}
		return null;
	}

	/**
	 * 判断数据流服务是否存在
	 *
	 * @param serviceName 服务名称
	 * @return 存在:true;不存在:false
	 */
	private boolean isDataFlowServiceExist(final String serviceName) {
		// Thin wrappers used by doDelete, isResourceExist, the update methods and
		// getResourceContent; both are linear scans of the server's current list.
		DataFlowServiceSetting dataFlowServiceSetting = getDataFlowServiceSetting(serviceName);
		return dataFlowServiceSetting != null;
	}

	/**
	 * 判断流服务是否存在
	 *
	 * @param serviceName 服务名称
	 * @return 存在:true;不存在:false
	 */
	private boolean isStreamingServiceExist(final String serviceName) {
		StreamingServiceInfo streamingServiceInfo = getStreamingServiceInfo(serviceName);
		return streamingServiceInfo != null;
	}

	/**
	 * 获取DataFlowServiceSetting
	 *
	 * @param serviceName 服务名称
	 * @return 存在：DataFlowServiceSetting; 不存在：null
	 */
	private DataFlowServiceSetting getDataFlowServiceSetting(final String serviceName) {
		// Exact, case-sensitive match on name; null when the data flow server is absent.
		if (this.dataFlowServer != null) {
			List<DataFlowServiceSetting> dataFlowServiceSettings = this.dataFlowServer.listerviceSettings();
			for (DataFlowServiceSetting dataFlowServiceSetting : dataFlowServiceSettings) {
				if (dataFlowServiceSetting.name.equals(serviceName)) {
					return dataFlowServiceSetting;
				}
			}
		}
		return null;
	}

	/**
	 * 获取StreamingServiceInfo
	 *
	 * @param serviceName 服务名称
	 * @return 存在：StreamingServiceInfo; 不存在：null
	 */
	private StreamingServiceInfo getStreamingServiceInfo(final String serviceName) {
		// Lists services from the streaming server on every call, so doDelete and
		// updateStreamingService each query it more than once.
		if (this.streamingServer != null) {
			List<StreamingServiceInfo> streamingServiceInfos = this.streamingServer.listService();
			for (StreamingServiceInfo streamingServiceInfo : streamingServiceInfos) {
				if (streamingServiceInfo.serviceName.equals(serviceName)) {
					return streamingServiceInfo;
				}
			}
		}
		return null;
	}

	/**
	 * 判断数据目录服务是否存在
	 *
	 * @param serviceName 服务名称
	 * @return 存在：true；不存在：false
	 */
	private boolean isDataCatalogServiceExist(final String serviceName) {

		// The name is cut at the first '/rest', e.g. 'datacatalog/rest' gives 'datacatalog', and
		// compared ignoring case; a null service name never matches.
		ServiceMetaInfo dataCatalogSerivceMetaInfo = getDataCatalogServiceMetaInfo();
		if (dataCatalogSerivceMetaInfo != null) {
			if (StringUtils.isNoneEmpty(dataCatalogSerivceMetaInfo.name)) {
				String realDataServicesName = dataCatalogSerivceMetaInfo.name.substring(0, dataCatalogSerivceMetaInfo.name.indexOf("/rest"));
				if (serviceName != null && realDataServicesName.equalsIgnoreCase(serviceName)) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * Matches only the fixed web printing meta info, so the result is true exactly when the name
	 * equals 'webprinting' ignoring case.
	 */
	private boolean isWebPrintingServiceExist(final String serviceName) {
		ServiceMetaInfo webPrintingServiceMetaInfo = getWebPrintingServiceMetaInfo();

		if (webPrintingServiceMetaInfo != null) {
			if (StringUtils.isNoneEmpty(webPrintingServiceMetaInfo.name)) {
				String webPrintingServiceName = webPrintingServiceMetaInfo.name.substring(0, webPrintingServiceMetaInfo.name.indexOf("/rest"));
				if (serviceName != null && webPrintingServiceName.equalsIgnoreCase(serviceName)) {
					return true;
				}
			}
		}

		return false;
	}

	/**
	 * 获取数据目录服务ServiceMetaInfo
	 *
	 * @return ServiceMetaInfo
	 */
	private ServiceMetaInfo getDataCatalogServiceMetaInfo() {
		// Like the other meta info getters, returns the first entry only and null when the server,
		// its service or the list is missing or empty.
		DataCatalogServer impl = this.util.getDataStoreServer();
		if (null != impl && null != impl.getDataStoreService()) {
			List<ServiceMetaInfo> dataServiceAllInfos = impl.getDataStoreService().getAllServiceMetaInfos(null);
			if (dataServiceAllInfos != null && dataServiceAllInfos.size() >= 1) {
				return dataServiceAllInfos.get(0);
			}
		}
		return null;
	}

	/**
	 * Builds a fresh fixed meta info on each call instead of asking a server; interfaceType is
	 * left unset, so the REST setting built from it has null interface types.
	 */
	private ServiceMetaInfo getWebPrintingServiceMetaInfo() {
		ServiceMetaInfo webPrintingServiceMetaInfo = new ServiceMetaInfo();
		webPrintingServiceMetaInfo.name = "webprinting/rest";
		webPrintingServiceMetaInfo.url = "/datacatalog/rest";
		webPrintingServiceMetaInfo.componentType = "com.torrerio.services.components.impl.WebPrintingImpl";
		return webPrintingServiceMetaInfo;

	}

	/*
	 * (non-Javadoc)
	 *
	 * @see
	 * com.torrerio.services.rest.resources.ResourceBase#getCustomVariableMap()
	 */
	@Override
	public final Map<String, Object> getCustomVariableMap() {

		// Builds the template variables for the page, starting from the base content map and
		// adding roles, map info, cache info and the multi-instance flag.
		Map<String, Object> map = new HashMap<String, Object>();
		map.putAll(super.getCustomVariableMapWithContent());
		// All roles are listed as JSON, whatever the service.
		map.put("AllRole", JsonConverter.toJson(Manager.getInstance().listRoles()));
		// 默认是不支持多服务实例的
		boolean isMultiInstanceSupported = false;
		// Depends on currentSetting having been set by getResourceContent on this instance.
		if (this.currentSetting.isSet) {
			// For a set, map info is gathered from every member whose type is the MapImpl class;
			// other members add nothing.
			map.put("mapInfos", JsonConverter.toJson(getMapInfosOfServiceSet((ServiceSetSetting) this.currentSetting)));
		} else {
			map.put("mapInfos", JsonConverter.toJson(getMapInfos(this.currentSetting.name)));
			// Cache info applies only to ordinary services; cluster, data flow, streaming and the
			// exact name 'webprinting' are excluded, and the cast to ServiceSetting relies on
			// those exclusions.
			if (!this.currentSetting.isClusterService && !this.currentSetting.isDataflowService && !this.currentSetting.isStreamingService
					&& !this.currentSetting.name.equals("webprinting")) {
				map.put("cacheInfos", getCacheInfoMap((ServiceSetting) this.currentSetting));
			}

			if (this.currentSetting instanceof ServiceSetting) {
				ServiceSetting setting = (ServiceSetting) this.currentSetting;
				// Only the first provider is inspected; when its config is a
				// UGCRealspaceProviderSetting, a missing cache key becomes an empty string and a
				// missing extra setting becomes the text of a default UGCRealspaceExtraSetting.
				if (setting.providers != null && !setting.providers.isEmpty() && setting.providers.get(0).spSetting != null
						&& setting.providers.get(0).spSetting.config instanceof UGCRealspaceProviderSetting) {
					UGCRealspaceProviderSetting providerSetting = (UGCRealspaceProviderSetting) setting.providers.get(0).spSetting.config;
					String cacheKey = (providerSetting.getCacheKey() == null) ? "" : providerSetting.getCacheKey();
					String extraSetting = (providerSetting.getExtraSetting() == null) ? new UGCRealspaceExtraSetting().toString() : providerSetting.getExtraSetting()
							.toString();
					map.put("cacheKey", cacheKey);
					map.put("extraSetting", extraSetting);
				}
			}
			// 多worker配置信息
			if (this.multiWorkerConfiguration == null) {
				isMultiInstanceSupported = false;
			} else {
				isMultiInstanceSupported = this.multiWorkerConfiguration.supportMultiInstance(this.currentSetting.name);
			}

		}
		map.put("isMultiInstanceSupported", String.valueOf(isMultiInstanceSupported));
		map.put("serviceName", this.serviceName);
		return map;
	}

	/*
	 * (non-Javadoc)
	 *
	 * @see com.torrerio.services.rest.resources.ResourceBase#getResourceContent()
	 */
	@Override
	public Object getResourceContent() {

		// 设置信息相关信息
		SCAndSCSetSetting scAndScSetSetting = getScSetting(this.serviceName);
		// Resolution order: component setting or set first; only when neither exists are data
		// flow, streaming and then, on the iServer product, data catalog, distributed analyst,
		// geoprocessing, machine learning and web printing tried. Anything left is treated as a
		// cluster service.
		if (scAndScSetSetting == null && isDataFlowServiceExist(this.serviceName)) {
			DataFlowServiceSetting dataFlowServiceSetting = getDataFlowServiceSetting(this.serviceName);
			if (dataFlowServiceSetting != null) {
				return toServiceSettingOfDataFlow(dataFlowServiceSetting);
			}
		}
		if (scAndScSetSetting == null && isStreamingServiceExist(this.serviceName)) {
			StreamingServiceInfo streamingServiceInfo = getStreamingServiceInfo(this.serviceName);
			if (streamingServiceInfo != null) {
				// If reading the streaming config fails the error is only logged and resolution
				// continues with the later kinds.
				try {
					return toServiceSettingOfStreaming(streamingServiceInfo);
				} catch (IOException e) {
					logger.warn("获取配置信息失败", e);
				}
			}

		}
		// These kinds are resolved only for the iServer product type.
		if (ProductTypeUtil.getProductType().equals(ProductTypeUtil.ProductType.iServer)) {
			if (scAndScSetSetting == null && isDataCatalogServiceExist(this.serviceName)) {
				ServiceMetaInfo dataCatalogServiceMetaInfo = getDataCatalogServiceMetaInfo();
				if (dataCatalogServiceMetaInfo != null) {
					return toRestServiceSetting(dataCatalogServiceMetaInfo);
				}
			}
			if (scAndScSetSetting == null && isDistributeAnalystServiceExist(this.serviceName)) {
				ServiceMetaInfo distributeAnalystSerivceMetaInfo = getDistributeAnalystServiceMetaInfo();
				if (distributeAnalystSerivceMetaInfo != null) {
					return toServiceSettingFromMetaInfo(distributeAnalystSerivceMetaInfo);
				}
			}
			if (scAndScSetSetting == null && isGeoprocessingServiceExist(this.serviceName)) {
				return toGeoprocessingServiceSetting(getGeoprocessingServiceMetaInfo());
			}
			if (scAndScSetSetting == null && isMachineLearningServiceExist(this.serviceName)) {
				return toMachineLearningServiceSetting(getMachineLearningServiceMetaInfo());
			}
			if (scAndScSetSetting == null && isWebPrintingServiceExist(this.serviceName)) {
				ServiceMetaInfo webPrintingServiceMetaInfo = getWebPrintingServiceMetaInfo();
				if (webPrintingServiceMetaInfo != null) {
					return toRestServiceSetting(webPrintingServiceMetaInfo);
				}
			}
		}
		// Fallback for a name known only through cluster members: the type comes from the first
		// member instance of that name mapped to its implementation, and instances and interface
		// names are those members with the same name and implementation, e.g. interfaces [rest,
		// wms] join to 'rest,wms'. Alias is always empty.
		if (scAndScSetSetting == null) {
			ServiceSettingFromCluster serviceSetting = new ServiceSettingFromCluster();
			serviceSetting.isSet = false;
			serviceSetting.isClusterService = true;
			serviceSetting.type = getComponentImplement(getInstanceComponentType(this.serviceName));
			serviceSetting.instances = getInstancesOf(this.serviceName, serviceSetting.type);

			List<String> interfaceNames = getInterfaceNamesOf(this.serviceName, serviceSetting.type);
			serviceSetting.interfaceNames = StringUtils.join(interfaceNames.toArray(new String[interfaceNames.size()]), ",");
			serviceSetting.name = this.serviceName;
			serviceSetting.alias = "";
			this.currentSetting = serviceSetting;
			return serviceSetting;
		} else {
			// A set reports its own instances plus summaries of member services, without provider
			// data.
			if (scAndScSetSetting.isScSet) {
				// 使用服务集配置信息
				ServiceSetSetting serviceSetting = new ServiceSetSetting();
				serviceSetting.isSet = scAndScSetSetting.isScSet;
				serviceSetting.instances = getInstancesOfService(this.serviceName);
				serviceSetting.name = scAndScSetSetting.scSetSetting.name;
				serviceSetting.alias = scAndScSetSetting.scSetSetting.alias;
				serviceSetting.interfaceNames = scAndScSetSetting.scSetSetting.interfaceNames;
				serviceSetting.interfaceTypes = convertInterfaceNamesToTypes(serviceSetting.interfaceNames);
				serviceSetting.services = toServiceSummaries(scAndScSetSetting.scSetSetting);
				this.currentSetting = serviceSetting;
				return serviceSetting;
			}

			// 使用服务配置信息
			ServiceSetting serviceSetting = new ServiceSetting();
			// A single setting also carries providers resolved from its comma-separated list and
			// the cluster interface names.
			serviceSetting.isSet = scAndScSetSetting.isScSet;
			serviceSetting.component = scAndScSetSetting;
			serviceSetting.instances = getInstancesOfService(this.serviceName);
			serviceSetting.name = scAndScSetSetting.scSetting.name;
			serviceSetting.alias = scAndScSetSetting.scSetting.alias;
			serviceSetting.interfaceNames = scAndScSetSetting.scSetting.interfaceNames;

			serviceSetting.interfaceTypes = convertInterfaceNamesToTypes(serviceSetting.interfaceNames);

			serviceSetting.providerNames = scAndScSetSetting.scSetting.providers;
			serviceSetting.type = scAndScSetSetting.scSetting.type;

			// Provider names are split with String.split, so 'p1,p2' gives two lookups; names
			// matching no provider or set are dropped.
			serviceSetting.providers = getProviderSettingsByNames(scAndScSetSetting.scSetting.providers.split(","));
			List<String> clusterInterfaceNames = getInterfaceNamesOf(this.serviceName, serviceSetting.type);

			serviceSetting.clusterInterfaceNames = StringUtils.join(clusterInterfaceNames.toArray(new String[clusterInterfaceNames.size()]), ",");
			// 受集群影响的实例
			serviceSetting.instances.addAll(getInstancesOf(this.serviceName, serviceSetting.type));
			this.currentSetting = serviceSetting;
			return serviceSetting;
		}
	}

	/**
	 * Builds a data flow view: each interface is looked up as 'name/interface' among all
	 * instances; interfaces without an instance are skipped, so interfaceNames and interfaceTypes
	 * list only those found, in the set's iteration order.
	 */
	private ServiceSettingOfDataFlow toServiceSettingOfDataFlow(DataFlowServiceSetting dataFlowServiceSetting) {
		ServiceSettingOfDataFlow serviceSettingOfDataFlow = new ServiceSettingOfDataFlow();
		serviceSettingOfDataFlow.isDataflowService = true;
		List<InstanceInfo> instances = new ArrayList<InstanceInfo>();
		StringBuffer interfaceTypes = new StringBuffer();
		StringBuffer interNames = new StringBuffer();
		for (String interfaceName : dataFlowServiceSetting.interfaceNames) {
			InstanceInfo instanceInfo = getInstanceInfo(dataFlowServiceSetting.name, interfaceName);
			if (instanceInfo != null) {
				instances.add(instanceInfo);
				interfaceTypes.append(instanceInfo.interfaceType).append(",");
				interNames.append(instanceInfo.interfaceName).append(",");
			}
		}
		serviceSettingOfDataFlow.instances = instances;
		// The trailing comma is trimmed: 'rest,websocket,' becomes 'rest,websocket'; with no
		// instances found both strings are empty.
		serviceSettingOfDataFlow.interfaceTypes = StringUtils.removeEnd(interfaceTypes.toString(), ",");
		serviceSettingOfDataFlow.interfaceNames = StringUtils.removeEnd(interNames.toString(), ",");
		serviceSettingOfDataFlow.name = dataFlowServiceSetting.name;
		serviceSettingOfDataFlow.type = "com.torrerio.services.dataflow.DataFlowServiceInstance";
		serviceSettingOfDataFlow.dataFlowServerSetting = this.dataFlowServer.getDataFlowServerSetting();
		this.currentSetting = serviceSettingOfDataFlow;
		return serviceSettingOfDataFlow;
	}

	/**
	 * Config content and path come from PublishStreamingServiceParam.fromStreamingServiceSetting,
	 * whose IOException propagates to getResourceContent.
	 */
	private ServiceSettingOfStreaming toServiceSettingOfStreaming(StreamingServiceInfo streamingServiceInfo) throws IOException {
		ServiceSettingOfStreaming serviceSettingOfStreaming = new ServiceSettingOfStreaming();
		serviceSettingOfStreaming.isStreamingService = true;
		serviceSettingOfStreaming.name = streamingServiceInfo.serviceName;
		serviceSettingOfStreaming.type = StreamingServiceServer.class.getCanonicalName();

		PublishStreamingServiceParam publishStreamingServiceParam = new PublishStreamingServiceParam();
		publishStreamingServiceParam.fromStreamingServiceSetting(streamingServiceInfo);
		serviceSettingOfStreaming.configJsonContent = publishStreamingServiceParam.configJsonContent;
		serviceSettingOfStreaming.configJsonPath = publishStreamingServiceParam.configJsonPath;
		serviceSettingOfStreaming.status = streamingServiceInfo.status;
		serviceSettingOfStreaming.streamingApplicationRunningInfo = streamingServiceInfo.streamingApplicationRunningInfo;
		this.currentSetting = serviceSettingOfStreaming;
		return serviceSettingOfStreaming;
	}

	/**
	 * Linear search over the instance snapshot with an exact match on 'service/interface'; null
	 * when absent.
	 */
	private InstanceInfo getInstanceInfo(String serviceName, String interfaceName) {
		StringBuilder name = new StringBuilder(serviceName);
		name = name.append("/").append(interfaceName);
		for (InstanceInfo instanceInfo : this.allInstanceInfos) {
			if (instanceInfo.name.equals(name.toString())) {
				return instanceInfo;
			}
		}
		return null;
	}

	/**
	 * Synthesises a setting for the distributed analyst service; instances are looked up by the
	 * full meta info name, while the reported name is the part before '/rest' and the interface is
	 * fixed to 'rest'.
	 */
	private ServiceSetting toServiceSettingFromMetaInfo(ServiceMetaInfo serviceMetaInfo) {
		ServiceSetting serviceSetting = new ServiceSetting();
		serviceSetting.isSet = false;
		ComponentSetting componentSetting = new ComponentSetting();
		ProviderSetting providerSetting = null;
		serviceSetting.interfaceTypes = serviceMetaInfo.interfaceType;
		serviceSetting.type = serviceMetaInfo.componentType;
		componentSetting.type = serviceMetaInfo.componentType;
		componentSetting.name = serviceMetaInfo.name;
		String realDataCatalogServicesName = serviceMetaInfo.name.substring(0, serviceMetaInfo.name.indexOf("/rest"));
		SCAndSCSetSetting scAndScSetSetting = new SCAndSCSetSetting();
		scAndScSetSetting.scSetting = componentSetting;
		serviceSetting.component = scAndScSetSetting;
		List<InstanceInfo> instances = getInstancesOfService(componentSetting.name);
		serviceSetting.instances = instances;
		serviceSetting.name = realDataCatalogServicesName;
		serviceSetting.interfaceNames = "rest";
		this.currentSetting = serviceSetting;
		return serviceSetting;
	}

	/**
	 * Returns an empty ServiceSetting without touching currentSetting when metaInfo is null;
	 * otherwise instances come straight from the geoprocessing server and the interface is fixed
	 * to 'restjsr'.
	 */
	private ServiceSetting toGeoprocessingServiceSetting(ServiceMetaInfo metaInfo) {
		ServiceSetting geoprocessingServiceSetting = new ServiceSetting();
		if (metaInfo != null) {
			geoprocessingServiceSetting.isSet = false;
			ComponentSetting componentSetting = new ComponentSetting();
			ProviderSetting providerSetting = null;
			geoprocessingServiceSetting.interfaceTypes = metaInfo.interfaceType;
			geoprocessingServiceSetting.type = metaInfo.componentType;
			componentSetting.type = metaInfo.componentType;
			componentSetting.name = metaInfo.name;
			String realDataProcessServicesName = metaInfo.name.substring(0, metaInfo.name.indexOf("/restjsr"));
			SCAndSCSetSetting scAndScSetSetting = new SCAndSCSetSetting();
			scAndScSetSetting.scSetting = componentSetting;
			geoprocessingServiceSetting.component = scAndScSetSetting;
			List<InstanceInfo> instances = this.geoprocessingServer.listInstanceInfos();
			geoprocessingServiceSetting.instances = instances;
			geoprocessingServiceSetting.name = realDataProcessServicesName;
			geoprocessingServiceSetting.interfaceNames = "restjsr";
			this.currentSetting = geoprocessingServiceSetting;
		}
		return geoprocessingServiceSetting;
	}

	/**
	 * Same shape as the geoprocessing setting, with instances taken from the machine learning
	 * server.
	 */
	private ServiceSetting toMachineLearningServiceSetting(ServiceMetaInfo metaInfo) {
		ServiceSetting machineLearningServiceSetting = new ServiceSetting();
		if (metaInfo != null) {
			machineLearningServiceSetting.isSet = false;
			ComponentSetting componentSetting = new ComponentSetting();
			ProviderSetting providerSetting = null;
			machineLearningServiceSetting.interfaceTypes = metaInfo.interfaceType;
			machineLearningServiceSetting.type = metaInfo.componentType;
			componentSetting.type = metaInfo.componentType;
			componentSetting.name = metaInfo.name;
			String realDataProcessServicesName = metaInfo.name.substring(0, metaInfo.name.indexOf("/restjsr"));
			SCAndSCSetSetting scAndScSetSetting = new SCAndSCSetSetting();
			scAndScSetSetting.scSetting = componentSetting;
			machineLearningServiceSetting.component = scAndScSetSetting;
			List<InstanceInfo> instances = this.machineLearningServer.listInstanceInfos();
			machineLearningServiceSetting.instances = instances;
			machineLearningServiceSetting.name = realDataProcessServicesName;
			machineLearningServiceSetting.interfaceNames = "restjsr";
			this.currentSetting = machineLearningServiceSetting;
		}
		return machineLearningServiceSetting;
	}

	/**
	 * Used for data catalog and web printing: fabricates a single enabled instance with status OK
	 * and a default authorisation instead of reading instances from configuration. Example:
	 * 'webprinting/rest' yields name and componentName 'webprinting' and interface 'rest'.
	 */
	private ServiceSetting toRestServiceSetting(ServiceMetaInfo metaInfo) {
		ServiceSetting restServiceSetting = new ServiceSetting();
		restServiceSetting.isSet = false;
		ComponentSetting componentSetting = new ComponentSetting();
		ProviderSetting providerSetting = null;
		restServiceSetting.interfaceTypes = metaInfo.interfaceType;
		restServiceSetting.type = metaInfo.componentType;
		componentSetting.type = metaInfo.componentType;
		String realDataCatalogServicesName = metaInfo.name.substring(0, metaInfo.name.indexOf("/rest"));
		SCAndSCSetSetting scAndScSetSetting = new SCAndSCSetSetting();
		scAndScSetSetting.scSetting = componentSetting;
		restServiceSetting.component = scAndScSetSetting;
		List<InstanceInfo> instances = new ArrayList<>();
		InstanceInfo instanceInfo = new InstanceInfo();
		instanceInfo.name = metaInfo.name;
		instanceInfo.componentName = realDataCatalogServicesName;
		instanceInfo.interfaceName = "rest";
		instanceInfo.enabled = true;
		instanceInfo.status = "OK";
		instanceInfo.authorizeSetting = new AuthorizeSetting();
		instances.add(instanceInfo);
		restServiceSetting.instances = instances;
		restServiceSetting.name = realDataCatalogServicesName;
		restServiceSetting.interfaceNames = "rest";
		this.currentSetting = restServiceSetting;
		return restServiceSetting;
	}

	/**
	 * 判断空间分析服务是否存在
	 *
	 * @param serviceName 服务名称
	 * @return 存在：true；不存在：false
	 */
	private boolean isDistributeAnalystServiceExist(final String serviceName) {

		// First meta info of the processing service, name cut at '/rest', compared ignoring case.
		ServiceMetaInfo distributeAnalystSerivceMetaInfo = getDistributeAnalystServiceMetaInfo();
		if (distributeAnalystSerivceMetaInfo != null) {
			if (StringUtils.isNoneEmpty(distributeAnalystSerivceMetaInfo.name)) {
				String realDistributeAnalystServicesName = distributeAnalystSerivceMetaInfo.name.substring(0, distributeAnalystSerivceMetaInfo.name.indexOf("/rest"));
				if (realDistributeAnalystServicesName.equalsIgnoreCase(serviceName)) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * 获取空间分析服务ServiceMetaInfo
	 *
	 * @return ServiceMetaInfo
	 */
	private ServiceMetaInfo getDistributeAnalystServiceMetaInfo() {
		DistributeAnalystServer impl = this.util.getProcessingServer();
		if (null != impl && null != impl.getProcessingService()) {
			List<ServiceMetaInfo> distributeAnalystSerivceAllInfos = impl.getProcessingService().getAllServiceMetaInfos(null);
			if (distributeAnalystSerivceAllInfos != null && distributeAnalystSerivceAllInfos.size() >= 1) {
				return distributeAnalystSerivceAllInfos.get(0);
			}
		}
		return null;
	}

	/**
	 * Maps each interface name to the type of the configured interface with that name, joined by
	 * commas. An unknown name contributes null, which StringUtils.join writes as an empty string,
	 * so 'rest,foo' with only rest configured as type T gives 'T,'.
	 */
	private String convertInterfaceNamesToTypes(String interfaceNames) {
		List<String> interfaceTypes = new ArrayList<String>();
		String[] interfaceNameArray = StringUtils.split(interfaceNames, ",");
		for (String interfaceName : interfaceNameArray) {
			interfaceTypes.add(getInterfaceType(interfaceName));
		}
		return StringUtils.join(interfaceTypes.toArray(new String[interfaceTypes.size()]), ",");
	}

	private String getInterfaceType(String interfaceName) {
		// Reads the live interface list on every call, once per interface name.
		List<InterfaceSetting> interfaceSettingList = this.configuration.listInterfaceSettings();
		for (InterfaceSetting interfaceSetting : interfaceSettingList) {
			if (StringUtils.equals(interfaceName, interfaceSetting.name)) {
				return interfaceSetting.type;
			}
		}
		return null;
	}

	/**
	 * Keeps only the name and type of each member, in the set's order.
	 */
	private List<ServiceSetSetting.ServiceSummary> toServiceSummaries(ComponentSettingSet scSet) {
		List<ServiceSetSetting.ServiceSummary> serviceSummaries = new ArrayList<ServiceSetSetting.ServiceSummary>();

		for (ComponentSetting componentSetting : scSet.settings) {
			ServiceSetSetting.ServiceSummary serviceSummary = new ServiceSetSetting.ServiceSummary();
			serviceSummary.serviceName = componentSetting.name;
			serviceSummary.type = componentSetting.type;
			serviceSummaries.add(serviceSummary);
		}

		return serviceSummaries;
	}

	private ComponentSetting getComponentSetting(String name) {
		return this.configuration.getComponentSetting(name);
	}

	private ComponentSettingSet getComponentSettingSet(String name) {
		return this.configuration.getComponentSettingSet(name);
	}

	/**
	 * Returns the type of the first cluster-member instance with this name; null when none
	 * matches.
	 */
	private String getInstanceComponentType(String componentName) {
		for (InstanceInfo info : this.particularInstances) {
			if (StringUtils.equals(info.componentName, componentName)) {
				return info.componentType;
			}
		}
		return null;
	}

	private boolean hasInstanceOfComponent(String componentName) {
		for (InstanceInfo info : this.particularInstances) {
			if (StringUtils.equals(info.componentName, componentName)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Both this filter and getInstancesOf compare the member's type after getComponentImplement,
	 * so members of the same name but another implementation are left out.
	 */
	private List<String> getInterfaceNamesOf(String componentName, String componetType) {
		List<String> interfaceNames = new ArrayList<String>();
		for (InstanceInfo info : this.particularInstances) {
			if (StringUtils.equals(info.componentName, componentName) && StringUtils.equals(getComponentImplement(info.componentType), componetType)) {
				interfaceNames.add(info.interfaceName);
			}
		}
		return interfaceNames;
	}

	private List<InstanceInfo> getInstancesOf(String componentName, String componetType) {
		List<InstanceInfo> instances = new ArrayList<InstanceInfo>();
		for (InstanceInfo info : this.particularInstances) {
			if (StringUtils.equals(info.componentName, componentName) && StringUtils.equals(getComponentImplement(info.componentType), componetType)) {
				instances.add(info);
			}
		}
		return instances;
	}

	/**
	 * Reloads allInstanceInfos from configuration before scanning, replacing the snapshot used by
	 * getInstanceInfo and getMapInfos. Matches instances of the component itself and instances
	 * owned through a set of that name.
	 */
	private List<InstanceInfo> getInstancesOfService(String serviceName) {
		List<InstanceInfo> instances = new ArrayList<InstanceInfo>();
		this.allInstanceInfos = this.configuration.getAllInstanceInfos();
		for (InstanceInfo instanceInfo : this.allInstanceInfos) {
			if (StringUtils.equals(instanceInfo.componentName, serviceName) || StringUtils.equals(instanceInfo.componentSetName, serviceName)) {
				instances.add(instanceInfo);
			}
		}
		return instances;
	}

	/**
	 * A component setting wins over a set of the same name; null when neither exists. Exactly one
	 * of scSetting and scSetSetting is non-null, matching isScSet.
	 */
	private SCAndSCSetSetting getScSetting(String serviceName) {
		ComponentSetting componentSetting = getComponentSetting(serviceName);
		if (componentSetting != null) {
			SCAndSCSetSetting scAndSCSetSetting = new SCAndSCSetSetting();
			scAndSCSetSetting.isScSet = false;
			scAndSCSetSetting.scSetSetting = null;
			scAndSCSetSetting.scSetting = componentSetting;
			return scAndSCSetSetting;
		} else {
			ComponentSettingSet componentSettingSet = getComponentSettingSet(serviceName);
			if (componentSettingSet != null) {
				SCAndSCSetSetting scAndSCSetSetting = new SCAndSCSetSetting();
				scAndSCSetSetting.isScSet = true;
				scAndSCSetSetting.scSetSetting = componentSettingSet;
				scAndSCSetSetting.scSetting = null;
				return scAndSCSetSetting;
			}
		}

		return null;
	}

	/**
	 * Result order follows the snapshot lists, plain providers first and sets after, not the order
	 * of the names given.
	 */
	private List<SPAndSPSetSetting> getProviderSettingsByNames(String[] providers) {
		List<SPAndSPSetSetting> spAndSPSetSettings = new ArrayList<SPAndSPSetSetting>();
		for (ProviderSetting provider : this.providerSettings) {
			if (ArrayUtils.contains(providers, provider.name)) {
				SPAndSPSetSetting providerSetting = new SPAndSPSetSetting();
				providerSetting.isSPSet = false;
				providerSetting.spsetSetting = null;
				providerSetting.spSetting = provider;
				spAndSPSetSettings.add(providerSetting);
			}
		}
		for (ProviderSettingSet providerSettingSet : this.providerSettingSets) {
			if (ArrayUtils.contains(providers, providerSettingSet.name)) {
				SPAndSPSetSetting providerSetting = new SPAndSPSetSetting();
				providerSetting.isSPSet = true;
				providerSetting.spsetSetting = providerSettingSet;
				providerSetting.spSetting = null;
				spAndSPSetSettings.add(providerSetting);
			}
		}

		return spAndSPSetSettings;
	}

	/**
	 * Plain providers are checked first, so a name in both lists counts as plain; an unknown name
	 * also returns false.
	 */
	private boolean isProviderSettingSet(String name) {
		for (ProviderSetting provider : this.providerSettings) {
			if (StringUtils.equals(name, provider.name)) {
				return false;
			}
		}
		for (ProviderSettingSet providerSet : this.providerSettingSets) {
			if (StringUtils.equals(name, providerSet.name)) {
				return true;
			}
		}
		return false;
	}

	@SuppressWarnings("unchecked")
	private Map<String, List<CacheInfo>> getCacheInfoMap(ServiceSetting serviceSetting) {
		Map<String, List<CacheInfo>> cacheInfoMap = new HashMap<String, List<CacheInfo>>();

		// The component entry needs a bean named after the component type and a running component;
		// with no running component the map is returned empty, skipping providers as well.
		if (serviceSetting.component != null && cacheInfoContext.containsBean(serviceSetting.component.scSetting.type)) {
			List<CacheInfo> cacheInfos = (List<CacheInfo>) cacheInfoContext.getBean(serviceSetting.component.scSetting.type);
			Object component = this.util.getServerManager().getAllComponents().get(serviceSetting.component.scSetting.name);
			if (component == null) {
				return cacheInfoMap;
			}
			// For a map component, cache kinds its maps cannot serve are removed; an emptied list
			// is not stored.
			if (component instanceof com.torrerio.services.components.Map) {
				cacheInfos = filterCacheInfos((com.torrerio.services.components.Map) component, cacheInfos);
			}
			if (cacheInfos != null && cacheInfos.size() > 0) {
				cacheInfoMap.put(serviceSetting.type, cacheInfos);
			}
		}
		if (serviceSetting.providers != null) {
			for (SPAndSPSetSetting spsetting : serviceSetting.providers) {
				// Provider sets are skipped; provider lists are stored unfiltered.
				if (!spsetting.isSPSet && cacheInfoContext.containsBean(spsetting.spSetting.type)) {
					cacheInfoMap.put(spsetting.spSetting.type, (List<CacheInfo>) cacheInfoContext.getBean(spsetting.spSetting.type));
				}
			}
		}
		return cacheInfoMap;
	}

	private List<Map<String, Object>> getMapInfosOfServiceSet(ServiceSetSetting serviceSetSetting) {
		List<Map<String, Object>> mapInfos = new ArrayList<Map<String, Object>>();
		for (ServiceSetSetting.ServiceSummary serviceSummary : serviceSetSetting.services) {
			if (StringUtils.equals(serviceSummary.type, "com.torrerio.services.components.impl.MapImpl")) {
				mapInfos.addAll(getMapInfos(serviceSummary.serviceName));
			}
		}
		return mapInfos;
	}

	/**
	 * Empty unless the running component under this name is a Map. Each map gets its info plus
	 * copies of all instances of the component; a map whose info fails with MapException is logged
	 * and left out.
	 */
	private List<Map<String, Object>> getMapInfos(String serviceName) {
		List<Map<String, Object>> mapInfos = new ArrayList<Map<String, Object>>();
		Object component = this.util.getServerManager().getAllComponents().get(serviceName);
		if (component instanceof com.torrerio.services.components.Map) {
			com.torrerio.services.components.Map map = (com.torrerio.services.components.Map) component;
			List<InstanceInfo> instances = new ArrayList<InstanceInfo>();
			for (InstanceInfo instanceInfo : this.allInstanceInfos) {
				if (serviceName.equals(instanceInfo.componentName)) {
					// The same list of copies is shared by every map entry.
					instances.add(new InstanceInfo(instanceInfo));
				}
			}
			for (String mapName : map.getMapNames()) {
				try {
					Map<String, Object> mapInfo = MappingUtils.getMapInfo(map, mapName);
					mapInfo.put("instanceInfos", instances);
					mapInfos.add(mapInfo);
				} catch (MapException e) {
					ServiceSettingResource.logger.warn(e.getMessage(), e);
				}
			}
		}
		return mapInfos;
	}

	/**
	 * Image caches need some map with MapImage and some map with Cache, checked separately;
	 * UTFGrid needs UTFGrid and Vector needs VectorTile. Other types always pass, and the empty
	 * branches drop the entry.
	 */
	private List<CacheInfo> filterCacheInfos(com.torrerio.services.components.Map map, List<CacheInfo> cacheInfos) {
		List<CacheInfo> filteredCacheInfos = new ArrayList<CacheInfo>();

		for (CacheInfo cacheInfo : cacheInfos) {
			if (CacheType.Image.equals(cacheInfo.getType()) && (!supportsCapability(map, MapCapability.MapImage) || !supportsCapability(map, MapCapability.Cache))) {
			} else if (CacheType.UTFGrid.equals(cacheInfo.getType()) && !supportsCapability(map, MapCapability.UTFGrid)) {
			} else if (CacheType.Vector.equals(cacheInfo.getType()) && !supportsCapability(map, MapCapability.VectorTile)) {
			} else {
				filteredCacheInfos.add(cacheInfo);
			}
		}
		return filteredCacheInfos;
	}

	/**
	 * True if any map name in the component supports the capability; false for a component with no
	 * maps.
	 */
	private boolean supportsCapability(com.torrerio.services.components.Map map, MapCapability mapCapability) {
		for (String mapName : map.getMapNames()) {
			if (map.support(mapName, mapCapability)) {
				return true;
			}
		}
		return false;
	}

	private String getComponentImplement(String componentType) {
		return this.instancesUtil.getComponentImpliment(componentType);
	}

	/**
	 * 设置settingBaseFactory
	 *
	 * @param settingBaseFactory
	 */
	public void setServiceSettingBaseFactory(ServiceSettingBaseFactory settingBaseFactory) {
		this.settingBaseFactory = settingBaseFactory;
	}

	/**
	 * Parses the request body of a resource into the given class.
	 */
	interface ServiceSettingBaseFactory {
		Object getRequestEntityServiceSetting(ResourceBase resourceBase, Class<?> cls);
	}
}
