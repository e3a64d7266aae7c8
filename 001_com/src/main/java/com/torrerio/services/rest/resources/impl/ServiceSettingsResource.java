/*
 * Lists the kinds of service the server hosts and switches them on or off. A GET builds one sorted
 * list from several sources: component settings, component setting sets, cluster-member instances,
 * iServer-only built-ins, and data-flow and streaming services. An update body decoded as
 * ServiceRef entries is routed by name to one of three targets: the geoprocessing server, the
 * data-flow or streaming server, or configuration changes keyed by "component/interface". The
 * configuration and server handles are captured once at construction and shared by both paths.
 * getResourceContent must run before getCustomVariableMap for the cluster service names to be
 * filled.
 */
package com.torrerio.services.rest.resources.impl;

import com.google.common.collect.Maps;
import com.torrerio.datacatalog.datastoreserver.DataCatalogServer;
import com.torrerio.machinelearning.handler.MachineLearningServer;
import com.torrerio.processing.jobserver.StreamingServiceServer;
import com.torrerio.processing.jobserver.commontypes.StreamingServiceSetting;
import com.torrerio.server.common.MetaInfoContainer;
import com.torrerio.server.commontypes.ServiceMetaInfo;
import com.torrerio.server.config.ComponentSetting;
import com.torrerio.server.config.ComponentSettingSet;
import com.torrerio.server.config.InstanceInfo;
import com.torrerio.server.config.ServerConfiguration;
import com.torrerio.server.host.webapp.handlers.distributeanalyst.DistributeAnalystServer;
import com.torrerio.server.host.webapp.handlers.geoprocessing.GeoprocessingServer;
import com.torrerio.services.dataflow.config.DataFlowServiceSetting;
import com.torrerio.services.dataflow.interfaces.DataFlowServiceServer;
import com.torrerio.services.rest.HttpException;
import com.torrerio.services.rest.PostResult;
import com.torrerio.services.rest.decoders.Decoder;
import com.torrerio.services.rest.management.ServiceRef;
import com.torrerio.services.rest.management.ServiceSettingInfo;
import com.torrerio.services.rest.management.util.ManagementUtil;
import com.torrerio.services.rest.util.JsonConverter;
import com.torrerio.services.security.Manager;
import com.torrerio.services.util.LogUtil;
import com.torrerio.services.util.OperationResourceManager;
import com.torrerio.services.util.ProductTypeUtil;
import com.torrerio.services.util.ResourceManager;
import com.torrerio.services.util.log.OperationLogBasicInfo;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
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
 * <p>
 * 摘要:
 * 服务管理的资源节点类，该类主要负责基本信息的更改
 * <p>
 * 详细描述：获取服务设置列表，并更新服务的启用和禁用状态。<br>
 */
public class ServiceSettingsResource extends ManagerResourceBase {
    // ~ Static fields/initializers =============================================

    private static OperationResourceManager operationResourceManager = ManagementResourceUtil
            .getOperationResourceManager();
    /**
     * Operation logger whose messages come from operationResourceManager. update uses it to record
     * each enable or disable request.
     */
    private static LocLogger logger = LogUtil.getOperationLocLogger(ServiceSettingsResource.class,
            operationResourceManager);
    /**
     * Supplies the localized texts for the 400 errors raised by checkRequestEntityObjectValid.
     */
    private ResourceManager resourceManager = ManagementResourceUtil.getResourceManager();
    static ResourceManager manageResourceManager = new ResourceManager(
            "com.torrerio.services.rest.management.manageResources");
    static LocLogger manageLogger = LogUtil.getLocLogger(ServiceSettingsResource.class,
            manageResourceManager);

    // ~ Instance fields ========================================================
    private ServerConfiguration configuration;
    /**
     * Taken from the request at construction and appended to every enable/disable log line.
     */
    private OperationLogBasicInfo opLogBasicInfo;
    /**
     * Filled only by getResourceContent, with each distinct componentName of cluster-member
     * instances in first-seen order. getCustomVariableMap reads it.
     */
    private List<String> clusterServiceNames;
    /**
     * Taken once in buildBaseVariableMap and reused by both update and getResourceContent.
     */
    List<ComponentSetting> componentSettings = null;
    List<ComponentSettingSet> componentSettingSets = null;
    private InstancesResourceUtil instancesResourceUtil = new InstancesResourceUtil();
    /**
     * Subsystem server handles obtained at construction. The listing helpers treat a null handle
     * as "no such service" and add no entry.
     */
    private DistributeAnalystServer distributeAnalystServer;
    private DataFlowServiceServer dataFlowServiceServer;
    private StreamingServiceServer streamingServiceServer;
    private GeoprocessingServer geoprocessingServer;
    private MachineLearningServer machineLearningServer;

    // ~ Constructors ===========================================================

    /**
     * ServiceSettingsResource 构造函数。
     * 
     * @param appContext 应用上下文
     * @param request 客户端请求
     * @param response 服务器响应
     */
    public ServiceSettingsResource(Context appContext, Request request, Response response) {
        // buildBaseVariableMap must run first, because it assigns the configuration, the setting
        // lists and every server handle that the other methods read.
        super(appContext, request, response);
        buildBaseVariableMap();
        opLogBasicInfo = ManagementUtil.getOpLogBasicInfo(request);
    }

    // ~ Methods ================================================================
    private void buildBaseVariableMap() {
        setSupportedOperations(util.supportedOperations("GET", "HEAD", "POST",
                "PUT"));
        this.configuration = util.getConfiguration();
        // The configuration is dereferenced here without a null check, so construction requires
        // util to return one.
        this.componentSettings = this.configuration.listComponentSettings();
        this.componentSettingSets = this.configuration.listComponentSettingSets();
        this.distributeAnalystServer = this.util.getProcessingServer();
        this.dataFlowServiceServer = this.util.getDataFlowServiceServer();
        this.streamingServiceServer = this.util.getStreamingServiceServer();
        this.geoprocessingServer = this.util.getGeoprocessingServer();
        this.machineLearningServer = this.util.getMachineLearningServer();
    }

    /**
     * <p>
     * 摘要: 创建子对象。<br>
     * 详细描述:使用需要的参数实例化子对象<br>
     * </p>
     * 
     * @param entity 将需要用来创建子对象的实体（REST请求中的entity)
     * @return 返回由参数实例化的子对象
     */
    @Override
    public PostResult createChild(Object entity) {
        // do noting
        return null;
    }

    /**
     * <p>
     * 摘要:得到请求体entity的对象<br>
     * 详细描述:选择合适的解码器对请求正文将进行解码，并返回解码后的对象
     * </p>
     */

    @Override
    public Object getRequestEntityObject() {

        // 返回一个针对请求的解码器
        Decoder decoder = getAdaptedDecoder(getRequestEntityVariant().getMediaType());

        // Decoding is delegated with ServiceRef as the element class. update later casts the
        // decoded entity to List<ServiceRef>.
        return instancesResourceUtil
                .doGetRequestEntityObject(getRequest(), decoder, ServiceRef.class);
    }

    /**
     * <p>
     * 摘要:
     * 校验请求中参数的合法性<br>
     * 详细描述:判断参数是否为空，以及ServiceRef的名称是否为空
     * </p>
     * 
     * @param obj 待校验的对象
     */
    public void checkRequestEntityObjectValid(Object obj) {

        // A null body is rejected with 400 Bad Request. For a single ServiceRef, a blank name
        // (null, empty or whitespace) is also rejected with 400. Any other object type passes
        // unchecked.
        if (obj == null) {
            HttpException e = new HttpException(
                    resourceManager
                            .getMessage("ServicesManagerResource.checkRequestEntityObjectValid.null"));
            e.setErrorStatus(Status.CLIENT_ERROR_BAD_REQUEST);
            throw e;
        }
        if (obj instanceof ServiceRef) {

            if (StringUtils.isBlank(((ServiceRef) obj).name)) {
                HttpException e = new HttpException(
                        resourceManager
                                .getMessage("ProviderSettingsResource.checkRequestEntityObjectValid.name.null"));
                e.setErrorStatus(Status.CLIENT_ERROR_BAD_REQUEST);
                throw e;
            }

        }

    }

    /**
     * <p>
     * 摘要:更新组件抽象方法。<br>
     * 详细描述:通过对ComponentSetting的启动禁用来更新组件<br>
     * </p>
     * 
     * @param entity ServiceRef 列表
     */
    @Override
    public void update(Object entity) {
        // Accumulates the setting names seen while searching, across all entries of the request,
        // so checkServiceExists can tell a known name from an unknown one.
        Map<String, String> serviceNames = Maps.newConcurrentMap();
        List<String> servicesToDisable = null;
        List<String> servicesToEnable = null;

        // 1 检查输入参数
        if (entity == null) {
            // A null body is a no-op, not an error.
            return;
        }

        if ((this.componentSettings == null) && (this.componentSettingSets == null)) {
            throw new IllegalStateException("The services list is null!");
        }

        // 2 检查输入的服务
        List<ServiceRef> targetEntity = (List<ServiceRef>) entity;
        servicesToDisable = new ArrayList<String>();
        servicesToEnable = new ArrayList<String>();
        // Each ServiceRef is routed by name. Geoprocessing is checked first, then data-flow
        // services, then streaming services. Only a name matching none of these is looked up among
        // the configured components.
        for (int i = 0, len = targetEntity.size(); i < len; i++) {
            ServiceRef serviceRef = targetEntity.get(i);
            // The geoprocessing server is started or disposed immediately; the configuration lists
            // are not touched.
            if (serviceRef.name.equals("geoprocessing")) {
                if (serviceRef.enabled) {
                    this.geoprocessingServer.start();
                } else if (!serviceRef.enabled) {
                    this.geoprocessingServer.dispose();
                }
            } else {
                String serviceName = serviceRef.name;
                boolean enabled = false;
                String[] interfaceNames = null;
                // Data-flow and streaming services are started or stopped directly on their own
                // servers. They never reach the enable and disable lists applied at the end.
                if (this.isDataFlowService(serviceName)) {
                    if (serviceRef.enabled) {
                        this.dataFlowServiceServer.startService(serviceName);
                    } else {
                        this.dataFlowServiceServer.stopService(serviceName);
                    }
                } else if (this.isStreamingService(serviceName)) {
                    if (serviceRef.enabled) {
                        this.streamingServiceServer.startService(serviceName);
                    } else {
                        this.streamingServiceServer.stopService(serviceName);
                    }
                } else {
                    // The search stops at the first match. Names after it are not added to
                    // serviceNames, but the matched name always is, which is all
                    // checkServiceExists needs for this entry.
                    for (ComponentSetting cs : this.componentSettings) {
                        serviceNames.put(cs.name, cs.name);

                        // 找到当前要操作的节点，名称一致
                        if (cs.name.equals(serviceName)) {

                            // 1 判断服务是否已被禁用并确定服务接口名称
                            enabled = StringUtils.isBlank(cs.disabledInterfaceNames);
                            // The current state comes from disabledInterfaceNames: a blank value
                            // means enabled, and then the active interfaces are the ones to
                            // toggle. For example, interfaceNames "rest,wms" with blank disabled
                            // names gives enabled=true and ["rest","wms"].
                            if (enabled) {
                                interfaceNames = cs.interfaceNames.split(",");
                            } else {
                                interfaceNames = cs.disabledInterfaceNames.split(",");
                            }
                            break;
                        }
                    }

                    // Sets are searched even after a component match. A set with the same name
                    // would overwrite enabled and interfaceNames.
                    for (ComponentSettingSet cs : this.componentSettingSets) {

                        serviceNames.put(cs.name, cs.name);
                        // 名称一致
                        if (cs.name.equals(serviceName)) {

                            // 判断服务是否已被禁用并确定服务接口名称
                            enabled = StringUtils.isBlank(cs.disabledInterfaceNames);
                            if (enabled) {
                                interfaceNames = cs.interfaceNames.split(",");
                            } else {
                                interfaceNames = cs.disabledInterfaceNames.split(",");
                            }
                            break;
                        }
                    }

                    // 3 服务是否存在
                    checkServiceExists(serviceName, serviceNames);

                    // 4 设置服务的禁用和启动状态
                    if (interfaceNames == null) {
                        return;
                    }

                    // 状态有变化时，将服务接口加入启用或禁用服务的集合中
                    if (serviceRef.enabled && (serviceRef.enabled != enabled)) {
                        // Each interface is qualified with the component name. For example, "map"
                        // with ["rest","wms"] becomes "map/rest" and "map/wms".
                        servicesToEnable.addAll(joinInterfaceNames(serviceRef.name, interfaceNames));
                        logger.info(operationResourceManager.getMessage(
                                "InstancesResource.update.on", serviceRef.name)
                                + this.opLogBasicInfo);
                    } else if (!serviceRef.enabled && (serviceRef.enabled != enabled)) {
                        servicesToDisable.addAll(joinInterfaceNames(serviceRef.name, interfaceNames));
                        logger.info(operationResourceManager.getMessage(
                                "InstancesResource.update.off", serviceRef.name)
                                + this.opLogBasicInfo);
                    }
                }

            }
        }

        // 禁用服务
        configuration.disableServices(servicesToDisable);

        // 启用服务
        configuration.enableServices(servicesToEnable);

    }

    /**
     * Prefixes each interface name with componentName and a slash, keeping the array order. An
     * empty array yields an empty list.
     */
    private List<String> joinInterfaceNames(String componentName,
                                            String[] interfaceNames) {
        List<String> result = new ArrayList<String>();
        for (String name : interfaceNames) {
            result.add(componentName + "/" + name);
        }

        return result;
    }

    /**
     * 获取REST模板使用的变量，在这里放入了当前所有的角色列表以及集群中的服务名称
     */
    @Override
    public Map<String, Object> getCustomVariableMap() {
        // clusterServiceNames is assigned only inside getResourceContent. If that has not run on
        // this instance, the JSON is built from null.
        final Map<String, Object> rootMap = super.getCustomVariableMapWithContent();
        // Exposes every role known to the security manager as JSON, for the template to use.
        rootMap.put("AllRole", JsonConverter.toJson(Manager.getInstance().listRoles()));
        rootMap.put("servicesOfCluster", JsonConverter.toJson(this.clusterServiceNames));
        return rootMap;
    }

    /**
     * Collects the interface names of instances that match componentName and, after mapping
     * through getComponentImpl, componentType. Every instance with that componentName is removed
     * from instanceInfoList, whatever its type, so the caller's list shrinks with each call.
     * Iterating a copy is what allows removing from the original inside the loop.
     */
    private List<String> extractInterfaceNames(String componentName, String componentType,
                                               List<InstanceInfo> instanceInfoList) {
        List<InstanceInfo> newInstanceInfoList = new ArrayList<InstanceInfo>();
        newInstanceInfoList.addAll(instanceInfoList);

        List<String> interfaceNames = new ArrayList<String>();
        for (InstanceInfo instanceInfo : newInstanceInfoList) {
            if (StringUtils.equals(componentName, instanceInfo.componentName)) {
                if (StringUtils.equals(componentType,
                        this.getComponentImpl(instanceInfo.componentType))) {
                    interfaceNames.add(instanceInfo.interfaceName);
                }

                instanceInfoList.remove(instanceInfo);
            }
        }

        return interfaceNames;
    }

    /**
     * 获取子资源集合
     */
    @Override
    public final Object getResourceContent() {
        // The component-setting pass below consumes this list. Instances whose componentName
        // matches a component setting are removed, so the later cluster pass sees only instances
        // with no local setting.
        List<InstanceInfo> clusterMemberInstanceInfos = this.configuration
                .getParticularInstancesOfClusterMembers();
        List<ServiceSettingInfo> serviceList = new ArrayList<ServiceSettingInfo>();
        for (ComponentSetting cs : this.componentSettings) {
            ServiceSettingInfo ssi = new ServiceSettingInfo();
            ssi.isSet = false;
            ssi.innerNames = null;
            ssi.providerNames = cs.providers;
            ssi.name = cs.name;
            ssi.alias = cs.alias;
            ssi.type = cs.type;
            List<String> interfaceNames = this.extractInterfaceNames(cs.name, cs.type,
                    clusterMemberInstanceInfos);
            // Cluster interface names come first, followed by the locally configured ones. For
            // example, cluster ["wms"] and local "rest,wfs" give "wms,rest,wfs".
            ssi.interfaceNames = StringUtils.join(ArrayUtils.addAll(
                    interfaceNames.toArray(new String[interfaceNames.size()]),
                    cs.interfaceNames.split(",")), ",");
            // enable is set to false only when some interfaces are disabled. Otherwise it keeps
            // the ServiceSettingInfo default.
            if (StringUtils.isNotBlank(cs.disabledInterfaceNames)) {
                ssi.enable = false;
            }
            serviceList.add(ssi);
        }

        for (ComponentSettingSet set : this.componentSettingSets) {
            ServiceSettingInfo ssi = new ServiceSettingInfo();
            ssi.isSet = true;
            // A set lists its member component names, comma-joined in list order, and has no
            // providers.
            ssi.innerNames = this.joinComponentNames(set.settings);
            ssi.providerNames = null;
            ssi.name = set.name;
            ssi.alias = set.alias;
            ssi.type = "componentSet";
            ssi.interfaceNames = set.interfaceNames;
            if (StringUtils.isNotBlank(set.disabledInterfaceNames)) {
                ssi.enable = false;
            }
            serviceList.add(ssi);
        }

        // keyValues keeps the first componentType seen for each componentName. clusterServiceNames
        // records the names in first-seen order, without duplicates.
        Map<String, String> keyValues = new HashMap<String, String>();
        this.clusterServiceNames = new ArrayList<String>();
        for (InstanceInfo instanceInfo : clusterMemberInstanceInfos) {
            if (!keyValues.containsKey(instanceInfo.componentName)) {
                keyValues.put(instanceInfo.componentName, instanceInfo.componentType);
                this.clusterServiceNames.add(instanceInfo.componentName);
            }
        }

        // Each remaining cluster component becomes its own entry, always enabled, with its type
        // mapped through getComponentImpl.
        for (Map.Entry<String, String> entry : keyValues.entrySet()) {
            List<String> interfaceNames = this.extractInterfaceNames(entry.getKey(),
                    this.getComponentImpl(entry.getValue()), clusterMemberInstanceInfos);
            ServiceSettingInfo ssi = new ServiceSettingInfo();
            ssi.isSet = false;
            ssi.innerNames = "";
            ssi.providerNames = null;
            ssi.name = entry.getKey();
            ssi.type = this.getComponentImpl(entry.getValue());
            ssi.interfaceNames = StringUtils.join(interfaceNames.toArray(new String[interfaceNames
                    .size()]), ",");
            ssi.enable = true;
            serviceList.add(ssi);
        }

        // The distributed analyst, data catalog, geoprocessing, machine learning and web printing
        // entries are listed only for the iServer product.
        if (ProductTypeUtil.getProductType().equals(ProductTypeUtil.ProductType.iServer)) {
            ServiceSettingInfo processingInfo = this.getDistributedAnalystInfo();
            ServiceSettingInfo dataCatalogInfo = this.getDataCatalogInfo();
            if (dataCatalogInfo != null) {
                serviceList.add(dataCatalogInfo);
            }

            if (processingInfo != null) {
                serviceList.add(processingInfo);
            }
            ServiceSettingInfo geoprocessingInfo = this.getGeoprocessingInfo();
            if (geoprocessingInfo != null) {
                serviceList.add(geoprocessingInfo);
            }
            ServiceSettingInfo machineLearningInfo = this.getMachineLearningInfo();
            if (machineLearningInfo != null) {
                serviceList.add(machineLearningInfo);
            }
            MetaInfoContainer container = util.getMetaInfoContainer();
            // A missing container counts as supporting web printing. The entry is left out only
            // when a container exists and lacks the Webprint capability.
            if (container == null
                    || container.getMetaCapabilities().contains(
                    MetaInfoContainer.MetaCapability.Webprint)) {
                ServiceSettingInfo webPrint = createWebPrintingInfo();
                if (webPrint != null) {
                    serviceList.add(webPrint);
                }
            }
        }

        serviceList.addAll(this.getDataFlowServiceInfos());
        serviceList.addAll(this.getStreamingServiceInfos());

        // Entries from all sources are merged and ordered by ServiceSettingInfoComparator, so the
        // source order above does not matter.
        Collections.sort(serviceList, new ServiceSettingInfoComparator());

        return serviceList;
    }

    private ServiceSettingInfo createWebPrintingInfo() {
        ServiceSettingInfo ssi = new ServiceSettingInfo();
        ssi.isSet = false;
        ssi.name = "webprinting";
        ssi.type = "com.torrerio.services.components.impl.WebPrintingImpl";

        ssi.interfaceNames = "rest";

        return ssi;
    }

    /**
     * Returns an empty list when the server is absent or reports no services. Each entry takes its
     * enabled flag from the setting, and its interfaces are comma-joined.
     */
    private List<ServiceSettingInfo> getDataFlowServiceInfos() {
        List<ServiceSettingInfo> serviceInfos = new ArrayList<ServiceSettingInfo>();
        if (this.dataFlowServiceServer != null) {
            List<DataFlowServiceSetting> dataFlowServices = this.dataFlowServiceServer
                    .listerviceSettings();
            if (dataFlowServices != null && dataFlowServices.size() > 0) {
                for (DataFlowServiceSetting dfs : dataFlowServices) {
                    ServiceSettingInfo ssi = new ServiceSettingInfo();
                    ssi.isSet = false;
                    ssi.enable = dfs.enabled;
                    ssi.name = dfs.name;
                    ssi.type = "com.torrerio.services.dataflow.DataFlowServiceInstance";

                    ssi.interfaceNames = this.joinSetNames(dfs.interfaceNames);
                    serviceInfos.add(ssi);
                }
            }
        }

        return serviceInfos;
    }

    /**
     * Streaming entries carry no interface names; their type is the streaming server's canonical
     * class name.
     */
    private List<ServiceSettingInfo> getStreamingServiceInfos() {
        List<ServiceSettingInfo> serviceInfos = new ArrayList<ServiceSettingInfo>();
        if (this.streamingServiceServer != null) {
            List<? extends StreamingServiceSetting> streamingSettings = this.streamingServiceServer
                    .listService();
            if (streamingSettings != null && streamingSettings.size() > 0) {
                for (StreamingServiceSetting setting : streamingSettings) {
                    ServiceSettingInfo ssi = new ServiceSettingInfo();
                    ssi.isSet = false;
                    ssi.name = setting.serviceName;
                    ssi.enable = setting.enabled;
                    ssi.type = StreamingServiceServer.class.getCanonicalName();

                    ssi.interfaceNames = null;
                    serviceInfos.add(ssi);
                }
            }
        }

        return serviceInfos;
    }

    /**
     * 将集合中的字符串用逗号连接
     * 
     * @param settingNames 字符串集合
     * @return 输出连接好的字符串
     */
    private String joinSetNames(Set<String> settingNames) {
        // Null or empty input gives "". Otherwise each name is followed by a comma and the last
        // comma is deleted; for example, {"rest","wms"} gives "rest,wms", in the set's iteration
        // order.
        StringBuffer sb = new StringBuffer();
        if ((settingNames == null) || settingNames.isEmpty()) {
            return sb.toString();
        }
        for (String name : settingNames) {
            sb.append(name).append(",");
        }
        sb.delete(sb.length() - 1, sb.length());
        return sb.toString();
    }

    /**
     * Rebuilds the full data-flow listing on every call and matches names exactly. A blank name is
     * never a data-flow service.
     */
    private boolean isDataFlowService(String serviceName) {
        if (StringUtils.isBlank(serviceName)) {
            return false;
        }

        List<ServiceSettingInfo> serviceInfos = this.getDataFlowServiceInfos();
        for (ServiceSettingInfo info : serviceInfos) {
            if (serviceName.equals(info.name)) {
                return true;
            }
        }

        return false;
    }

    /**
     * Same exact-name check against a freshly built streaming listing. A blank name returns false.
     */
    private boolean isStreamingService(String serviceName) {
        if (StringUtils.isBlank(serviceName)) {
            return false;
        }

        List<ServiceSettingInfo> serviceInfos = this.getStreamingServiceInfos();
        for (ServiceSettingInfo info : serviceInfos) {
            if (serviceName.equals(info.name)) {
                return true;
            }
        }

        return false;
    }

    /**
     * Returns null when the server, its service or its meta infos are missing, and the caller then
     * omits the entry. Only the first meta info's componentType is used.
     */
    private ServiceSettingInfo getDistributedAnalystInfo() {
        ServiceSettingInfo ssi = null;
        if ((this.distributeAnalystServer != null)
                && (distributeAnalystServer.getProcessingService() != null)) {

            List<ServiceMetaInfo> analystesServiceMetas = distributeAnalystServer
                    .getProcessingService().getAllServiceMetaInfos(null);

            if ((analystesServiceMetas == null) || (analystesServiceMetas.size() < 1)) {
                return ssi;
            }

            ServiceMetaInfo meta = analystesServiceMetas.get(0);
            ssi = new ServiceSettingInfo();
            ssi.isSet = false;
            ssi.name = "distributedanalyst";
            ssi.type = meta.componentType;
            ssi.interfaceNames = "rest";
        }

        return ssi;
    }

    /**
     * Unlike the other built-ins, enable reflects whether the geoprocessing server is currently
     * started.
     */
    private ServiceSettingInfo getGeoprocessingInfo() {
        ServiceSettingInfo ssi = null;
        if ((this.geoprocessingServer != null)
                && (geoprocessingServer.getGeoprocessingService() != null)) {

            List<ServiceMetaInfo> processingServiceMetas = geoprocessingServer
                    .getGeoprocessingService().getAllServiceMetaInfos(null);

            if ((processingServiceMetas == null) || (processingServiceMetas.size() < 1)) {
                return ssi;
            }

            ServiceMetaInfo meta = processingServiceMetas.get(0);
            ssi = new ServiceSettingInfo();
            ssi.isSet = false;
            ssi.name = "geoprocessing";
            ssi.alias = "processing automation";
            ssi.type = meta.componentType;
            ssi.interfaceNames = "restjsr";
            ssi.enable = geoprocessingServer.isStarted();
        }

        return ssi;
    }

    /**
     * Built like the distributed analyst entry, but with the "restjsr" interface.
     */
    private ServiceSettingInfo getMachineLearningInfo() {
        ServiceSettingInfo ssi = null;
        if ((this.machineLearningServer != null)
                && (machineLearningServer.getMachineLearningService() != null)) {

            List<ServiceMetaInfo> serviceMetas = machineLearningServer.getMachineLearningService()
                    .getAllServiceMetaInfos(null);

            if ((serviceMetas == null) || (serviceMetas.size() < 1)) {
                return ssi;
            }

            ServiceMetaInfo meta = serviceMetas.get(0);
            ssi = new ServiceSettingInfo();
            ssi.isSet = false;
            ssi.name = "machinelearning";
            ssi.type = meta.componentType;
            ssi.interfaceNames = "restjsr";
        }

        return ssi;
    }

    /**
     * The data catalog server is fetched from util on each call rather than held in a field.
     */
    private ServiceSettingInfo getDataCatalogInfo() {
        DataCatalogServer dataCataLogServer = this.util.getDataStoreServer();
        ServiceSettingInfo ssi = null;
        if ((dataCataLogServer == null)
                || (dataCataLogServer.getDataStoreService() == null)) {
            return ssi;
        }

        List<ServiceMetaInfo> dataCatalogMetas = dataCataLogServer.getDataStoreService()
                .getAllServiceMetaInfos(null);

        if ((dataCatalogMetas == null) || (dataCatalogMetas.size() < 1)) {
            return ssi;
        }

        ServiceMetaInfo meta = dataCatalogMetas.get(0);
        ssi = new ServiceSettingInfo();
        ssi.isSet = false;
        ssi.name = "datacatalog";
        ssi.type = meta.componentType;
        ssi.interfaceNames = "rest";

        return ssi;
    }

    /**
     * Joins the setting names with commas; for example, settings named "a" and "b" give "a,b", and
     * an empty list gives "".
     */
    private String joinComponentNames(List<ComponentSetting> componentSettings) {
        String[] sets = new String[componentSettings.size()];
        for (int i = 0; i < componentSettings.size(); i++) {
            ComponentSetting set = componentSettings.get(i);
            sets[i] = set.name;
        }

        return StringUtils.join(sets, ',');
    }

    /**
     * Maps a raw component type to the implementation name used both for matching and for display.
     */
    private String getComponentImpl(String componentType) {
        return this.instancesResourceUtil.getComponentImpliment(componentType);
    }

    /**
     * 确定服务是否存在，不存在则抛出异常
     * 
     * @param serviceName
     * @param serviceNames
     */
    private void checkServiceExists(String serviceName, Map<String, String> serviceNames) {
        // An unknown name throws IllegalStateException before the collected enable and disable
        // lists are applied. Starts and stops already made for earlier entries remain in effect.
        if (serviceNames.get(serviceName) == null) {
            throw new IllegalStateException("The services " + serviceName + " is not exist!");
        }
    }

    // ~ Inner Classes ============================================

    public static class ServiceSettingInfoComparator implements Serializable,
            Comparator<ServiceSettingInfo> {

        private static final long serialVersionUID = -758709732662123923L;

        /**
         * Orders entries by alias when it is not blank, otherwise by name. The comparison is
         * case-sensitive, so "Zeta" sorts before "alpha".
         */
        @Override
        public final int compare(ServiceSettingInfo o1, ServiceSettingInfo o2) {
            ServiceSettingInfo left = o1;
            ServiceSettingInfo right = o2;
            String string1 = StringUtils.isNotBlank(left.alias) ? left.alias : left.name;
            String string2 = StringUtils.isNotBlank(right.alias) ? right.alias : right.name;
            return string1.compareTo(string2);
        }

    }
}
