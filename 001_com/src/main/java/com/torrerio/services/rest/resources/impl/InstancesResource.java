/*
 * Lists service instances for management, publishes new services from a workspace, and switches
 * single instances on or off. The constructor reads the server configuration, its instance list
 * (with data flow instances appended) and its component, component-set, interface and provider
 * setting lists, and the other methods work from those lists. Publishing runs createChild and then
 * publishService. For each requested service type, publishService builds an interface setting and
 * a provider setting and folds them into one component setting per service family. It then
 * registers each component while collecting its service URLs. Provider settings are cached in
 * fields per family, so all types of one family in a request share one provider. Updating compares
 * each requested enabled flag with the current disabled-interface lists and sends only the changes
 * to the configuration.
 */
package com.torrerio.services.rest.resources.impl;

import com.torrerio.server.config.ComponentSetting;
import com.torrerio.server.config.ComponentSettingSet;
import com.torrerio.server.config.Config;
import com.torrerio.server.config.InstanceInfo;
import com.torrerio.server.config.InterfaceSetting;
import com.torrerio.server.config.ProviderSetting;
import com.torrerio.server.config.ServerConfiguration;
import com.torrerio.services.components.DataConfig;
import com.torrerio.services.components.DefaultComponentConfig;
import com.torrerio.services.components.MapConfig;
import com.torrerio.services.components.RealspaceConfig;
import com.torrerio.services.components.TrafficTransferAnalystConfig;
import com.torrerio.services.components.TransportationAnalystConfig;
import com.torrerio.services.components.commontypes.AuthorizeSetting;
import com.torrerio.server.config.InvalidConfigException;
import com.torrerio.services.dataflow.config.DataFlowServiceSetting;
import com.torrerio.services.dataflow.interfaces.DataFlowServiceServer;
import com.torrerio.services.providers.TrafficTransferAnalystSetting;
import com.torrerio.services.providers.TransportationAnalystSetting;
import com.torrerio.services.providers.UGCDataProviderSetting;
import com.torrerio.services.providers.UGCMapProviderSetting;
import com.torrerio.services.providers.UGCRealspaceProviderSetting;
import com.torrerio.services.providers.UGCSpatialAnalystProviderSetting;
import com.torrerio.services.rest.HttpException;
import com.torrerio.services.rest.JaxrsConfigForJersey;
import com.torrerio.services.rest.PostResult;
import com.torrerio.services.rest.RestConfig;
import com.torrerio.services.rest.commontypes.ChildResourceInfo;
import com.torrerio.services.rest.decoders.Decoder;
import com.torrerio.services.rest.management.InstanceRef;
import com.torrerio.services.rest.management.PublishServiceParameter;
import com.torrerio.services.rest.management.ServiceType;
import com.torrerio.services.rest.management.util.InstanceInfoComparator;
import com.torrerio.services.rest.management.util.ManagementUtil;
import com.torrerio.services.rest.util.JsonConverter;
import com.torrerio.services.security.Manager;
import com.torrerio.services.util.LogUtil;
import com.torrerio.services.util.OperationResourceManager;
import com.torrerio.services.util.ResourceManager;
import com.torrerio.services.util.log.OperationLogBasicInfo;
import com.torrerio.services.wfs.WFSConfig;
import com.torrerio.services.wms.WMSConfig;
import com.torrerio.services.wps.WPSConfig;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;
import org.restlet.Context;
import org.restlet.Request;
import org.restlet.Response;
import org.restlet.data.Status;
import org.slf4j.cal10n.LocLogger;

/**
 * 获取实例资源对象
 *
 */
public class InstancesResource extends ManagerResourceBase {
    /**
     * Shared by every object of this resource. It supplies the localized operation-log messages
     * written in update and is also handed to LogUtil to build the logger below.
     */
    private static OperationResourceManager operationResourceManager = ManagementResourceUtil.getOperationResourceManager();

    /**
     * Operation logger for the enable and disable messages in update; opLogBasicInfo is appended
     * to each message.
     */
    private static LocLogger logger = LogUtil.getOperationLocLogger(InstanceResource.class, operationResourceManager);

    /**
     * Configured components, read in buildBaseVariableMap. update searches this list by component
     * name, and appendServiceUrls passes it to the naming helper before a new component is
     * registered.
     */
    List<ComponentSetting> componentSettings = null;

    /**
     * Component sets are searched after components in update, so a set with the same name as a
     * component decides the old enabled state.
     */
    List<ComponentSettingSet> componentSettingSets = null;

    /**
     * Existing interface settings. getInterfaceSetting registers a newly built interface only when
     * this list does not already contain an equal one.
     */
    List<InterfaceSetting> interfaceSettings = null;

    /**
     * Existing provider settings, passed to the naming helper each time getProviderSetting creates
     * a new provider.
     */
    List<ProviderSetting> providerSettings = null;

    /**
     * Instances shown by a GET: the configuration's instance list with the data flow instances
     * appended in buildBaseVariableMap.
     */
    private List<InstanceInfo> instanceInfos;

    private ResourceManager resourceManager = ManagementResourceUtil.getResourceManager();

    private InstancesResourceUtil instancesResourceUtil = new InstancesResourceUtil();

    /**
     * Per-family provider caches. Each is created in getProviderSetting on the first service type
     * of its family and returned for later types of that family on this resource object. For
     * example, RESTDATA plus WFS200 in one request share a single data provider.
     */
    private ProviderSetting dataProviderSetting;

    private ProviderSetting mapProviderSetting;

    private ProviderSetting realspaceProviderSetting;

    private ProviderSetting spatialAnalystProviderSetting;

    private ProviderSetting transportationAnalystProviderSetting;

    private ProviderSetting trafficTransferAnalystProviderSetting;

    /**
     * Source of the instance and setting lists and target of every registration and enable/disable
     * call made here.
     */
    private ServerConfiguration serverConfiguration;

    /**
     * Used only by getInterfaceType, to look up an interface's type by its name.
     */
    private Config config;

    /**
     * Request-derived log details, taken in the constructor and appended to each operation log
     * line in update.
     */
    private OperationLogBasicInfo opLogBasicInfo;

    /**
     * 构造方法
     */
    public InstancesResource(Context context, Request request, Response response) {
        super(context, request, response);
        // Runs during construction, so every handler sees lists already loaded from the
        // configuration.
        this.buildBaseVariableMap();
        opLogBasicInfo = ManagementUtil.getOpLogBasicInfo(request);
    }

    /**
     * Loads all the state this resource works from. serverConfiguration must be assigned before
     * the instance and setting lists are read from it. The data flow instances are added to the
     * instance list in place, so they appear in GET output but not in getChildResourceInfos, which
     * reads the configuration again.
     */
    private void buildBaseVariableMap() {
        this.setSupportedOperations(util.supportedOperations("GET", "HEAD", "POST", "PUT"));
        this.config = util.getServerConfiguration();
        this.serverConfiguration = util.getConfiguration();
        instanceInfos = serverConfiguration.getAllInstanceInfos();
        this.instanceInfos.addAll(getDataFlowInstanceInfos());
        componentSettings = this.serverConfiguration.listComponentSettings();
        componentSettingSets = this.serverConfiguration.listComponentSettingSets();
        this.interfaceSettings = this.serverConfiguration.listInterfaceSettings();
        this.providerSettings = this.serverConfiguration.listProviderSettings();
    }

    /**
     * Entry point for publishing. The decoded body must be a PublishServiceParameter, or the cast
     * throws ClassCastException. A checked InvalidConfigException from publishing is rethrown as
     * an unchecked IllegalArgumentException with the original as its cause. postResult comes back
     * filled with the new service URLs.
     */
    @Override
    public PostResult createChild(Object obj) {
        PostResult postResult = new PostResult();
        PublishServiceParameter publishServerParameter = (PublishServiceParameter) obj;
        try {
            publishService(publishServerParameter, postResult);
        } catch (InvalidConfigException e) {
            throw new IllegalArgumentException(e);
        }
        return postResult;
    }

    /**
     * 发布服务
     *
     * @param publishServerParameter 发布服务的参数
     * @param postResult             创建新的资源结果，用于返回新创建资源的 Url 信息，以及服务器创建资源成功之后所返回的相关信息
     * @throws InvalidConfigException 无效的服务配置
     */
    private void publishService(PublishServiceParameter publishServerParameter, PostResult postResult)
            throws InvalidConfigException {
        String workspaceConnectionInfo = publishServerParameter.workspaceConnectionInfo;
        ServiceType[] servicesTypes = publishServerParameter.servicesTypes;
        // Only a workspace accepted by util.checkWorkspaceValid is published. Otherwise nothing is
        // built or registered, and the else branch throws with a localized message.
        if (util.checkWorkspaceValid(workspaceConnectionInfo)) {
            // One accumulator per service family; each stays null until a type of that family
            // appears. With an empty servicesTypes array the loop does nothing and no component is
            // registered.
            ComponentSetting mapSetting = null;
            ComponentSetting dataSetting = null;
            ComponentSetting realspacesetting = null;
            ComponentSetting spatialAnalystSetting = null;
            ComponentSetting transportationAnalystSetting = null;
            ComponentSetting trafficTransferAnalystSetting = null;
            // The interface and provider settings are built, and registered with the configuration
            // when new, for every type before the family check. That work therefore also happens
            // for a type that no branch below handles.
            for (int i = 0; i < servicesTypes.length; i++) {
                InterfaceSetting interfaceSetting = getInterfaceSetting(servicesTypes[i]);
                ProviderSetting providerSetting = getProviderSetting(servicesTypes[i], publishServerParameter);
                // Types of one family fold into a single component. For [RESTMAP, WMS130], the
                // first call creates mapSetting with interfaceNames "rest" and the second appends
                // to it, giving "rest,wms130" when the naming helper kept both interface names.
                if (instancesResourceUtil.isSuchType(servicesTypes[i], "map")) {
                    mapSetting = mergeComponentSetting(mapSetting, servicesTypes[i], interfaceSetting, providerSetting);
                } else if (instancesResourceUtil.isSuchType(servicesTypes[i], "data")) {
                    dataSetting = mergeComponentSetting(dataSetting, servicesTypes[i], interfaceSetting, providerSetting);
                } else if (instancesResourceUtil.isSuchType(servicesTypes[i], "realspace")) {
                    realspacesetting = mergeComponentSetting(realspacesetting, servicesTypes[i], interfaceSetting,
                            providerSetting);
                } else if (instancesResourceUtil.isSuchType(servicesTypes[i], "spatialAnalysis")) {
                    spatialAnalystSetting = mergeComponentSetting(spatialAnalystSetting, servicesTypes[i],
                            interfaceSetting, providerSetting);
                } else if (instancesResourceUtil.isSuchType(servicesTypes[i], "transportationAnalyst")) {
                    transportationAnalystSetting = mergeComponentSetting(transportationAnalystSetting,
                            servicesTypes[i], interfaceSetting, providerSetting);
                } else if (instancesResourceUtil.isSuchType(servicesTypes[i], "trafficTransferAnalyst")) {
                    trafficTransferAnalystSetting = mergeComponentSetting(trafficTransferAnalystSetting,
                            servicesTypes[i], interfaceSetting, providerSetting);
                }
            }

            // 返回发布到实例名称
            StringBuffer servicesName = new StringBuffer();
            // Families are emitted in the order map, data, realspace, transportation analyst,
            // spatial analyst, traffic transfer analyst, which is not the order tested in the loop
            // above. The first URL emitted becomes childUrl. Each appendServiceUrls call also
            // registers its component.
            if (mapSetting != null) {
                appendServiceUrls(mapSetting, servicesName);
            }
            if (dataSetting != null) {
                appendServiceUrls(dataSetting, servicesName);
            }
            if (realspacesetting != null) {
                appendServiceUrls(realspacesetting, servicesName);
            }
            if (transportationAnalystSetting != null) {
                appendServiceUrls(transportationAnalystSetting, servicesName);
            }
            if (spatialAnalystSetting != null) {
                appendServiceUrls(spatialAnalystSetting, servicesName);
            }
            if (trafficTransferAnalystSetting != null) {
                appendServiceUrls(trafficTransferAnalystSetting, servicesName);
            }

            // Each URL was followed by ";". String.split drops the trailing empty piece, so the
            // array holds only the URLs. With map plus data, childUrl is the map component's first
            // interface URL.
            String[] childContent = servicesName.toString().split(";");
            postResult.childUrl = childContent[0];
            postResult.childContent = childContent;
        } else {
            throw new IllegalArgumentException(resourceManager.getMessage(
                    "ValidationResource.checkRequestEntityObjectValid.workspaceConnection.notValid"));
        }
    }

    /**
     * Adds to the base content map a JSON list of all roles and a JSON list of cluster member
     * instance names with duplicates removed.
     */
    @Override
    public Map<String, Object> getCustomVariableMap() {
        Map<String, Object> map = super.getCustomVariableMapWithContent();
        map.put("AllRole", JsonConverter.toJson(Manager.getInstance().listRoles()));
        List<String> tempList = new ArrayList<String>();
        List<InstanceInfo> instancesOfCluster = this.serverConfiguration
                .getParticularInstancesOfClusterMembers();
        for (InstanceInfo info : instancesOfCluster) {
            // The contains check keeps each name once and preserves the order in which names are
            // first seen.
            if (!tempList.contains(info.name)) tempList.add(info.name);
        }
        map.put("instancesOfCluster", JsonConverter.toJson(tempList));
        return map;
    }

    /**
     * 根据不同的服务类型，合并为不同的组件配置对象
     *
     * @param setting          组件配置对象
     * @param servicesType     服务类型
     * @param interfaceSetting 接口配置对象
     * @param providerSetting  数据提供类配置
     * @return 组件配置信息
     */
    private ComponentSetting mergeComponentSetting(ComponentSetting setting, ServiceType servicesType,
                                                   InterfaceSetting interfaceSetting, ProviderSetting providerSetting) {
        // Picks the component implementation class and its config by service type. The config
        // object is kept only when createComponentSetting starts a new component, so for later
        // types of the family it is built and dropped. A type without a case, such as WPS100,
        // returns the accumulator unchanged.
        switch (servicesType) {
            case RESTMAP:
            case WMS111:
            case WMS130:
            case WMTS100:
            case WMTSCHINA:
                setting = createComponentSetting(setting, interfaceSetting, providerSetting, new MapConfig(),
                        "com.torrerio.services.components.impl.MapImpl");
                break;
            case RESTDATA:
            case WFS100:
            case WFS200:
            case WCS111:
            case WCS112:
                DataConfig dataConfig = new DataConfig();
                // Data components published here are created editable.
                dataConfig.setEditable(true);
                setting = createComponentSetting(setting, interfaceSetting, providerSetting, dataConfig,
                        "com.torrerio.services.components.impl.DataImpl");
                break;
            case RESTREALSPACE:
                setting = createComponentSetting(setting, interfaceSetting, providerSetting, new RealspaceConfig(),
                        "com.torrerio.services.components.impl.RealspaceImpl");
                break;
            case RESTSPATIALANALYST:
                setting = createComponentSetting(setting, interfaceSetting, providerSetting, new DefaultComponentConfig(),
                        "com.torrerio.services.components.impl.SpatialAnalystImpl");
                break;
            case RESTTRANSPORTATIONANALYST:
                setting = createComponentSetting(setting, interfaceSetting, providerSetting,
                        new TransportationAnalystConfig(),
                        "com.torrerio.services.components.impl.TransportationAnalystImpl");
                break;
            case RESTTRAFFICTRANSFERANALYST:
                setting = createComponentSetting(setting, interfaceSetting, providerSetting,
                        new TrafficTransferAnalystConfig(),
                        "com.torrerio.services.components.impl.TrafficTransferAnalystImpl");
                break;
        }
        return setting;
    }

    /**
     * 创建组件配置对象
     *
     * @param setting          组件配置对象
     * @param interfaceSetting 接口配置对象
     * @param providerSetting  数据提供类配置
     * @param config           具体的服务配置
     * @param type             组件类型，即完整包名+类名
     * @return 组件配置对象
     */
    private ComponentSetting createComponentSetting(ComponentSetting setting, InterfaceSetting interfaceSetting,
                                                    ProviderSetting providerSetting, Object config, String type) {
        // An existing component only gains the new interface name, comma-separated.
        // appendServiceUrls later splits on that comma to build one URL per interface.
        if (setting != null) {
            // 添加多个服务类型
            setting.interfaceNames = setting.interfaceNames + "," + interfaceSetting.name;
        } else {
            // A new component takes the provider's name and lists that provider as its only
            // provider. The name may still change through getAvaliabledComponentName when
            // appendServiceUrls registers it.
            setting = new ComponentSetting();
            setting.name = providerSetting.name;
            setting.interfaceNames = interfaceSetting.name;
            setting.providers = providerSetting.name;
            setting.enabled = true;
            setting.type = type;
            setting.config = config;
        }
        return setting;
    }

    /**
     * 获取数据提供类配置对象
     *
     * @param serviceType            服务类型
     * @param publishServiceParameter 发布服务的参数
     * @return 数据提供类配置对象
     * @throws InvalidConfigException 无效的服务配置
     */
    private ProviderSetting getProviderSetting(ServiceType serviceType,
                                               PublishServiceParameter publishServiceParameter) throws InvalidConfigException {
        // Returns the family's cached provider if one exists. Otherwise it builds a provider on
        // the workspace and names it with a family prefix plus the name from
        // util.getWorkspaceName, for example "map-" plus that name. It passes the provider and the
        // existing providers to getAvaliabledProviderName, then registers it with the
        // configuration at once, before any component uses it.
        ProviderSetting ps = null;
        String workspaceConnectionInfo = publishServiceParameter.workspaceConnectionInfo;
        switch (serviceType) {
            case RESTMAP:
            case WMS111:
            case WMS130:
            case WMTS100:
            case WMTSCHINA:
                // This early return is what makes RESTMAP, WMS111 and WMTS100 in one request share
                // one provider.
                if (mapProviderSetting != null) {
                    return mapProviderSetting;
                }
                mapProviderSetting = new ProviderSetting();
                UGCMapProviderSetting ugcMapProviderSetting = new UGCMapProviderSetting();
                ugcMapProviderSetting.setWorkspacePath(workspaceConnectionInfo);
                String mapName = util.getWorkspaceName(workspaceConnectionInfo);
                String mapProviderSettingName = "map-" + mapName;
                this.configureProviderSetting(mapProviderSetting, mapProviderSettingName,
                        "com.torrerio.services.providers.UGCMapProvider", ugcMapProviderSetting);
                // Called before addProviderSetting, so any change the helper makes to the name is
                // what gets registered.
                instancesResourceUtil.getAvaliabledProviderName(mapProviderSetting, providerSettings, 1);
                serverConfiguration.addProviderSetting(mapProviderSetting);
                ps = mapProviderSetting;
                break;
            case RESTDATA:
            case WFS100:
            case WFS200:
            case WCS111:
            case WCS112:
                if (dataProviderSetting != null) {
                    return dataProviderSetting;
                }
                dataProviderSetting = new ProviderSetting();
                UGCDataProviderSetting ugcDataProviderSetting = new UGCDataProviderSetting();
                ugcDataProviderSetting.setWorkspacePath(workspaceConnectionInfo);
                String dataName = util.getWorkspaceName(workspaceConnectionInfo);
                String dataProviderSettingName = "data-" + dataName;
                this.configureProviderSetting(dataProviderSetting, dataProviderSettingName,
                        "com.torrerio.services.providers.UGCDataProvider", ugcDataProviderSetting);
                instancesResourceUtil.getAvaliabledProviderName(dataProviderSetting, providerSettings, 1);
                serverConfiguration.addProviderSetting(dataProviderSetting);
                ps = dataProviderSetting;
                break;
            case RESTREALSPACE:
                if (realspaceProviderSetting != null) {
                    return realspaceProviderSetting;
                }
                // The realspace-specific workspace check runs before the provider is created or
                // cached, so if it throws, the cache field stays null.
                util.checkWorkspaceValid(workspaceConnectionInfo, ServiceType.RESTREALSPACE);
                realspaceProviderSetting = new ProviderSetting();
                UGCRealspaceProviderSetting ugcRealspaceProviderSetting = new UGCRealspaceProviderSetting();
                ugcRealspaceProviderSetting.setWorkspacePath(workspaceConnectionInfo);
                ugcRealspaceProviderSetting.setXmlParse(false);
                String name = "3D-" + util.getWorkspaceName(workspaceConnectionInfo);
                this.configureProviderSetting(realspaceProviderSetting, name,
                        "com.torrerio.services.providers.UGCRealspaceProvider", ugcRealspaceProviderSetting);
                instancesResourceUtil.getAvaliabledProviderName(realspaceProviderSetting, providerSettings, 1);
                serverConfiguration.addProviderSetting(realspaceProviderSetting);
                ps = realspaceProviderSetting;
                break;
            case RESTSPATIALANALYST:
                if (spatialAnalystProviderSetting != null) {
                    return spatialAnalystProviderSetting;
                }
                spatialAnalystProviderSetting = new ProviderSetting();
                UGCSpatialAnalystProviderSetting ugcSpatialAnalystProviderSetting =
                        new UGCSpatialAnalystProviderSetting();
                ugcSpatialAnalystProviderSetting.workspacePath = workspaceConnectionInfo;
                String spatialAnalysiName = "spatialAnalysis-" + util.getWorkspaceName(workspaceConnectionInfo);
                this.configureProviderSetting(spatialAnalystProviderSetting, spatialAnalysiName,
                        "com.torrerio.services.providers.UGCSpatialAnalystProvider",
                        ugcSpatialAnalystProviderSetting);
                instancesResourceUtil.getAvaliabledProviderName(spatialAnalystProviderSetting, providerSettings, 1);
                serverConfiguration.addProviderSetting(spatialAnalystProviderSetting);
                ps = spatialAnalystProviderSetting;
                break;
            case RESTTRANSPORTATIONANALYST:
                if (transportationAnalystProviderSetting != null) {
                    return transportationAnalystProviderSetting;
                }
                util.checkWorkspaceValid(workspaceConnectionInfo, ServiceType.RESTTRANSPORTATIONANALYST);
                transportationAnalystProviderSetting = new ProviderSetting();
                // The caller-supplied transportation setting object becomes the provider config as
                // it is. Nothing from workspaceConnectionInfo is written into it here.
                TransportationAnalystSetting transportationAnalystSetting =
                        publishServiceParameter.transportationAnalystSetting;
                String transportationAnalystName =
                        "transportationAnalyst-" + util.getWorkspaceName(workspaceConnectionInfo);
                this.configureProviderSetting(transportationAnalystProviderSetting, transportationAnalystName,
                        "com.torrerio.services.providers.UGCTransportationAnalystProvider"
                        , transportationAnalystSetting);
                instancesResourceUtil.getAvaliabledProviderName(transportationAnalystProviderSetting, providerSettings,
                        1);
                serverConfiguration.addProviderSetting(transportationAnalystProviderSetting);
                ps = transportationAnalystProviderSetting;
                break;
            case RESTTRAFFICTRANSFERANALYST:
                if (trafficTransferAnalystProviderSetting != null) {
                    return trafficTransferAnalystProviderSetting;
                }
                trafficTransferAnalystProviderSetting = new ProviderSetting();
                // The traffic transfer setting is assembled field by field from the request: the
                // workspace connection, the transfer network name, the line, stop and relation
                // settings, the three tolerances and the unit.
                TrafficTransferAnalystSetting trafficTransferAnalystSetting = new TrafficTransferAnalystSetting();
                trafficTransferAnalystSetting.workspaceConnectString = workspaceConnectionInfo;
                trafficTransferAnalystSetting.name = publishServiceParameter.transferNetName;
                trafficTransferAnalystSetting.transferLineSetting = publishServiceParameter.transferLineSetting;
                trafficTransferAnalystSetting.transferStopSetting = publishServiceParameter.transferStopSetting;
                trafficTransferAnalystSetting.transferRelationSetting = publishServiceParameter.transferRelationSetting;
                trafficTransferAnalystSetting.mergeTolerance = publishServiceParameter.mergeTolerance;
                trafficTransferAnalystSetting.snapTolerance = publishServiceParameter.snapTolerance;
                trafficTransferAnalystSetting.walkingTolerance = publishServiceParameter.walkingTolerance;
                trafficTransferAnalystSetting.unit = publishServiceParameter.unit;
                String trafficTransferAnalystName =
                        "trafficTransferAnalyst-" + util.getWorkspaceName(workspaceConnectionInfo);
                this.configureProviderSetting(trafficTransferAnalystProviderSetting, trafficTransferAnalystName,
                        "com.torrerio.services.providers.UGCTrafficTransferAnalystProvider",
                        trafficTransferAnalystSetting);
                instancesResourceUtil.getAvaliabledProviderName(trafficTransferAnalystProviderSetting,
                        providerSettings, 1);
                serverConfiguration.addProviderSetting(trafficTransferAnalystProviderSetting);
                ps = trafficTransferAnalystProviderSetting;
                break;
            // Types with no provider family, such as WPS100, return null. createComponentSetting
            // would then fail on providerSetting.name if that type opened a new component.
            default:
                break;
        }
        return ps;
    }

    /**
     * 配置数据提供类对象
     *
     * @param providerSetting 数据提供类配置
     * @param name            数据提供类名称
     * @param type            数据提供类类型，即完整包名+类名
     * @param config          服务配置信息
     */
    private void configureProviderSetting(ProviderSetting providerSetting, String name, String type, Object config) {
        // Every provider created here is enabled from the start.
        providerSetting.name = name;
        providerSetting.type = type;
        providerSetting.enabled = true;
        providerSetting.config = config;
    }

    /**
     * 服务发布成功之后得到服务地址
     *
     * @param setting     组件设置对象
     * @param servicesURL 服务地址
     */
    private void appendServiceUrls(ComponentSetting setting, StringBuffer servicesURL) {
        // Registers the component as a side effect. The component is first passed with the
        // existing components to getAvaliabledComponentName, then added to the configuration, and
        // only then is its name used in URLs. Example: a remaining URL
        // ".../iserver/manager/instances" and a component "map-World" with interfaces
        // "rest,wms130" append ".../iserver/services/map-World/rest;" and then
        // ".../iserver/services/map-World/wms130;".
        String prefixaResourseURL = getRemainingURL();
        String sameServicesURL = toServicesUrl(prefixaResourseURL);
        instancesResourceUtil.getAvaliabledComponentName(setting, this.componentSettings, 1);
        serverConfiguration.addComponentSetting(setting);
        String[] sspathes = setting.interfaceNames.split(",");
        for (int i = 0; i < sspathes.length; i++) {
            servicesURL.append(sameServicesURL).append(setting.name)
                    .append("/").append(sspathes[i]);
            servicesURL.append(";");
        }
    }

    /**
     * 将之前调用 iserver 的 url 替换成调用 service 的 url
     *
     * @param url iserver 的 url
     * @return service 的 url
     */
    private String toServicesUrl(String url) {
        // Keeps the text up to and including the first "iserver/" and appends "services/", so
        // "/iserver/manager/instances" becomes "/iserver/services/".
        return url.substring(0, url.indexOf("iserver/") + "iserver/".length()) + "services/";
    }

    /**
     * GET content: the stored instances converted for REST output plus the cluster members'
     * instances, sorted together with InstanceInfoComparator. Any exception becomes an HTTP 500
     * HttpException carrying the exception text.
     */
    @Override
    public final Object getResourceContent() {
        try {
            List<Object> servicesInfo = new ArrayList<Object>();
            servicesInfo.addAll(convertInstanceInfos(instanceInfos));
            List<InstanceInfo> instancesOfCluster = this.serverConfiguration
                    .getParticularInstancesOfClusterMembers();
            // Cluster instances are added as returned, without the componentType and interfaceType
            // rewriting that convertInstanceInfos applies to local ones.
            servicesInfo.addAll(instancesOfCluster);
            // 对实例列表排序
            Collections.sort(servicesInfo, new InstanceInfoComparator());
            return servicesInfo;
        } catch (Exception e) {
            throw new HttpException(Status.SERVER_ERROR_INTERNAL, e.toString(), e);
        }

    }

    /**
     * 将实例对象转为 REST 格式
     *
     * @param instanceInfos 实例配置对象
     * @return 实例对象列表
     */
    private List<InstanceInfo> convertInstanceInfos(List<InstanceInfo> instanceInfos) {
        // Each entry is passed to the InstanceInfo copy constructor, and the fields below are set
        // on the new object, not on the stored one.
        List<InstanceInfo> convertedInstanceInfos = new ArrayList<InstanceInfo>();
        for (InstanceInfo instanceInfo : instanceInfos) {
            InstanceInfo convertedInstanceInfo = new InstanceInfo(instanceInfo);
            
            // An instance that belongs to a component set reports the type "componentSet"; any
            // other keeps its own componentType.
            if (StringUtils.isNotEmpty(instanceInfo.componentSetName)) {
            	convertedInstanceInfo.componentType = "componentSet";
            }else {
            	convertedInstanceInfo.componentType = instanceInfo.componentType;
            }
            

            // Resolved from the interface name through config; a null name or an unknown interface
            // gives null.
            convertedInstanceInfo.interfaceType = getInterfaceType(instanceInfo.interfaceName);
            convertedInstanceInfos.add(convertedInstanceInfo);
        }
        return convertedInstanceInfos;
    }

    /**
     * The collection itself always exists, so this never reports not found.
     */
    @Override
    public final boolean isResourceExist() {
        return true;
    }

    /**
     * Reads the configuration again instead of using instanceInfos, so data flow instances are not
     * listed as children. Each name maps to the "instance" child type, and a repeated name yields
     * one child.
     */
    public final List<ChildResourceInfo> getChildResourceInfos() {
        List<InstanceInfo> infos = this.serverConfiguration.getAllInstanceInfos();
        Map<String, String> allInstance = new HashMap<String, String>();
        for (InstanceInfo instanceInfo : infos) {
            allInstance.put(instanceInfo.name, "instance");
        }
        return this.getChildResourceInfosForMap(allInstance);
    }

    /**
     * 获取接口类型
     *
     * @param interfaceName 接口名称
     * @return 接口类型
     */
    private String getInterfaceType(String interfaceName) {
        if (interfaceName == null) {
            return null;
        }
        InterfaceSetting interfaceSetting = this.config.getInterfaceSetting(interfaceName);
        if (interfaceSetting != null) {
            return interfaceSetting.type;
        }
        return null;
    }

    /**
     * Applies enable and disable requests; a null body does nothing. The body must be a list of
     * InstanceRef, and each name must have the form component/interface. The part before the first
     * "/" is matched against component and component set names, and the part after it against that
     * entry's disabled interface names.
     */
    @Override
    public void update(Object obj) {
        List<InstanceRef> updateInstances = null;
        if (obj == null) {
            return;
        }
        updateInstances = (List<InstanceRef>) obj;
        List<String> disableInstances = new LinkedList<String>();
        List<String> enableInstances = new LinkedList<String>();
        InstanceRef ref = null;
        for (int i = 0; i < updateInstances.size(); i++) {
            ref = updateInstances.get(i);
            String subref = ref.name.split("/")[0];
            // Defaults to disabled. For a name matching no component or set, an enable request is
            // therefore always recorded and a disable request never is.
            boolean oldEnabled = false;
            for (ComponentSetting componentSetting : this.componentSettings) {
                if (componentSetting.name.equals(subref)) {
                    // A matching name without "/" gives a one-element split, and index 1 throws
                    // ArrayIndexOutOfBoundsException.
                    oldEnabled = !componentSetting.disabledInterfaceNames.contains(ref.name.split("/")[1]);
                    break;
                }
            }
            for (ComponentSettingSet componentSettingSet : this.componentSettingSets) {
                if (componentSettingSet.name.equals(subref)) {
                    oldEnabled = !componentSettingSet.disabledInterfaceNames.contains(ref.name.split("/")[1]);
                    break;
                }
            }
            // Only changes are recorded. Example: ref "map-World/rest" with enabled true, while
            // that component's disabledInterfaceNames contains "rest", gives oldEnabled false and
            // goes to enableInstances. The same ref with "rest" not disabled is skipped. Each
            // recorded change is logged with opLogBasicInfo.
            if (ref.enabled && ref.enabled != oldEnabled) {
                enableInstances.add(ref.name);
                logger.info(operationResourceManager.getMessage("InstancesResource.update.on", ref.name) + opLogBasicInfo);
            } else if (!ref.enabled && ref.enabled != oldEnabled) {
                disableInstances.add(ref.name);
                logger.info(operationResourceManager.getMessage("InstancesResource.update.off", ref.name) + opLogBasicInfo);
            }
        }

        // Disables are sent before enables, once each per request, and both calls are made even
        // when a list is empty.
        this.serverConfiguration.disableServices(disableInstances);
        this.serverConfiguration.enableServices(enableInstances);
    }

    @Override
    public Object getRequestEntityObject() {
        // Picks a decoder for the body's media type and decodes the request with InstanceRef as
        // the element class.
        Decoder decoder = getAdaptedDecoder(getRequestEntityVariant().getMediaType());
        return instancesResourceUtil.doGetRequestEntityObject(getRequest(), decoder, InstanceRef.class);
    }

    /**
     * A null body is rejected with 400. An InstanceRef needs a non-empty name. A
     * PublishServiceParameter needs a workspace connection that is not blank and a non-null
     * servicesTypes array. Any other non-null object, such as the list given to update, passes
     * unchecked.
     */
    public void checkRequestEntityObjectValid(Object obj) {
        if (obj == null) {
            HttpException e = new HttpException(
                    resourceManager.getMessage("ProviderSettingsResource.checkRequestEntityObjectValid.null"));
            e.setErrorStatus(Status.CLIENT_ERROR_BAD_REQUEST);
            throw e;
        }
        if (obj instanceof InstanceRef) {
            InstanceRef ref = (InstanceRef) obj;
            if (ref.name == null || ref.name.equals(""))
                throw new HttpException(Status.CLIENT_ERROR_BAD_REQUEST,
                        resourceManager.getMessage("ProviderSettingsResource.checkRequestEntityObjectValid.name.null"));
        } else if (obj instanceof PublishServiceParameter) {
            PublishServiceParameter publishServerParameter = (PublishServiceParameter) obj;
            if (publishServerParameter.workspaceConnectionInfo == null
                    || "".endsWith(publishServerParameter.workspaceConnectionInfo.trim())) {
                throw new HttpException(Status.CLIENT_ERROR_BAD_REQUEST, resourceManager.getMessage(
                        "InstancesResource.checkRequestEntityObjectValid.noWorkspaceConnectionInfo"));
            }
            if (publishServerParameter.servicesTypes == null) {
                throw new HttpException(Status.CLIENT_ERROR_BAD_REQUEST, resourceManager
                        .getMessage("InstancesResource.checkRequestEntityObjectValid.noServiceType"));
            }
        }
    }

    /**
     * 根据服务类型获取对应的接口配置对象
     *
     * @param servicesType 服务类型
     * @return 接口配置对象
     */
    private InterfaceSetting getInterfaceSetting(ServiceType servicesType) {
        // Builds a fresh interface setting with a fixed name per type. The name is "rest" for the
        // REST map, data, realspace, transportation and traffic transfer types, "restjsr" for
        // spatial analysis, and a versioned name such as "wms130" for the OGC types. A type
        // without a case leaves name, type and config unset.
        InterfaceSetting interfaceSetting = new InterfaceSetting();

        switch (servicesType) {
            case RESTMAP:
                RestConfig restMapConfig = new RestConfig();
                interfaceSetting.config = restMapConfig;
                configureInterfaceSetting(interfaceSetting, "rest",
                        "com.torrerio.services.rest.RestServlet",
                        restMapConfig);
                break;
            case RESTDATA:
                RestConfig restDataConfig = new RestConfig();
                interfaceSetting.config = restDataConfig;
                configureInterfaceSetting(interfaceSetting, "rest",
                        "com.torrerio.services.rest.RestServlet",
                        restDataConfig);
                break;
            case RESTREALSPACE:
                RestConfig restRealspaceConfig = new RestConfig();
                interfaceSetting.config = restRealspaceConfig;
                configureInterfaceSetting(interfaceSetting, "rest",
                        "com.torrerio.services.rest.RestServlet",
                        restRealspaceConfig);
                break;
            case RESTSPATIALANALYST:
                JaxrsConfigForJersey jaxrsConfigForJersey = new JaxrsConfigForJersey();
                // The spatial analysis interface is configured with "*" as its allowed origin.
                jaxrsConfigForJersey.setAccessControlAllowOrigin("*");
                configureInterfaceSetting(interfaceSetting, "restjsr",
                        "com.torrerio.services.rest.JaxrsServletForJersey",
                        jaxrsConfigForJersey);
                break;
            case RESTTRANSPORTATIONANALYST:
                RestConfig restTransportationAnalystConfig = new RestConfig();
                interfaceSetting.config = restTransportationAnalystConfig;
                configureInterfaceSetting(interfaceSetting, "rest",
                        "com.torrerio.services.rest.RestServlet",
                        restTransportationAnalystConfig);
                break;
            case RESTTRAFFICTRANSFERANALYST:
                RestConfig restTrafficAnalystconfig = new RestConfig();
                interfaceSetting.config = restTrafficAnalystconfig;
                configureInterfaceSetting(interfaceSetting, "rest",
                        "com.torrerio.services.rest.RestServlet",
                        restTrafficAnalystconfig);
                break;
            case WMS111:
                WMSConfig config = new WMSConfig();
                config.version = "1.1.1";
                configureInterfaceSetting(interfaceSetting, "wms111",
                        "com.torrerio.services.wms.WMSServlet", config);
                break;
            case WMS130:
                WMSConfig configWMS = new WMSConfig();
                configWMS.version = "1.3.0";
                configureInterfaceSetting(interfaceSetting, "wms130",
                        "com.torrerio.services.wms.WMSServlet", configWMS);
                break;
            case WMTS100:
                configureInterfaceSetting(interfaceSetting, "wmts100",
                        "com.torrerio.services.wmts.WMTSServlet", instancesResourceUtil.getWMTSConfig());
                break;
            case WFS100:
                WFSConfig wfsConfig = new WFSConfig();
                wfsConfig.version = "1.0.0";
                configureInterfaceSetting(interfaceSetting, "wfs100",
                        "com.torrerio.services.wfs.WFSServlet", wfsConfig);
                break;
            case WFS200:
                WFSConfig wfsConfig2 = new WFSConfig();
                wfsConfig2.version = "2.0.0";
                configureInterfaceSetting(interfaceSetting, "wfs200",
                        "com.torrerio.services.wfs.WFSServlet", wfsConfig2);
                break;
            case WCS111:
                configureInterfaceSetting(interfaceSetting, "wcs111",
                        "com.torrerio.services.wcs.WCSServlet", instancesResourceUtil.getWCSConfig("1.1.1"));
                break;
            case WCS112:
                configureInterfaceSetting(interfaceSetting, "wcs112",
                        "com.torrerio.services.wcs.WCSServlet", instancesResourceUtil.getWCSConfig("1.1.2"));
                break;
            case WPS100:
                WPSConfig wpsConfig = new WPSConfig();
                wpsConfig.version = "1.0.0";
                configureInterfaceSetting(interfaceSetting, "wps100",
                        "com.torrerio.services.wps.WPSServlet", wpsConfig);
                break;
            default:
                break;
        }
        // Registered only if the list holds no setting equal to it by InterfaceSetting.equals.
        // Before registration, getAvaliabledInterfaceName sees the existing list. The returned
        // setting is used by the component either way, so its name is the one the component lists.
        if (!this.interfaceSettings.contains(interfaceSetting)) {
            instancesResourceUtil.getAvaliabledInterfaceName(interfaceSetting, this.interfaceSettings, 1);
            serverConfiguration.addInterfaceSetting(interfaceSetting);
        }
        return interfaceSetting;
    }

    /**
     * 配置接口配置对象
     *
     * @param interfaceSetting 接口配置对象
     * @param name             接口配置名称
     * @param type             接口类型
     * @param config           接口配置
     */
    private void configureInterfaceSetting(InterfaceSetting interfaceSetting, String name, String type, Object config) {
        interfaceSetting.name = name;
        interfaceSetting.type = type;
        interfaceSetting.config = config;
    }

    /*
     * 添加数据流实例到资源视图
     */
    private List<InstanceInfo> getDataFlowInstanceInfos() {
        // Produces one instance entry per interface of each data flow service, named
        // "service/interface", marked enabled with status "OK" and an empty authorization setting.
        // With no data flow server, or no settings, the result is an empty list.
        List<InstanceInfo> dataFlowInstanceInfos = new ArrayList<InstanceInfo>();
        DataFlowServiceServer dataFlowServiceServer = this.util.getDataFlowServiceServer();
        if (dataFlowServiceServer != null) {
            List<DataFlowServiceSetting> settings = dataFlowServiceServer.listerviceSettings();
            if (settings != null && settings.size() > 0) {
                for (DataFlowServiceSetting setting : settings) {
                    for (String interfaceName : setting.interfaceNames) {
                        InstanceInfo instanceInfo = new InstanceInfo();
                        instanceInfo.authorizeSetting = new AuthorizeSetting();
                        instanceInfo.componentName = setting.name;
                        instanceInfo.componentType = "com.torrerio.services.dataflow.DataFlowServiceInstance";
                        instanceInfo.interfaceName = interfaceName;
                        instanceInfo.name = setting.name + "/" + interfaceName;
                        instanceInfo.enabled = true;
                        instanceInfo.status = "OK";
                        instanceInfo.interfaceType = "com.torrerio.services.dataflow.DataFlowServiceImpl";
                        dataFlowInstanceInfos.add(instanceInfo);
                    }
                }
            }
        }
        return dataFlowInstanceInfos;
    }
}
