/*
 * Lists the workspaces that the server's providers point at and, on PUT, removes one workspace
 * from the server configuration. Construction reads the provider settings, component settings,
 * both kinds of sets, the service instances and the workspace open status, then gathers the
 * distinct masked workspace addresses. GET builds one DataInfo per address. Each DataInfo finds
 * service instances by tracing instance → component setting → provider name (a provider set or a
 * single provider) → workspace path, and adds the instances of component sets tied to that
 * workspace. PUT takes the body text as an address, removes every provider whose masked path
 * matches, and carries the removal through provider sets, components and component sets using the
 * configuration writer. Passwords in connection strings are masked before an address is returned
 * or compared.
 */
package com.torrerio.services.rest.resources.impl;

import com.torrerio.server.config.ComponentSetting;
import com.torrerio.server.config.ComponentSettingSet;
import com.torrerio.server.config.ConfigWriter;
import com.torrerio.server.config.InstanceInfo;
import com.torrerio.server.config.ProviderSetting;
import com.torrerio.server.config.ProviderSettingSet;
import com.torrerio.services.providers.TrafficTransferAnalystSetting;
import com.torrerio.services.providers.TransportationAnalystSetting;
import com.torrerio.services.providers.UGCDataProviderSetting;
import com.torrerio.services.providers.UGCMapProviderSetting;
import com.torrerio.services.providers.UGCRealspaceProviderSetting;
import com.torrerio.services.providers.UGCSpatialAnalystProviderSetting;
import com.torrerio.services.providers.WorkspaceContainer;
import com.torrerio.services.providers.WorkspaceOpenInfo;
import com.torrerio.services.rest.HttpException;
import com.torrerio.services.rest.commontypes.RequestEntityParamInfo;
import com.torrerio.services.rest.management.DataInfo;
import com.torrerio.services.rest.management.DataItemInfo;
import com.torrerio.services.util.LogUtil;
import com.torrerio.services.util.OperationResourceManager;
import com.torrerio.services.util.ResourceManager;
import com.torrerio.services.util.Tool;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.restlet.Context;
import org.restlet.Request;
import org.restlet.Response;
import org.restlet.data.Method;
import org.restlet.data.Status;
import org.slf4j.cal10n.LocLogger;

public class WorkspaceResource extends ManagerResourceBase {
    /**
     * Component type names, compared ignoring case with ComponentSetting.type in
     * findServiceInstances; each one fills its own instance list in DataInfo.
     */
    private final static String mapImplClassName = "com.torrerio.services.components.impl.MapImpl";
    private final static String dataImplClassName = "com.torrerio.services.components.impl.DataImpl";
    private final static String realspaceImplClassName = "com.torrerio.services.components.impl.RealspaceImpl";
    private final static String transportationAnalystImplClassName = "com.torrerio.services.components.impl.TransportationAnalystImpl";
    private final static String spatialAnalystImplClassName = "com.torrerio.services.components.impl.SpatialAnalystImpl";
    private final static String trafficTransferAnalystImplClassName = "com.torrerio.services.components.impl.TrafficTransferAnalystImpl";
    private final static String addressMatchImplClassName = "com.torrerio.services.components.impl.AddressMatchImpl";
    private final static String networkAnalyst3DImplClassName = "com.torrerio.services.components.impl.NetworkAnalyst3DImpl";

    /**
     * Configuration lists, read once in initializeResource and used by every lookup afterwards. No
     * method reassigns these fields, so writer calls made in update do not show up in later
     * lookups on the same instance.
     */
    private List<ProviderSetting> providerSettings = null;
    private List<ProviderSettingSet> providerSettingSets = null;
    private List<ComponentSetting> componentSettings = null;
    private List<ComponentSettingSet> componentSettingSets = null;
    private List<InstanceInfo> serviceInstanceInfos = null;

    /**
     * Distinct masked workspace addresses in provider order; buildDataInfos makes one DataInfo per
     * entry.
     */
    private List<String> workspaceAddresses = new ArrayList<String>();
    /**
     * Open status per workspace, keyed by the value resolveApplicationPath returns; only its
     * message is read.
     */
    private Map<String, WorkspaceOpenInfo> workspaceOpenInfos;
    private ConfigWriter configWriter;
    /**
     * Resolves the localized error text that update and its helpers put into each HttpException.
     */
    private ResourceManager resourceManager = ManagementResourceUtil.getResourceManager();

    /**
     * Message bundles for the two static loggers below; operationLogger records a completed
     * deletion in update.
     */
    private static ResourceManager sharedResourceManager = ManagementResourceUtil.getResourceManager();
    static LocLogger resourceLogger;
    private static OperationResourceManager operationResourceManager = ManagementResourceUtil.getOperationResourceManager();
    static LocLogger operationLogger;

    static {
        // The two loggers differ only in the bundle their message keys are resolved against.
        resourceLogger = LogUtil.getLocLogger(WorkspaceResource.class, sharedResourceManager);
        operationLogger = LogUtil.getLocLogger(WorkspaceResource.class, operationResourceManager);
    }

    /**
     * All configuration is read here, before any handler runs, so GET and PUT both work from the
     * lists read at this point.
     */
    public WorkspaceResource(Context context, Request request, Response response) {
        super(context, request, response);
        initializeResource();
    }

    private void initializeResource() {
        this.workspaceOpenInfos = WorkspaceContainer.getWorkspaceStatus();
        setSupportedOperations(util.supportedOperations("GET", "HEAD", "PUT"));
        // These four lists and the instance list feed every lookup helper; none of them is
        // reloaded later.
        this.providerSettings = util.getServerConfiguration().listProviderSettings();
        this.providerSettingSets = util.getServerConfiguration().listProviderSettingSets();
        this.componentSettings = util.getServerConfiguration().listComponentSettings();
        this.componentSettingSets = util.getServerConfiguration().listComponentSettingSets();
        this.serviceInstanceInfos = util.getServerManager().listServiceInstanceInfos();
        // Must run after providerSettings is loaded, because it walks that list.
        collectWorkspaceAddresses();
        // The configuration's own writer, which holds its lock while it writes and reloads: a
        // second writer of the configuration files could interleave with the server's writes.
        configWriter = util.getServerConfiguration().getWriter();
    }

    private void collectWorkspaceAddresses() {
        String workspaceAddress;
        int i;
        // Addresses are kept in provider order without exact duplicates. Providers of a type
        // getWorkspacePath does not know yield null and are left out.
        for (i = 0; i < this.providerSettings.size(); i++) {
            // Duplicates are compared exactly, after masking. Two providers that differ only in
            // their password therefore collapse into one address.
            workspaceAddress = getWorkspacePath(this.providerSettings.get(i));
            if (workspaceAddress != null && !workspaceAddresses.contains(workspaceAddress)) {
                workspaceAddresses.add(workspaceAddress);
            }
        }
    }

    /**
     * Builds one DataInfo per collected address, in the same order; when no provider has a known
     * path the result is an empty list.
     */
    private List<DataInfo> buildDataInfos() {
        List<DataInfo> dataInfos = new ArrayList<DataInfo>();
        DataInfo dataInfo;
        int i;
        WorkspaceOpenInfo workspaceOpenInfo;
        for (i = 0; i < workspaceAddresses.size(); i++) {
            dataInfo = new DataInfo();
            String dataResAddr = workspaceAddresses.get(i);
            // Addresses from getWorkspacePath are already masked. Masking again leaves
            // "password=***" as it is.
            dataResAddr = maskPassword(dataResAddr);// 脱敏
            dataInfo.address = dataResAddr;
            // For ';'-separated strings the key is the raw server value; otherwise it is the
            // application path of the file address. With no entry, the message stays unset.
            workspaceOpenInfo = this.workspaceOpenInfos.get(resolveApplicationPath(dataResAddr));
            // Display name is the text after the last path separator of the server or name part;
            // see getFileName.
            dataInfo.name = getFileName(dataInfo.address);
            // 找到各个类型的服务实例
            dataInfo.mapInstancesInfo = findServiceInstances(dataInfo.address, mapImplClassName);
            dataInfo.dataInstancesInfo = findServiceInstances(dataInfo.address, dataImplClassName);
            dataInfo.realspaceInstancesInfo = findServiceInstances(dataInfo.address, realspaceImplClassName);
            dataInfo.transportationAnalystInstancesInfo = findServiceInstances(dataInfo.address,
                    transportationAnalystImplClassName);
            dataInfo.spatialAnalystInstancesInfo = findServiceInstances(dataInfo.address, spatialAnalystImplClassName);
            dataInfo.trafficTransferAnalystInstancesInfo = findServiceInstances(dataInfo.address, trafficTransferAnalystImplClassName);
            dataInfo.addressMatchInstancesInfo = findServiceInstances(dataInfo.address, addressMatchImplClassName);
            dataInfo.networkAnalyst3DInstancesInfo = findServiceInstances(dataInfo.address, networkAnalyst3DImplClassName);
            // Instances reached through component sets rather than through a single component's
            // type; see findComponentSettingSetsByWorkspace.
            dataInfo.aggregatedInstanceInfo = findAggregatedInstances(dataInfo.address);
            // 设置信息栏
            if (workspaceOpenInfo != null && !"".equals(workspaceOpenInfo.message)) {
                dataInfo.message = workspaceOpenInfo.message;
            }
            dataInfos.add(dataInfo);
        }

        return dataInfos;
    }

    /**
     * Hides the password value in a ';'-separated connection string. For example
     * "server=db;PASSWORD=abc" becomes "server=db;password=***". Strings without both ';' and
     * "password" in any case are returned unchanged, and null gives null.
     */
    private String maskPassword(String str) {
        if (str == null) {
            return null;
        }
        if (str.indexOf(';') != -1 && StringUtils.containsIgnoreCase(str, "password")) {
            String[] properties = str.split(";");
            Map<String, String> propertyTable = new HashMap<String, String>();
            String[] property;
            for (String prop : properties) {
                if (prop.indexOf('=') != -1) {
                    // Only the text between the first and second '=' becomes the value. Keys are
                    // trimmed and lowercased; values are not trimmed.
                    property = prop.split("=");
                    if (property.length == 1) {
                        propertyTable.put(property[0].toLowerCase(Locale.ENGLISH).trim(), "");
                    } else {
                        propertyTable.put(property[0].toLowerCase(Locale.ENGLISH).trim(), property[1]);
                    }
                }
            }
            String password = propertyTable.get("password");
            // 把原始string中的密码替换为"***"
            return StringUtils.replaceIgnoreCase(str, "password=" + password, "password=***");
        }
        return str;
    }

    /**
     * Exact, case-sensitive match on name; the first match wins, and null is returned when nothing
     * matches.
     */
    private ComponentSetting findComponentSetting(String componentName) {
        for (int i = 0; i < componentSettings.size(); i++) {
            if (componentName.equals(componentSettings.get(i).name)) {
                return componentSettings.get(i);
            }
        }
        return null;
    }

    /**
     * Exact, case-sensitive match on name; null when no provider has that name.
     */
    private ProviderSetting findProviderSetting(String providerName) {
        for (int j = 0; j < providerSettings.size(); j++) {
            if (providerName.equals(providerSettings.get(j).name)) {
                return providerSettings.get(j);
            }
        }
        return null;
    }

    /**
     * Exact, case-sensitive match on name; null when no provider set has that name.
     */
    private ProviderSettingSet findProviderSettingSet(String providerSetName) {
        for (int j = 0; j < providerSettingSets.size(); j++) {
            if (providerSetName.equals(providerSettingSets.get(j).name)) {
                return providerSettingSets.get(j);
            }
        }
        return null;
    }

    /**
     * Treats providers as a comma list and returns each set whose name appears in it, ignoring
     * case, in configuration order. Names are not trimmed, so "a, b" does not find a set named
     * "b".
     */
    private List<ProviderSettingSet> findProviderSettingSets(String providers) {
        List<ProviderSettingSet> providerSettingSets = new ArrayList<ProviderSettingSet>();
        String[] provider = providers.split(",");
        for (int j = 0; j < this.providerSettingSets.size(); j++) {
            if (containsIgnoreCase(provider, this.providerSettingSets.get(j).name)) {
                providerSettingSets.add(this.providerSettingSets.get(j));
            }
        }
        return providerSettingSets;
    }

    /**
     * Same matching as findProviderSettingSets, but over single providers: "p1,P2" returns the
     * settings named p1 and p2 in configuration order.
     */
    private List<ProviderSetting> findProviderSettings(String providers) {
        List<ProviderSetting> providerSettinglist = new ArrayList<ProviderSetting>();
        String[] provider = providers.split(",");
        for (int j = 0; j < this.providerSettings.size(); j++) {
            if (containsIgnoreCase(provider, this.providerSettings.get(j).name)) {
                providerSettinglist.add(this.providerSettings.get(j));
            }
        }
        return providerSettinglist;
    }

    /**
     * The name is looked up as a provider set first and only then as a single provider, so a set
     * wins when both share the name. An unknown name gives false. Name lookups here are exact;
     * only the path comparison ignores case.
     */
    private boolean isProviderInSet(String providers, String workspaceAddress) {
        List<String> providerNames = new ArrayList<String>();
        ProviderSettingSet providerSettingSet = findProviderSettingSet(providers);
        ProviderSetting providerSetting = findProviderSetting(providers);
        if (providerSettingSet != null) {
            for (int i = 0; i < providerSettingSet.settings.size(); i++) {
                providerNames.add(providerSettingSet.settings.get(i).name);
            }
        } else if (providerSetting != null) {
            providerNames.add(providerSetting.name);
        }
        if (providerNames.size() > 0) {
            return matchesAnyWorkspace(providerNames, workspaceAddress);
        }
        return false;
    }

    /**
     * True on the first listed provider that has a path equal to the address, ignoring case. An
     * aggregation provider counts with the path of each of its inner providers.
     */
    private boolean matchesAnyWorkspace(List<String> providerNames, String workspaceAddress) {
        for (int i = 0; i < providerNames.size(); i++) {
            ProviderSetting provider = findProviderSetting(providerNames.get(i));
            String[] paths = getWorkspacePaths(provider);
            if (paths != null) {
                if (containsIgnoreCase(paths, workspaceAddress)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Instances without a component name, or whose component is unknown, are skipped. Example: a
     * component of type MapImpl with providers "p1,setA" matches when setA holds a provider whose
     * path equals the address, even though p1 does not.
     */
    private List<InstanceInfo> findServiceInstances(String workspaceAddress, String componentName) {
        List<InstanceInfo> serviceInstanceInfos = new ArrayList<InstanceInfo>();
        for (int i = 0; i < this.serviceInstanceInfos.size(); i++) {
            if (this.serviceInstanceInfos.get(i).componentName != null) {
                ComponentSetting componentSetting = findComponentSetting(this.serviceInstanceInfos.get(i).componentName);
                if (componentSetting != null) {
                    if (componentName.equalsIgnoreCase(componentSetting.type)) {
                        // The providers string is split without trimming, so each name must match
                        // a provider or set name exactly.
                        List<String> providerNames = Arrays.asList(componentSetting.providers.split(","));
                        for (int j = 0; j < providerNames.size(); j++) {
                            if (isProviderInSet(providerNames.get(j), workspaceAddress)) {
                                serviceInstanceInfos.add(this.serviceInstanceInfos.get(i));
                            }
                        }
                    }
                }
            }
        }
        return serviceInstanceInfos;
    }

    /**
     * Collects each component set, once and in configuration order, that holds a component whose
     * providers have a path equal to workspace, ignoring case, either directly or through a
     * provider set. Aggregation providers give no path here, since getWorkspacePath returns null
     * for their type.
     */
    private List<ComponentSettingSet> findComponentSettingSetsByWorkspace(String workspace) {
        List<ComponentSettingSet> aggregateComponentSettingSets = new ArrayList<ComponentSettingSet>();
        for (ComponentSettingSet componentSettingSet : this.componentSettingSets) {
            for (ComponentSetting componentSetting : componentSettingSet.settings) {
                List<ProviderSettingSet> providerSetting = findProviderSettingSets(componentSetting.providers);
                List<ProviderSetting> providerSet = findProviderSettings(componentSetting.providers);
                // Only the providers string names which providers and sets to check; a component
                // naming neither adds nothing.
                if ((providerSetting.size() != 0) || (providerSet.size() != 0)) {
                    for (ProviderSetting provider : providerSet) {
                        String path = getWorkspacePath(provider);
                        // equalsIgnoreCase on a null path is false, so providers of an unknown
                        // type never match.
                        if (workspace.equalsIgnoreCase(path)) {
                            // 去掉重复项
                            if (!aggregateComponentSettingSets.contains(componentSettingSet)) {
                                aggregateComponentSettingSets.add(componentSettingSet);
                            }
                        }
                    }
                    for (ProviderSettingSet providerSettingSet : providerSetting) {
                        for (ProviderSetting provider : providerSettingSet.settings) {
                            String path = getWorkspacePath(provider);
                            if (workspace.equalsIgnoreCase(path)) {
                                // 去掉重复项
                                if (!aggregateComponentSettingSets.contains(componentSettingSet)) {
                                    aggregateComponentSettingSets.add(componentSettingSet);
                                }
                            }
                        }
                    }
                }
            }
        }
        return aggregateComponentSettingSets;
    }

    /**
     * Matches componentSetName ignoring case; an instance whose set name is null never matches.
     */
    private List<InstanceInfo> findServiceInstancesBySetName(String componentSetName) {
        List<InstanceInfo> aggregateServices = new ArrayList<InstanceInfo>();
        for (InstanceInfo serviceInstanceInfo : this.serviceInstanceInfos) {
            if (componentSetName.equalsIgnoreCase(serviceInstanceInfo.componentSetName)) {
                aggregateServices.add(serviceInstanceInfo);
            }
        }
        return aggregateServices;
    }

    /**
     * Null elements never match, because equalsIgnoreCase(null) is false.
     */
    private boolean containsIgnoreCase(String[] strings, String target) {
        if (strings == null || target == null) {
            return false;
        }
        for (int i = 0; i < strings.length; i++) {
            if (target.equalsIgnoreCase(strings[i])) {
                return true;
            }
        }
        return false;
    }

    /**
     * Instances are appended set by set, in the order findComponentSettingSetsByWorkspace returns
     * the sets.
     */
    private List<InstanceInfo> findAggregatedInstances(String workspace) {
        List<InstanceInfo> aggregateServices = new ArrayList<InstanceInfo>();
        List<ComponentSettingSet> componentSettingSets = findComponentSettingSetsByWorkspace(workspace);
        for (ComponentSettingSet componentSettingSet : componentSettingSets) {
            aggregateServices.addAll(findServiceInstancesBySetName(componentSettingSet.name));
        }
        return aggregateServices;
    }

    /**
     * The body is not checked here; update treats a null body as a no-op and rejects a non-String
     * one with 400.
     */
    @Override
    public void checkRequestEntityObjectValid(Object reqEntity) {
    }

    /**
     * Gives the key used to look up workspaceOpenInfos for an address.
     */
    private String resolveApplicationPath(String connectString) {
        if (connectString == null) {
            return null;
        }
        // For a ';'-separated string the server value is returned as it is, without passing
        // through Tool.getApplicationPath.
        if (connectString.indexOf(";") != -1) {
            Map<String, String> ht = parseConnectString(connectString);
            return ht.get("server");
        }
        // Without ';', getServerOrName returns the string unchanged, so the whole address goes to
        // Tool.getApplicationPath.
        return Tool.getApplicationPath(getServerOrName(connectString));
    }

    /**
     * Returns the text after whichever comes later, the last '/' or the last '\\'. Example:
     * "D:/gis\\city.smwu" gives "city.smwu". With neither separator both indexes are -1, so the
     * whole name is returned.
     */
    private String getFileName(String address) {

        String name = null;
        String unixPath = null;
        String windowsPath = null;

        name = getServerOrName(address);
        int lastIndex = 0;
        unixPath = name;
        windowsPath = name;

        int unixIndex = unixPath.lastIndexOf('/');
        lastIndex = unixIndex;
        int windowsIndex = windowsPath.lastIndexOf('\\');
        if (windowsIndex > unixIndex) {
            lastIndex = windowsIndex;
        }
        return name.substring(lastIndex + 1);
    }

    /**
     * 获取 workspacePath
     */
    private String getWorkspacePath(ProviderSetting providerSetting) {
        String workspacePath = null;
        // Six provider types are recognised by their full type name, ignoring case, and each is
        // read from its own config class. Any other type gives null, aggregation types included.
        // The result is masked and then trimmed, so it compares directly with GET addresses and
        // with the PUT body.
        if (providerSetting == null) {
            return null;
        }
        if ("com.torrerio.services.providers.UGCMapProvider".equalsIgnoreCase(providerSetting.type)) {
            workspacePath = ((UGCMapProviderSetting)providerSetting.config).getWorkspacePath();
            workspacePath = maskPassword(workspacePath);
        } else if ("com.torrerio.services.providers.UGCDataProvider".equalsIgnoreCase(providerSetting.type)) {
            workspacePath = ((UGCDataProviderSetting)providerSetting.config).getWorkspacePath();
            workspacePath = maskPassword(workspacePath);
        } else if ("com.torrerio.services.providers.UGCRealspaceProvider".equalsIgnoreCase(providerSetting.type)) {
            workspacePath = ((UGCRealspaceProviderSetting)providerSetting.config).getWorkspacePath();
            workspacePath = maskPassword(workspacePath);
        } else if ("com.torrerio.services.providers.UGCTransportationAnalystProvider".equalsIgnoreCase(providerSetting.type)) {
            workspacePath = ((TransportationAnalystSetting)providerSetting.config).workspaceConnectString;
            workspacePath = maskPassword(workspacePath);
        } else if ("com.torrerio.services.providers.UGCSpatialAnalystProvider".equalsIgnoreCase(providerSetting.type)) {
            workspacePath = ((UGCSpatialAnalystProviderSetting)providerSetting.config).workspacePath;
            workspacePath = maskPassword(workspacePath);
        } else if ("com.torrerio.services.providers.UGCTrafficTransferAnalystProvider".equalsIgnoreCase(providerSetting.type)) {
            workspacePath = ((TrafficTransferAnalystSetting)providerSetting.config).workspaceConnectString;
            workspacePath = maskPassword(workspacePath);
        }

        if (workspacePath != null) {
            workspacePath = workspacePath.trim();
        }
        return workspacePath;
    }

    /**
     * Aggregation providers give one entry per inner provider, in order. An entry is null where
     * the inner name has no setting or an unrecognised type. An empty inner list gives null rather
     * than an empty array. Every other type gives a one-element array.
     */
    private String[] getWorkspacePaths(ProviderSetting providerSetting) {

        String[] workspacePaths = null;
        if ("com.torrerio.services.providers.AggregationDataProvider".equalsIgnoreCase(providerSetting.type)
                || "com.torrerio.services.providers.AggregationMapProvider".equalsIgnoreCase(providerSetting.type)) {
            if (providerSetting.innerProviders.length > 0) {
                workspacePaths = new String[providerSetting.innerProviders.length];
                for (int i = 0; i < workspacePaths.length; i++) {
                    ProviderSetting setting = findProviderSetting(providerSetting.innerProviders[i]);
                    workspacePaths[i] = getWorkspacePath(setting);
                    // getWorkspacePath has already masked the value; masking again leaves
                    // "password=***" unchanged.
                    workspacePaths[i] = maskPassword(workspacePaths[i]);
                }
            }
        } else {
            workspacePaths = new String[1];
            workspacePaths[0] = getWorkspacePath(providerSetting);
            workspacePaths[0] = maskPassword(workspacePaths[0]);
        }
        return workspacePaths;
    }

    /**
     * Picks the part of an address that names the workspace. A 'type' key with any value, even an
     * empty one, sets isUDB, and then 'name' is used; otherwise 'server' is used. Example:
     * "type=UDB;name=/d/a.udb" gives "/d/a.udb", and "server=db1;user=u" gives "db1". A missing
     * key gives null. Strings without ';' are returned as they are.
     */
    private String getServerOrName(String str) {
        String server = str;
        if (str.indexOf(';') != -1) {
            Map<String, String> ht = parseConnectString(str);
            boolean isUDB = (ht.get("type") != null) ? true : false;
            if (isUDB) {
                server = ht.get("name");
            } else {
                server = ht.get("server");
            }
        }
        return server;
    }

    /**
     * 以map数据结构返回解析后的连接字符串,key都是小写字符串
     */
    private Map<String, String> parseConnectString(String connString) {
        String[] strs = connString.split(";");
        String[] split;
        Map<String, String> prms = new HashMap<String, String>();
        for (String s : strs) {
            // Segments without '=' are dropped. For "a=b=c" only "b" is kept, and a later
            // duplicate key overwrites an earlier one. Values keep their spaces: "Server=db " maps
            // server to "db ".
            if (s.indexOf('=') != -1) {
                split = s.split("=");
                if (split.length == 1) {
                    prms.put(split[0].toLowerCase(Locale.ENGLISH).trim(), "");
                } else {
                    prms.put(split[0].toLowerCase(Locale.ENGLISH).trim(), split[1]);
                }
            }
        }
        return prms;
    }

    @Override
    public final Object getResourceContent() {
        List<DataInfo> dataInfos = buildDataInfos();
        return DataItemInfo.fromDataInfoList(dataInfos);
    }

    @Override
    public final boolean isUpdate() {
        return true;
    }

    @Override
    public final Object getRequestEntityObject() {
        // The raw body text is the request entity; update casts it to the workspace address.
        return this.getRequest().getEntityAsText();
    }

    @Override
    public final RequestEntityParamInfo getRequestEntityParamInfo(Method method) {
        // A null method is rejected. Only PUT is given a body description, a plain String; every
        // other method gets null.
        if (method == null) {
            throw new IllegalArgumentException();
        }
        if (method.equals(Method.PUT)) {
            RequestEntityParamInfo requestParamInfo;
            requestParamInfo = new RequestEntityParamInfo();
            requestParamInfo.indiscerptible = false;
            requestParamInfo.fieldMapping = getFieldMappingForClass(String.class);
            return requestParamInfo;
        }
        return null;
    }

    @Override
    public final boolean isResourceExist() {
        return true;
    }

    @Override
    public final Object getChildResourceStatus(String childName) {
        return null;
    }

    /**
     * For a non-empty array this reverses split(","): ["a","b","c"] gives "a,b,c". Null gives
     * null, and at least one element is expected.
     */
    private String joinWithComma(String[] providers) {
        if (providers == null) {
            return null;
        }
        String providerString = providers[0];
        StringBuffer strBuf = new StringBuffer();
        strBuf.append(providerString);
        for (int i = 1; i < providers.length; i++) {
            strBuf.append(",");
            strBuf.append(providers[i]);
        }
        return strBuf.toString();
    }

    /**
     * The result is one shorter than the input, without str, matched ignoring case; an array
     * without str is returned as it is. Inputs with one or no element give an empty array.
     */
    private String[] removeElement(String[] strArray, String str) {
        if (strArray == null || strArray.length <= 1 || str == null) {
            return new String[0];
        }
        if (!containsIgnoreCase(strArray, str)) {
            return strArray;
        }
        String[] newstrArray = new String[strArray.length - 1];
        int j = 0;
        for (int i = 0; i < strArray.length; i++) {
            // Example: ["p1","P2","p3"] with "p2" removed gives ["p1","p3"].
            if (!strArray[i].equalsIgnoreCase(str)) {
                newstrArray[j] = strArray[i];
                j = j + 1;
            }
        }
        return newstrArray;

    }

    @Override
    public final void update(Object req) {
        String workspacePath = null;
        try {
            // A non-String body fails the cast and is returned as 400 with the exception's
            // message.
            workspacePath = (String)req;
        } catch (Exception exception) {
            throw new HttpException(Status.CLIENT_ERROR_BAD_REQUEST, exception.getMessage(), exception);
        }
        // A null body is a no-op: nothing is written and nothing is logged.
        if (workspacePath == null) {
            return;
        }
        boolean successDelete;
        List<ProviderSetting> successDeleteProviderSetting = new ArrayList<ProviderSetting>();
        List<ProviderSettingSet> successDeleteProviderSettingSet = new ArrayList<ProviderSettingSet>();
        List<ComponentSetting> successDeleteComponentSetting = new ArrayList<ComponentSetting>();
        List<ComponentSettingSet> successDeleteComponentSettingSet = new ArrayList<ComponentSettingSet>();

        // Providers are visited in list order. Each matching provider is removed, and its sets,
        // components and component sets are updated before the next provider is checked. Any
        // writer failure throws 400 at once, and this method does not undo writer calls already
        // made.
        for (ProviderSetting providerSetting : providerSettings) {
            if (successDeleteProviderSetting.contains(providerSetting)) {
                continue;
            }
            // The request body is compared with the masked path from getWorkspacePath, so a
            // client should send back the address exactly as GET returned it, with "password=***"
            // in place of the real password. The comparison ignores case and surrounding
            // whitespace in the stored path.
            if (workspacePath.equalsIgnoreCase(getWorkspacePath(providerSetting))) {
                successDelete = configWriter.removeProviderSetting(providerSetting.name);
                // Recorded before the result is checked, so the skip checks treat it as handled;
                // on failure the throw follows straight away.
                successDeleteProviderSetting.add(providerSetting);
                if (!successDelete) {
                    String error = resourceManager.getMessage("WorkspaceResource.provider.delete.fail", providerSetting.name);
                    throw new HttpException(Status.CLIENT_ERROR_BAD_REQUEST, error);
                }
                // Gathered from the lists before any set changes: components naming this provider
                // directly, plus any whose providers string is empty.
                List<ComponentSetting> associateComponents = findComponentsForProvider(providerSetting);
                List<ProviderSettingSet> associateProviderSets = findProviderSetsContaining(providerSetting);
                for (ProviderSettingSet providerSet : associateProviderSets) {
                    if (successDeleteProviderSettingSet.contains(providerSet)) {
                        continue;
                    }
                    // 删除组中的provider但组中有一个provider,则删除组
                    if (providerSet.settings.size() == 1) {
                        removeProviderSetFromList(successDeleteProviderSettingSet, providerSet);
                    } else {
                        // 删除提供者集合中的provider并更新集合
                        removeProviderFromSet(providerSetting, providerSet);
                    }
                    // A set that keeps other providers still serves its components.
                    if (successDeleteProviderSettingSet.contains(providerSet)) {
                        associateComponents.addAll(findComponentsForProviderSet(providerSet));
                    }
                }

                // Also covers components reached through a provider set that was just deleted; a
                // set that keeps other providers adds none.
                for (ComponentSetting componentSetting : associateComponents) {
                    if (successDeleteComponentSetting.contains(componentSetting)) {
                        continue;
                    }
                    // A providers string with no comma names a single provider, so the component
                    // has nothing left and is deleted, unless that provider is a set still holding
                    // other providers. Otherwise this provider's name is cut out of the comma list.
                    List<ProviderSettingSet> soleSets = findProviderSettingSets(componentSetting.providers);
                    if (!componentSetting.providers.contains(",") && !soleSets.isEmpty()
                            && !successDeleteProviderSettingSet.contains(soleSets.get(0))) {
                        continue;
                    }
                    if (!componentSetting.providers.contains(",")) {
                        removeComponentFromList(successDeleteComponentSetting, componentSetting);
                    } else {
                        // 从组件中删除providerSetting并更新组件
                        removeProviderFromComponent(providerSetting, componentSetting);
                    }

                    // Runs whether the component was deleted or only lost one provider name. A
                    // component set holding only this component is deleted; otherwise the
                    // component is dropped from it.
                    List<ComponentSettingSet> componentSets = findComponentSetsContaining(componentSetting);
                    for (ComponentSettingSet componentset : componentSets) {
                        if (successDeleteComponentSettingSet.contains(componentset)) {
                            continue;
                        }
                        if (componentset.settings.size() == 1) {
                            removeComponentSetFromList(successDeleteComponentSettingSet, componentset);
                        } else {
                            removeComponentFromSet(componentSetting, componentset);
                        }
                    }
                }
            }
        }
        // Logged name is the text after the last '/'. For example "/data/city.smwu" logs
        // "city.smwu", a body without '/' is logged whole, and one ending in '/' logs nothing.
        String workspaceName = workspacePath.substring(workspacePath.lastIndexOf("/") + 1, workspacePath.length());
        if (workspaceName != null && !workspaceName.isEmpty()) {
            operationLogger.info(operationResourceManager.getMessage("WorkspaceResource.update.delete.success", workspaceName));
        }
    }

    /**
     * Deletes the whole set through the writer. The set is marked handled before the result is
     * checked, so update's skip checks see it even when the 400 error is thrown.
     */
    private void
            removeProviderSetFromList(List<ProviderSettingSet> successDeleteProviderSettingSet, ProviderSettingSet providerSet) {
        boolean successDelete;
        successDelete = configWriter.removeProviderSettingSet(providerSet.name);
        successDeleteProviderSettingSet.add(providerSet);
        if (!successDelete) {
            String error = resourceManager.getMessage("WorkspaceResource.providerset.delete.fail", providerSet.name);
            throw new HttpException(Status.CLIENT_ERROR_BAD_REQUEST, error);
        }
    }

    /**
     * Removes the first member whose name matches ignoring case from the set's settings list, then
     * writes the whole set. When no member matches, nothing is changed or written.
     */
    private void removeProviderFromSet(ProviderSetting providerSetting, ProviderSettingSet providerSet) {
        boolean findFlag;
        ProviderSetting originProviderSetting = null;
        findFlag = false;
        for (ProviderSetting originSetting : providerSet.settings) {
            if (originSetting.name != null && originSetting.name.equalsIgnoreCase(providerSetting.name)) {
                originProviderSetting = originSetting;
                findFlag = true;
                break;
            }
        }
        if (!findFlag) {
            return;
        }
        providerSet.settings.remove(originProviderSetting);
        if (!configWriter.updateProviderSettingSet(providerSet.name, providerSet)) {
            String error = resourceManager.getMessage("WorkspaceResource.providerset.update.fail", providerSet.name);
            throw new HttpException(Status.CLIENT_ERROR_BAD_REQUEST, error);
        }
    }

    /**
     * Deletes the component through the writer and marks it handled before the result is checked;
     * a false result becomes 400.
     */
    private void removeComponentFromList(List<ComponentSetting> successDeleteComponentSetting,
            ComponentSetting componentSetting) {
        boolean successDelete;
        successDelete = configWriter.removeComponentSetting(componentSetting.name);
        successDeleteComponentSetting.add(componentSetting);
        if (!successDelete) {
            String error = resourceManager.getMessage("WorkspaceResource.component.delete.fail", componentSetting.name);
            throw new HttpException(Status.CLIENT_ERROR_BAD_REQUEST, error);
        }
    }

    /**
     * Example: providers "p1,p2,p3" without "p2" becomes "p1,p3", which is then written. When the
     * name is not in the list the same string is rebuilt and still written.
     */
    private void removeProviderFromComponent(ProviderSetting providerSetting, ComponentSetting componentSetting) {
        String[] provider = componentSetting.providers.split(",");
        String[] targetProviders = removeElement(provider, providerSetting.name);
        componentSetting.providers = joinWithComma(targetProviders);
        if (!configWriter.updateComponentSetting(componentSetting.name, componentSetting)) {
            String error = resourceManager.getMessage("WorkspaceResource.component.update.fail", componentSetting.name);
            throw new HttpException(Status.CLIENT_ERROR_BAD_REQUEST, error);
        }
    }

    /**
     * Deletes the component set through the writer and marks it handled before the result is
     * checked; a false result becomes 400.
     */
    private void removeComponentSetFromList(List<ComponentSettingSet> successDeleteComponentSettingSet,
            ComponentSettingSet componentset) {
        boolean successDelete;
        successDelete = configWriter.removeComponentSettingSet(componentset.name);
        successDeleteComponentSettingSet.add(componentset);
        if (!successDelete) {
            String error = resourceManager.getMessage("WorkspaceResource.componentSet.delete.fail", componentset.name);
            throw new HttpException(Status.CLIENT_ERROR_BAD_REQUEST, error);
        }
    }

    /**
     * Keeps every member whose name differs ignoring case, in order, replaces the set's list with
     * them and writes the set, even when nothing was removed.
     */
    private void removeComponentFromSet(ComponentSetting componentSetting, ComponentSettingSet componentset) {
        List<ComponentSetting> componentSettinglist = new ArrayList<ComponentSetting>();
        for (ComponentSetting originSetting : componentset.settings) {
            if (!componentSetting.name.equalsIgnoreCase(originSetting.name)) {
                componentSettinglist.add(originSetting);
            }
        }
        componentset.settings = componentSettinglist;
        if (!configWriter.updateComponentSettingSet(componentset.name, componentset)) {
            String error = resourceManager.getMessage("WorkspaceResource.componentSet.update.fail", componentset.name);
            throw new HttpException(Status.CLIENT_ERROR_BAD_REQUEST, error);
        }
    }

    /**
     * A set is listed once for each member whose name matches ignoring case.
     */
    private List<ComponentSettingSet> findComponentSetsContaining(ComponentSetting componentSetting) {
        List<ComponentSettingSet> componentSets = new ArrayList<ComponentSettingSet>();
        for (ComponentSettingSet componentSet : this.componentSettingSets) {
            for (ComponentSetting setting : componentSet.settings) {
                if (setting.name.equalsIgnoreCase(componentSetting.name)) {
                    componentSets.add(componentSet);
                }
            }
        }
        return componentSets;
    }

    /**
     * A provider set is listed once for each member whose name matches the provider ignoring case;
     * update then shrinks or deletes each one.
     */
    private List<ProviderSettingSet> findProviderSetsContaining(ProviderSetting providerSetting) {
        List<ProviderSettingSet> providerSets = new ArrayList<ProviderSettingSet>();
        for (ProviderSettingSet providerSet : this.providerSettingSets) {
            for (ProviderSetting setting : providerSet.settings) {
                if (setting.name.equalsIgnoreCase(providerSetting.name)) {
                    providerSets.add(providerSet);
                }
            }
        }
        return providerSets;
    }

    /**
     * Matches the provider name within each component's comma list, ignoring case. Components with
     * an empty providers string are included as well.
     */
    private List<ComponentSetting> findComponentsForProvider(ProviderSetting providerSetting) {
        List<ComponentSetting> components = new ArrayList<ComponentSetting>();
        for (ComponentSetting componentSetting : this.componentSettings) {
            if (containsIgnoreCase(componentSetting.providers.split(","), providerSetting.name)
                    || componentSetting.providers.equals("")) {
                components.add(componentSetting);
            }
        }
        return components;
    }

    /**
     * Same as findComponentsForProvider but matches the set's name; used only for provider sets
     * that update has deleted.
     */
    private List<ComponentSetting> findComponentsForProviderSet(ProviderSettingSet providerSet) {
        List<ComponentSetting> componentSettinglist = new ArrayList<ComponentSetting>();
        for (ComponentSetting componentSetting : this.componentSettings) {
            if (containsIgnoreCase(componentSetting.providers.split(","), providerSet.name)
                    || componentSetting.providers.equals("")) {
                componentSettinglist.add(componentSetting);
            }
        }
        return componentSettinglist;
    }
}
