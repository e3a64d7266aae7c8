/*
 * Serves the management view of every workspace that the server configuration points at. GET lists
 * each workspace together with the service instances built on it. POST publishes services for one
 * workspace, and PUT deletes every configured service that uses a given workspace. The constructor
 * snapshots the provider, provider-set, component, component-set, interface and instance settings,
 * plus the workspace open status, into fields; the listing and deletion paths search those
 * snapshots by name. Publishing validates the request, creates or reuses one provider per kind,
 * builds component settings per requested type, registers them under a static lock, and turns the
 * collected endpoint keys into service URLs.
 */
package com.torrerio.services.rest.resources.impl;

import com.alibaba.fastjson.JSON;
import com.torrerio.data.Workspace;
import com.torrerio.server.common.ChineseSpelling;
import com.torrerio.server.common.ServerImplTool;
import com.torrerio.server.config.ComponentSetting;
import com.torrerio.server.config.ComponentSettingSet;
import com.torrerio.server.config.InstanceInfo;
import com.torrerio.server.config.InterfaceSetting;
import com.torrerio.server.config.InvalidConfigException;
import com.torrerio.server.config.ProviderSetting;
import com.torrerio.server.config.ProviderSettingSet;
import com.torrerio.services.components.DataConfig;
import com.torrerio.services.components.DefaultComponentConfig;
import com.torrerio.services.components.MapConfig;
import com.torrerio.services.components.RealspaceConfig;
import com.torrerio.services.components.TrafficTransferAnalystConfig;
import com.torrerio.services.components.TransportationAnalystConfig;
import com.torrerio.services.components.commontypes.DatasourceConnectionInfo;
import com.torrerio.services.components.commontypes.EngineType;
import com.torrerio.services.ogc.ServiceProvider;
import com.torrerio.services.providers.DSFDataProviderSetting;
import com.torrerio.services.providers.DataProviderDelayCommitSetting;
import com.torrerio.services.providers.HBaseDataProviderSetting;
import com.torrerio.services.providers.LicenseChecker;
import com.torrerio.services.providers.LicenseType;
import com.torrerio.services.providers.PostgisDataProviderSetting;
import com.torrerio.services.providers.TrafficTransferAnalystSetting;
import com.torrerio.services.providers.TransportationAnalystSetting;
import com.torrerio.services.providers.UGCAddressMatchProviderSetting;
import com.torrerio.services.providers.UGCDataProviderSetting;
import com.torrerio.services.providers.UGCMapProviderSetting;
import com.torrerio.services.providers.UGCNetworkAnalyst3DSetting;
import com.torrerio.services.providers.UGCRealspaceProviderSetting;
import com.torrerio.services.providers.UGCSpatialAnalystProviderSetting;
import com.torrerio.services.providers.WorkspaceConnectionInfo;
import com.torrerio.services.providers.WorkspaceContainer;
import com.torrerio.services.providers.WorkspaceOpenInfo;
import com.torrerio.services.rest.HttpException;
import com.torrerio.services.rest.JaxrsConfigForJersey;
import com.torrerio.services.rest.PostResult;
import com.torrerio.services.rest.RestConfig;
import com.torrerio.services.rest.commontypes.RequestEntityParamInfo;
import com.torrerio.services.rest.management.DataInfo;
import com.torrerio.services.rest.management.DataItemInfo;
import com.torrerio.services.rest.management.DeleteServiceParameter;
import com.torrerio.services.rest.management.PublishServiceParameter;
import com.torrerio.services.rest.management.PublishServiceResult;
import com.torrerio.services.rest.management.ServiceType;
import com.torrerio.services.rest.management.util.ManagementUtil;
import com.torrerio.services.security.Manager;
import com.torrerio.services.util.LogUtil;
import com.torrerio.services.util.OperationResourceManager;
import com.torrerio.services.util.ResourceManager;
import com.torrerio.services.util.Tool;
import com.torrerio.services.util.XMLTool;
import com.torrerio.services.util.log.OperationLogBasicInfo;
import com.torrerio.services.wcs.WCSConfig;
import com.torrerio.services.wfs.WFSConfig;
import com.torrerio.services.wms.WMSConfig;
import com.torrerio.services.wmts.TileMatrixSet;
import com.torrerio.services.wmts.WMTSConfig;
import com.torrerio.services.wps.WPSConfig;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.locks.ReentrantLock;

import org.apache.commons.lang3.StringUtils;
import org.restlet.Context;
import org.restlet.Request;
import org.restlet.Response;
import org.restlet.data.Method;
import org.restlet.data.Status;
import org.slf4j.cal10n.LocLogger;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

/**
 * 在REST管理接口中，WorkspacesResource指的是所有工作空间的集合。
 * 支持查询工作空间列表（GET），通过工作空间发布服务（POST），以及删除工作空间下的所有服务（PUT）。
 */
public class WorkspacesResource extends ManagerResourceBase {
    //hbaeProvider的具体实现类名
    private static final String hbaseDataProviderClass = "com.torrerio.services.providers.HBaseDataProvider";
    //postgis的具体实现类名
    private static final String postgisDataProviderClass = "com.torrerio.services.providers.PostgisDataProvider";
    //dsf的具体实现类名
    private static final String dsfDataProviderClass = "com.torrerio.services.providers.DSFDataProvider";
    //mapImpl的具体实现类
    private static final String mapImplClass = "com.torrerio.services.components.impl.MapImpl";
    //dataImpl的具体实现类
    private static final String dataImplClass = "com.torrerio.services.components.impl.DataImpl";
    //addressMatchImpl的具体实现类
    private static final String addressMatchImplClass = "com.torrerio.services.components.impl.AddressMatchImpl";
    //realspaceImpl的具体实现类
    private static final String realspaceImplClass = "com.torrerio.services.components.impl.RealspaceImpl";
    //transportationAnalystImpl的具体实现类
    private static final String transportationAnalystImplClass = "com.torrerio.services.components.impl.TransportationAnalystImpl";
    //spatialAnalystImpl的具体实现类
    private static final String spatialAnalystImplClass = "com.torrerio.services.components.impl.SpatialAnalystImpl";
    //trafficTransferAnalystImpl的具体实现类
    private static final String trafficTransferAnalystImplClass = "com.torrerio.services.components.impl.TrafficTransferAnalystImpl";
    //networkAnalyst3DImpl的具体实现类
    private static final String networkAnalyst3DImplClass = "com.torrerio.services.components.impl.NetworkAnalyst3DImpl";
    //传入的ServiceType字符串
    private static final String transportationAnalystType = "transportationAnalyst";

    //中文转英文的帮助类
    private static ChineseSpelling chineseSpellingUtil = ChineseSpelling.getInstance();
    //可重入锁
    private static ReentrantLock lock = new ReentrantLock();
    //ProviderSettings的集合
    private List<ProviderSetting> providerSettings = null;
    //ProviderSettingSets的集合
    private List<ProviderSettingSet> providerSettingSets = null;
    //ComponentSettings的集合
    private List<ComponentSetting> componentSettings = null;
    //ComponentSettingSets的集合
    private List<ComponentSettingSet> componentSettingSets = null;
    //InstanceInfos的集合
    private List<InstanceInfo> instanceInfos = null;
    //WorkspaceAddresses的集合
    private List<String> workspaceAddresses = new ArrayList<String>();
    //InterfaceSettings的集合
    private List<InterfaceSetting> interfaceSettings = null;
    //工作空间下的数据是否可编辑，默认为true
    private boolean dataEditable = true;
    //地图是否可编辑
    private boolean mapEditable = false;
    //地图DPI，默认为0，但在publish方法中如果值为0.0的话，则把默认值设为96
    private double mapDpi;
    //是否多实例
    private boolean multiInstance = false;
    //服务实例个数
    private int instanceCount;
    //工作空间的打开情况
    private Map<String, WorkspaceOpenInfo> workspaceStatusMap;
    //数据服务延迟提交设置
    private DataProviderDelayCommitSetting dataProviderDelayCommitSetting;

    //ProviderSetting的具体实现类，在WorkspacesResource中单例
    private ProviderSetting dataProviderSetting;
    /**
     * Each of these starts null and is filled the first time its kind is needed during one publish
     * call, so later service types of the same kind reuse one registered provider instead of
     * adding another; mapProviderSetting and dataProviderSetting are shared by
     * getOrCreateProviderSetting and getDefaultProviderSettings, and the WPS and REST spatial
     * analysis types share spatialAnalystProviderSetting.
     */
    private ProviderSetting mapProviderSetting;
    private ProviderSetting realspaceProviderSetting;
    private ProviderSetting spatialAnalystProviderSetting;
    private ProviderSetting transportationProviderSetting;
    private ProviderSetting trafficTransferProviderSetting;
    private ProviderSetting addressMatchProviderSetting;

    // 公共资源
    private ResourceManager resourceManager = ManagementResourceUtil.getResourceManager();
    //InstancesResourceUtil类的实例化,公用了Instance的部分功能
    private InstancesResourceUtil instancesResourceUtil = new InstancesResourceUtil();

    //Resource层的日志记录资源文件
    private static ResourceManager logResourceManager = ManagementResourceUtil.getResourceManager();
    //获取日志记录接口
    static LocLogger resourceLogger = LogUtil.getLocLogger(WorkspacesResource.class, logResourceManager);
    //Resource层的操作日志记录资源文件
    private static OperationResourceManager operationLogResourceManager = ManagementResourceUtil.getOperationResourceManager();
    //操作日志记录接口
    static LocLogger operationLogger = LogUtil.getLocLogger(WorkspacesResource.class, operationLogResourceManager);

    /**
     * Per-instance converter that turns the workspace name into the suffix used in provider names;
     * endpoint URLs built in registerComponentSetting use the static chineseSpellingUtil from
     * getInstance instead.
     */
    private ChineseSpelling chineseSpelling = new ChineseSpelling();

    /**
     * Request-derived context that update appends to the operation log entry written after a
     * successful deletion.
     */
    private OperationLogBasicInfo operationLogInfo;

    /**
     * 构造函数，初始化WorkspacesResource，并调用loadConfiguration()初始化各项配置文件信息
     *
     * @param context parent context
     * @param request client's request
     * @param response server's response
     */
    public WorkspacesResource(Context context, Request request, Response response) {
        super(context, request, response);
        // Taken from the request before loadConfiguration runs, so the log context exists for
        // every later handler on this instance.
        this.operationLogInfo = ManagementUtil.getOpLogBasicInfo(request);
        // Every handler reads the snapshot fields filled here; only providerSettings,
        // componentSettings and interfaceSettings are refreshed later, and only when publishing
        // registers something new.
        loadConfiguration();
    }


    /**
     * 加载工作空间状态以及Provider、Component、Interface、实例等配置项，并收集工作空间地址
     */
    private void loadConfiguration() {
        // 获取当前所有工作空间开启情况
        workspaceStatusMap = WorkspaceContainer.getWorkspaceStatus();
        // 支持get head post put请求
        setSupportedOperations(util.supportedOperations("GET", "HEAD", "POST", "PUT"));

        //ProviderSettings的集合
        providerSettings = util.getConfiguration().listProviderSettings();

        //ProviderSettingSets的集合
        providerSettingSets = util.getConfiguration().listProviderSettingSets();

        //ComponentSettings的集合
        componentSettings = util.getConfiguration().listComponentSettings();

        //ComponentSettingSets的集合
        componentSettingSets = util.getConfiguration().listComponentSettingSets();

        //interfaceSettings的集合
        interfaceSettings = util.getConfiguration().listInterfaceSettings();

        //InstanceInfos的集合
        instanceInfos = util.getConfiguration().getAllInstanceInfos();

        // Must come after providerSettings is assigned, because collecting walks that list;
        // workspaceAddresses is appended to rather than replaced.
        collectWorkspaceAddresses();
    }

    /***
     * 收集providerSettings中的所有workspace的信息,并加入元素不重复的workspaceAddresses的集合中
     */
    private void collectWorkspaceAddresses() {
        // Each address comes from getWorkspaceAddress, so it is trimmed and password-masked;
        // providers of unrecognized types give null and are skipped.
        for (ProviderSetting providerSetting : providerSettings) {
            String addr = getWorkspaceAddress(providerSetting);

            // The duplicate check uses List.contains and is therefore case-sensitive, so two
            // addresses that differ only in letter case both become separate entries.
            if ((addr != null) && !workspaceAddresses.contains(addr)) {
                workspaceAddresses.add(addr);
            }
        }
    }

    /***
     * 根据当前地址链接或文件路径构建DataInfo,最终构成所需信息都存储在dataInfos的DataInfo对象集合中
     */
    private List<DataInfo> buildDataInfos() {

        // One DataInfo is produced per distinct workspace address, in the order the addresses were
        // first met in providerSettings; an empty configuration yields an empty list.
        List<DataInfo> dataInfos = new ArrayList<DataInfo>(); //结果列表，全部数据返回

        //遍历workspaceAddresses，创建DataInfo
        for (String addr : workspaceAddresses) {
            //DataInfo中的信息加入到dataInfos的DataInfo中
            DataInfo di = new DataInfo();

            // The status lookup below uses the server part of this address: the "server" entry for
            // a connection string, or the application path for a file path; workspaces with no
            // entry in workspaceStatusMap simply get no message.
            di.address = normalizeAddress(addr);

            //通过当前地址获取服务器地址
            String serverAddr = getServerAddress(di.address);

            //当前服务器地址workspace的打开关闭信息
            WorkspaceOpenInfo openInfo = workspaceStatusMap.get(serverAddr);

            //获取workspace文件名称或数据库名称
            di.name = getWorkspaceName(di.address);

            //根据componentSettings中workspace的创建者ProviderSetting的name值来获取实例化InstanceInfos
            di.mapInstancesInfo = findInstancesOfComponent(di.address, mapImplClass);
            // Each lookup scans every instance, resolves its component by name, keeps only
            // components whose type equals the given implementation class ignoring case, and
            // checks whether any of that component's providers reaches this address.
            di.dataInstancesInfo = findInstancesOfComponent(di.address, dataImplClass);
            di.addressMatchInstancesInfo = findInstancesOfComponent(di.address, addressMatchImplClass);
            di.realspaceInstancesInfo = findInstancesOfComponent(di.address, realspaceImplClass);
            di.transportationAnalystInstancesInfo = findInstancesOfComponent(di.address, transportationAnalystImplClass);
            di.spatialAnalystInstancesInfo = findInstancesOfComponent(di.address, spatialAnalystImplClass);
            di.trafficTransferAnalystInstancesInfo = findInstancesOfComponent(di.address, trafficTransferAnalystImplClass);
            di.networkAnalyst3DInstancesInfo = findInstancesOfComponent(di.address, networkAnalyst3DImplClass);

            //组合服务的源信息
            di.aggregatedInstanceInfo = findAggregatedInstances(di.address);

            //当前工作空间打开信息
            if (openInfo != null && !"".equals(openInfo.message)) {
                // The message is copied whenever a status exists and its message is not the empty
                // string; a null message also passes the test, because "".equals(null) is false.
                di.message = openInfo.message;
            }
            // Every address gets an entry even when no instance uses it, so the listing also shows
            // workspaces whose providers have no running services.
            dataInfos.add(di);
        }

        // getResourceContent converts this list with DataItemInfo.fromDataInfoList; it is rebuilt
        // on every GET from the snapshots loaded at construction.
        return dataInfos;
    }

    /**
     * 统一处理地址：普通地址直接返回；如果是链接地址，需要隐藏password。
     *
     * @param addr
     * @return
     */
    private String normalizeAddress(String addr) {
        // A null address passes through as null, which lets getWorkspaceAddressOf return
        // normalized null for unrecognized provider types.
        if (addr == null) {
            return null;
        }

        // Only connection strings containing both ';' and "password" in any case are rewritten. For
        // example, "server=h;Password=p;" becomes "server=h;password=***;".
        if (StringUtils.contains(addr, ';') && StringUtils.containsIgnoreCase(addr, "password")) {
            // util.convertAddress splits the connection string into named entries; if it yields no
            // "password" entry, the search text becomes "password=null", which normally does not
            // occur, so the address stays as it was.
            Map<String, String> infoMap = util.convertAddress(addr);

            String password = infoMap.get("password");
            // The replacement ignores case, so the key in the result is always written in lower
            // case whatever case the input used.
            addr = StringUtils.replaceIgnoreCase(addr, "password=" + password, "password=" + "***");
        }

        return addr;
    }

    /**
     * Exact, case-sensitive name match that returns the first hit, or null when no component
     * setting has that name; the two finders below follow the same pattern for providers and
     * provider sets.
     */
    private ComponentSetting findComponentSetting(String componentName) {
        ComponentSetting componentSetting = null;
        for (ComponentSetting componentSetting1 : componentSettings) {
            if (componentName.equals(componentSetting1.name)) {
                componentSetting = componentSetting1;
                break;
            }
        }
        return componentSetting;
    }

    /**
     * Searches the providerSettings field, which registerProviderSetting refreshes, so providers
     * registered earlier in the same request can be found.
     */
    private ProviderSetting findProviderSetting(String providerName) {
        ProviderSetting providerSetting = null;
        for (ProviderSetting providerSetting1 : providerSettings) {
            if (providerName.equals(providerSetting1.name)) {
                providerSetting = providerSetting1;
                break;
            }
        }
        return providerSetting;
    }

    /**
     * Searches the construction-time snapshot of provider sets; sets edited during deletion are
     * changed in place, so their members reflect those edits.
     */
    private ProviderSettingSet findProviderSettingSet(String providerSettingSetName) {
        ProviderSettingSet providerSettingSet = null;
        for (ProviderSettingSet providerSettingSet1 : providerSettingSets) {
            if (providerSettingSetName.equals(providerSettingSet1.name)) {
                providerSettingSet = providerSettingSet1;
                break;
            }
        }
        return providerSettingSet;
    }

    /***
     * 根据逗号分隔的名称,搜索providerSettingSets中名称匹配的ProviderSettingSet
     * @param providerSettingSetNames 逗号分隔的名称
     * @return providerSettingSets的ProviderSettingSet列表
     */
    private List<ProviderSettingSet> findProviderSettingSets(String providerSettingSetNames) {
        List<ProviderSettingSet> providerSettingSetList = new ArrayList<ProviderSettingSet>();
        // StringUtils.split drops empty tokens, so "a,,b" gives ["a", "b"], and a null input gives
        // a null array; names are then matched against each set ignoring case.
        String[] providerSettingSetNameArray = StringUtils.split(providerSettingSetNames, ',');
        for (ProviderSettingSet providerSettingSet : providerSettingSets) {
            // The result follows the order of providerSettingSets, not the order of the names in
            // the input.
            if (containsIgnoreCase(providerSettingSetNameArray, providerSettingSet.name)) {
                providerSettingSetList.add(providerSettingSet);
            }
        }

        // A name matching no set simply contributes nothing, so an input naming only plain
        // providers returns an empty list; findComponentSettingSetsForAddress relies on that to
        // tell sets from providers.
        return providerSettingSetList;
    }


    /***
     * 根据逗号分隔的名称,搜索providerSettings中名称匹配的ProviderSetting
     * @param providerSettingNames 逗号分隔的名称
     * @return providerSettings的ProviderSetting列表
     */
    private List<ProviderSetting> findProviderSettings(String providerSettingNames) {
        List<ProviderSetting> providerSettingList = new ArrayList<ProviderSetting>();
        // Same split and case-insensitive matching as for sets, so a comma list mixing provider
        // and set names returns only the provider entries.
        String[] providerSettingNameArray = StringUtils.split(providerSettingNames, ',');
        for (ProviderSetting providerSetting : providerSettings) {
            if (containsIgnoreCase(providerSettingNameArray, providerSetting.name)) {
                providerSettingList.add(providerSetting);
            }
        }

        return providerSettingList;
    }

    /**
     * 根据传入的名字和addr,匹配provider
     *
     * @param creator provider或providerSet的名字
     * @param addr workspace的地址，可能为文件地址，也可能为数据库连接地址
     * @return
     */
    private boolean matchesProvider(String creator, String addr) {
        // Collects the provider names behind creator: all members when it names a provider set,
        // otherwise the provider itself.
        List<String> names = new ArrayList<String>();

        ProviderSettingSet pss = findProviderSettingSet(creator);
        ProviderSetting ps = findProviderSetting(creator);

        // The set lookup wins when a set and a single provider share the name; for example,
        // creator "S" naming a set with members p1 and p2 gives names [p1, p2], and either address
        // may match.
        if (pss != null) {
            for (int i = 0; i < pss.settings.size(); i++) {
                names.add(pss.settings.get(i).name);
            }
        } else if (ps != null) {
            names.add(ps.name);
        }

        // An unknown creator yields no names and so never matches.
        if (!(names.size() > 0)) {
            return false;
        }

        // All collected names are checked against the same address; one hit is enough.
        return matchesAnyProviderAddress(names, addr);
    }


    /**
     * 判断传入的name数组的address是否等于addr
     *
     * @param names
     * @param addr
     * @return
     */
    private boolean matchesAnyProviderAddress(List<String> names, String addr) {
        // Names with no provider setting are skipped; the loop returns true at the first provider
        // whose address list contains addr ignoring case.
        for (int i = 0; i < names.size(); i++) {
            ProviderSetting pSetting = findProviderSetting(names.get(i));
            if (pSetting != null) {
                // For aggregation providers the list holds the inner providers' addresses, so a
                // workspace reached only through an aggregation still counts as a match.
                String[] addrs = getProviderAddresses(pSetting);
                if (addrs != null && containsIgnoreCase(addrs, addr)) {
                    return true;
                }
            }
        }
        return false;
    }


    /**
     * 根据componentSettings中的componentName(指providerSetting的name和providerSettingSet的name)和componentType搜索作为DataInfo的实例化InstanceInfo的List
     *
     * @param addr          工作空间的地址
     * @param componentType 指componentSettings的type,对应componentType的public static final String
     * @return InstancesInfo的List
     */
    private List<InstanceInfo> findInstancesOfComponent(String addr, String componentType) {
        List<InstanceInfo> instancesInfoList = new ArrayList<InstanceInfo>();
        // Instances are reported in the order of instanceInfos; instances without a component name
        // cannot be tied to a provider and are skipped.
        for (int i = 0; i < instanceInfos.size(); i++) {
            if ((instanceInfos.get(i)).componentName != null) {
                ComponentSetting cSetting = findComponentSetting(instanceInfos.get(i).componentName);
                // Component type is compared ignoring case with one of the implementation class
                // names, so each DataInfo field collects one kind of component.
                if ((cSetting != null) && componentType.equalsIgnoreCase(cSetting.type)) {
                    // String.split keeps inner empty tokens, unlike the StringUtils.split used
                    // elsewhere; each provider name is tested separately, and the instance is
                    // added once for every matching name.
                    List<String> provider = Arrays.asList(cSetting.providers.split(","));
                    for (int j = 0; j < provider.size(); j++) {
                        if (matchesProvider(provider.get(j), addr)) {
                            instancesInfoList.add(instanceInfos.get(i));
                        }
                    }
                }
            }
        }

        return instancesInfoList;
    }

    /***
     * 根据componentSettingSets中所包含的componentSettings的ProviderSetting和ProviderSettingSet搜索componentSettingSet的List集合
     * @param addr workspace的地址，可能为文件地址，也可能为数据库连接地址
     * @return componentSettingSet的List集合
     */
    private List<ComponentSettingSet> findComponentSettingSetsForAddress(String addr) {
        // A component set belongs to addr when any of its member components uses a provider, or a
        // provider set, whose masked address equals addr ignoring case.
        List<ComponentSettingSet> cssList = new ArrayList<ComponentSettingSet>();
        for (ComponentSettingSet componentSettingSet : componentSettingSets) {
            for (ComponentSetting componentSetting : componentSettingSet.settings) {
                // The same comma list is searched twice, once as provider-set names and once as
                // provider names, because a component's providers entry may hold either kind.
                List<ProviderSettingSet> providerSettingSetList = findProviderSettingSets(componentSetting.providers);
                List<ProviderSetting> providerSettingList = findProviderSettings(componentSetting.providers);

                // Components whose providers entry names nothing known cannot reach any workspace
                // and are skipped.
                if ((providerSettingSetList.size() == 0) && (providerSettingList.size() == 0)) {

                    continue;
                }

                for (ProviderSetting providerSetting : providerSettingList) {
                    // The compared address is normalized, so addr must also be in masked form;
                    // buildDataInfos passes exactly that.
                    String addrOfWs = getWorkspaceAddress(providerSetting);
                    //componentSetting的providerSetting地址
                    if (addr.equalsIgnoreCase(addrOfWs) && !cssList.contains(componentSettingSet)) {
                        // The contains check keeps each component set at most once, even when
                        // several of its components point at the same workspace.
                        cssList.add(componentSettingSet);
                    }
                }
                //componentSetting的providerSettingSet地址
                for (ProviderSettingSet pss : providerSettingSetList) {
                    for (ProviderSetting ps : pss.settings) {
                        String ckAddr = getWorkspaceAddress(ps);
                        // Addresses of the providers inside a set are compared the same way,
                        // ignoring case.
                        if (addr.equalsIgnoreCase(ckAddr)) {
                            if (!cssList.contains(componentSettingSet)) {
                                cssList.add(componentSettingSet);
                            }
                        }
                    }
                }
            }
        }

        return cssList;
    }

    /**
     * 根据传入的组件集合名获取组合服务实例信息
     *
     * @param cssName
     * @return
     */
    private List<InstanceInfo> findInstancesBySet(String cssName) {
        // Keeps instances whose componentSetName equals cssName ignoring case; equalsIgnoreCase
        // returns false for a null argument, so instances outside any set never match.
        List<InstanceInfo> instancesInfos = new ArrayList<>();
        for (InstanceInfo instanceInfo : instanceInfos) {
            if (cssName.equalsIgnoreCase(instanceInfo.componentSetName)) {
                instancesInfos.add(instanceInfo);
            }

        }
        return instancesInfos;
    }


    /**
     * 判断strAry是否包含字符串str，不区分大小写
     *
     * @param strAry 字符串数组
     * @param str    查找字符串
     * @return strAry是否包含字符串str
     */
    private boolean containsIgnoreCase(String[] strAry, String str) {
        // Thin wrapper that swaps the argument order for Tool.isStrContainedInArrayIgnoreCase,
        // which takes the string first and the array second.
        return Tool.isStrContainedInArrayIgnoreCase(str, strAry);
    }

    /**
     * Combines the two lookups: for each component set tied to addr it appends every instance of
     * that set, giving the DataInfo its aggregated-service list.
     */
    private List<InstanceInfo> findAggregatedInstances(String addr) {
        List<InstanceInfo> instances = new ArrayList<>();
        List<ComponentSettingSet> cssList = findComponentSettingSetsForAddress(addr);
        for (ComponentSettingSet css : cssList) {
            instances.addAll(findInstancesBySet(css.name));
        }
        return instances;
    }

    /**
     * @param request 客户端提交请求
     */
    public void checkRequestEntityObjectValid(Object request) {
        // 根据请求参数的类型，分别对发布服务和删除服务的参数进行校验
        if (request instanceof PublishServiceParameter) {
            // 如果从请求中获取到的工作空间地址为空，则表明请求有误
            PublishServiceParameter requestParam = (PublishServiceParameter) request;

            // "".endsWith(s) is true only when s is empty, so this rejects null and
            // whitespace-only connection strings; "  " trims to "" and yields a 400.
            if (requestParam.workspaceConnectionInfo == null || "".endsWith(requestParam.workspaceConnectionInfo.trim())) {
                throw new HttpException(Status.CLIENT_ERROR_BAD_REQUEST, resourceManager.getMessage("InstancesResource.checkRequestEntityObjectValid.noWorkspaceConnectionInfo"));
            }
            //请求参数为非空
            if (requestParam.servicesTypes == null) {
                // A null array is a 400, but an empty array passes and the checks below then do
                // nothing.
                throw new HttpException(Status.CLIENT_ERROR_BAD_REQUEST, resourceManager.getMessage("InstancesResource.checkRequestEntityObjectValid.noServiceType"));
            }
            //判断工作空间对各服务类型是否有效
            for (int i = 0; i < requestParam.servicesTypes.length; i++) {
                // Each requested type is checked against the workspace; the first failure stops
                // the loop.
                try {
                    util.checkWorkspaceValid(requestParam.workspaceConnectionInfo, requestParam.servicesTypes[i]);
                } catch (IllegalArgumentException e) {
                    // The IllegalArgumentException from util.checkWorkspaceValid becomes a 400
                    // that carries the original message and cause.
                    throw new HttpException(Status.CLIENT_ERROR_BAD_REQUEST, e.getMessage(), e);
                }
            }

            for (ServiceType servicesType : requestParam.servicesTypes) {
                // Only the traffic transfer type needs extra parameters; other types pass this
                // loop untouched.
                boolean missingTransferSetting = false;
                if (servicesType.equals(ServiceType.RESTTRAFFICTRANSFERANALYST)) {
                    // All three transfer settings are required; any one being null makes this
                    // true.
                    missingTransferSetting = requestParam.transferLineSetting == null || requestParam.transferStopSetting == null || requestParam.transferRelationSetting == null;
                    if (missingTransferSetting) {
                        throw new HttpException(Status.CLIENT_ERROR_BAD_REQUEST, resourceManager.getMessage("InstancesResource.checkRequestEntityObjectValid.noTrafficTransferParameter"));
                    }
                }
            }
        } else if (request instanceof DeleteServiceParameter) {
            // 如果从请求中获取到的工作空间地址为空，则表明请求有误
            DeleteServiceParameter requestParam = (DeleteServiceParameter) request;

            // Deletion needs only a non-blank connection string, tested with the same empty-string
            // trick as publishing.
            if (requestParam.workspaceConnectionInfo == null || "".endsWith(requestParam.workspaceConnectionInfo.trim())) {
                throw new HttpException(Status.CLIENT_ERROR_BAD_REQUEST, resourceManager.getMessage("InstancesResource.checkRequestEntityObjectValid.noWorkspaceConnectionInfo"));
            }
        }
    }

    /**
     * 根据指定地址链接或文件路径获取服务器地址
     * 非链接情况下，获取服务器地址（路径）
     *
     * @param addr
     * @return
     */
    private String getServerAddress(String addr) {
        // A null address yields null, and a null key then finds no status in workspaceStatusMap.
        if (addr == null) {
            return null;
        }
        //是否为连接串
        if (addr.indexOf(';') != -1) {
            // A semicolon marks a connection string; its "server" entry is returned, so all
            // workspaces on one database server share a status entry.
            Map<String, String> connMap = util.convertAddress(addr);
            return connMap.get("server");
        } else {

            // A file path has its parameters stripped by util.getAddress and is then converted by
            // Tool.getApplicationPath into the form used as a status key.
            return Tool.getApplicationPath(util.getAddress(addr));
        }
    }

    /**
     * 根据指定工作空间地址获取文件名称或数据库名称，用于客户端展示
     *
     * @param addr 当前工作空间地址
     * @return 文件名称或数据库名称
     */
    private String getWorkspaceName(String addr) {
        String res = null;     // 工作空间文件名或数据库名
        int index = -1;     // 截取起始索引

        // 去除参数
        String add = util.getAddress(addr);
        // 判断是windows路径还是linux路径，并获取截取开始位置，索引最大的位置即是
        index = add.lastIndexOf('/');
        // Takes whichever separator occurs last, so mixed paths work; "/data/maps\World.smwu" has
        // its last '/' at 5 and its last '\' at 10, which gives "World.smwu".
        if (add.lastIndexOf('\\') > index) {
            index = add.lastIndexOf('\\');
        }

        // With no separator the index stays -1 and the whole string is returned; a trailing
        // separator gives an empty name.
        res = add.substring((index + 1));
        return res;
    }

    /**
     * 根据providerSetting读取当前providerSetting的服务地址
     *
     * @param providerSetting providerSetting的当中的一个
     * @return 隐藏密码后的服务地址
     */
    private String getWorkspaceAddress(ProviderSetting providerSetting) {
        // Masked form used for listing and matching; deletion also asks for the raw form through
        // getWorkspaceAddressOf.
        return getWorkspaceAddressOf(providerSetting, true);
    }

    /**
     * 根据providerSetting读取当前providerSetting的服务地址
     *
     * @param providerSetting providerSetting的当中的一个
     * @param doNormalize     是否做地址的normalize处理
     * @return 服务地址
     */
    private String getWorkspaceAddressOf(ProviderSetting providerSetting, boolean doNormalize) {
        String addr = null;

        if (providerSetting != null) {
            // The provider type is compared ignoring case with eight known class names; each
            // branch casts config to the matching settings class, so a config of another class
            // makes the cast throw ClassCastException.
            if ("com.torrerio.services.providers.UGCMapProvider".equalsIgnoreCase(providerSetting.type)) {
                addr = ((UGCMapProviderSetting) providerSetting.config).getWorkspacePath();
            } else if ("com.torrerio.services.providers.UGCDataProvider".equalsIgnoreCase(providerSetting.type)) {
                addr = ((UGCDataProviderSetting) providerSetting.config).getWorkspacePath();
            } else if ("com.torrerio.services.providers.UGCAddressMatchProvider".equalsIgnoreCase(providerSetting.type)) {
                addr = ((UGCAddressMatchProviderSetting) providerSetting.config).getWorkspacePath();
            } else if ("com.torrerio.services.providers.UGCRealspaceProvider".equalsIgnoreCase(providerSetting.type)) {
                addr = ((UGCRealspaceProviderSetting) providerSetting.config).getWorkspacePath();
            } else if ("com.torrerio.services.providers.UGCTransportationAnalystProvider".equalsIgnoreCase(providerSetting.type)) {
                addr = ((TransportationAnalystSetting) providerSetting.config).workspaceConnectString;
            } else if ("com.torrerio.services.providers.UGCSpatialAnalystProvider".equalsIgnoreCase(providerSetting.type)) {
                addr = ((UGCSpatialAnalystProviderSetting) providerSetting.config).workspacePath;
            } else if ("com.torrerio.services.providers.UGCTrafficTransferAnalystProvider".equalsIgnoreCase(providerSetting.type)) {
                addr = ((TrafficTransferAnalystSetting) providerSetting.config).workspaceConnectString;
            } else if ("com.torrerio.services.providers.UGCNetworkAnalyst3DProvider".equalsIgnoreCase(providerSetting.type)) {
                // Any other type, the aggregation providers included, leaves addr null.
                addr = ((UGCNetworkAnalyst3DSetting) providerSetting.config).workspaceConnectString;
            }
        }
        // 去除地址两端的空格
        if (addr != null) {
            // Trimming happens before masking so that stray spaces do not defeat the address
            // comparisons made later.
            addr = addr.trim();
        }
        // Callers pass false only when they must compare against the unmasked stored address.
        if (doNormalize) {
            // 隐藏地址中的password字段
            return normalizeAddress(addr);
        } else {
            return addr;
        }
    }

    /**
     * 根据聚合类型的provider获取内部单个关联的连接串
     *
     * @param providerSetting 待处理的聚合类型的provider
     * @return 其关联的单个provider连接串的数组
     */
    private String[] getProviderAddresses(ProviderSetting providerSetting) {
        String[] addresses = null;
        // 对于聚合服务，连接串为providerSetting.innerProviders，通过innerProviders查找对应的provider，然后拿到其连接串
        // 非聚合服务，连接串直接取其provider的address
        if ("com.torrerio.services.providers.AggregationDataProvider".equalsIgnoreCase(providerSetting.type)
                || "com.torrerio.services.providers.AggregationMapProvider".equalsIgnoreCase(providerSetting.type)) {
            // For aggregation providers the addresses come from the named inner providers; an
            // empty inner list leaves the result null, which matchesAnyProviderAddress treats as
            // no match.
            if (providerSetting.innerProviders.length > 0) {
                addresses = new String[providerSetting.innerProviders.length];
                for (int i = 0; i < addresses.length; i++) {
                    // An inner name with no provider setting produces a null entry, because
                    // getWorkspaceAddressOf returns null for a null setting.
                    addresses[i] = normalizeAddress(getWorkspaceAddress(findProviderSetting(providerSetting.innerProviders[i])));
                }
            }
        } else {
            // Other providers give a one-element array, whose only entry is null when the type is
            // not recognized.
            addresses = new String[1];
            addresses[0] = normalizeAddress(getWorkspaceAddress(providerSetting));
        }
        return addresses;
    }

    /**
     * 返回所有工作空间的数据项信息
     *
     * @return 所有工作空间的数据项信息
     */
    @Override
    public final Object getResourceContent() {
        // 返回GET请求中所需要获取的信息
        return DataItemInfo.fromDataInfoList(buildDataInfos());
    }

    /**
     * 是否为update方法, 允许PUT的REST接口必须返回true
     *
     * @return boolean update()
     */
    @Override
    public final boolean isUpdate() {
        // 允许PUT请求，返回true
        return true;
    }

    /**
     * 解析请求体：PUT解析为DeleteServiceParameter，POST解析为PublishServiceParameter，否则返回请求体文本。
     *
     * @return
     */
    @Override
    public final Object getRequestEntityObject() {
        //POST和PUT解析的实体不同
        try {
            // PUT bodies are parsed as DeleteServiceParameter and POST bodies as
            // PublishServiceParameter; any other method goes straight to the raw text.
            if (getRequest().getMethod().equals(Method.PUT)) {
                return util.getRequestEntityObject(this, DeleteServiceParameter.class);
            } else if (getRequest().getMethod().equals(Method.POST)) {
                return util.getRequestEntityObject(this, PublishServiceParameter.class);
            }
        } catch (Exception e) {
            // A parse failure is only logged; the raw text is returned instead, and update's cast
            // of that text then fails inside its try and becomes a 400.
            resourceLogger.warn(resourceManager.getMessage("WorkspacesResource.exception"), e);
        }

        return getRequest().getEntityAsText();
    }

    /**
     * A null method throws IllegalArgumentException; for PUT the body is described as not
     * indiscerptible, with a field mapping taken from String.class; every other method gets null.
     */
    @Override
    public final RequestEntityParamInfo getRequestEntityParamInfo(Method method) {
        //异常处理
        if (method == null) {
            throw new IllegalArgumentException();
        }
        if (method.equals(Method.PUT)) {
            RequestEntityParamInfo info = new RequestEntityParamInfo();
            info.indiscerptible = false;
            info.fieldMapping = getFieldMappingForClass(String.class);
            return info;
        }
        return null;
    }

    /**
     * 当前数据资源存在，返回true
     *
     * @return 当前数据资源存在
     */
    @Override
    public final boolean isResourceExist() {
        // The collection always exists, even when no workspace is configured, so GET on an empty
        // configuration returns an empty list rather than a not-found status.
        return true;
    }

    /**
     * ManagerResourceBase的抽象方法, 返回子页面ResourceStatus
     *
     * @param childUrl path of this child resource in it's parent
     * @return 始终为null
     */
    @Override
    public final Object getChildResourceStatus(String childUrl) {
        // Workspaces have no child resources here, so no child URL ever resolves to a status.
        return null;
    }

    /**
     * 合并服务地址
     *
     * @param addrs 待合并的服务列表
     * @return 合并后服务地址
     */
    private String joinAddresses(String[] addrs) {
        // A null array gives null; otherwise the array must hold at least one element, since the
        // first one is read without a check.
        if (addrs == null) {
            return null;
        }

        // Elements are joined with commas and no spaces; ["p1", "p3"] becomes "p1,p3".
        String res = addrs[0];
        StringBuffer strBuffer = new StringBuffer();
        strBuffer.append(res);

        for (int i = 1; i < addrs.length; i++) {
            strBuffer.append(",");
            strBuffer.append(addrs[i]);
        }
        return strBuffer.toString();
    }

    /**
     * 移除数组中对应的元素，即ProviderSetting的name
     *
     * @param array
     * @param element
     * @return 移除相应元素后的String数组
     */
    private String[] removeElement(String[] array, String element) {
        // Returns an array one shorter, without the given element, or the array itself when the
        // element is absent. A null array or element, or an array of length 1 or less, yields an
        // empty array.
        String[] temp = new String[0];

        if ((array == null) || (array.length <= 1) || (element == null)) {
            return temp;
        }

        // Containment ignores case, matching the equalsIgnoreCase test in the copy loop below.
        if (!containsIgnoreCase(array, element)) {
            return array;
        }

        temp = new String[(array.length - 1)];
        int index = 0;
        for (int i = 0; i < array.length; i++) {
            // ["map-a", "DATA-a", "x"] with element "data-a" gives ["map-a", "x"]: the copy skips
            // the element in any letter case.
            if (!array[i].equalsIgnoreCase(element)) {
                temp[index] = array[i];
                index++;
            }
        }
        return temp;
    }

    /**
     * 当request的method为PUT时update()方法执行
     * 删除workspace下所有的service
     *
     * @param request 包含工作空间连接信息的删除参数
     */
    @Override
    public final void update(Object request) {
        // 强制类型转换请求对象，获取传入工作空间地址，再调用removeWorkspaceServices()方法删除工作空间下的所有服务
        String addr = null;
        try {
            // A body that did not parse arrives as a String; the failed cast is caught below and
            // reported as a 400.
            DeleteServiceParameter deleteServiceParameterParam = (DeleteServiceParameter) request;

            addr = deleteServiceParameterParam.workspaceConnectionInfo;
            // A null connection string ends the request silently: nothing is removed and nothing
            // is logged.
            if (addr == null) {
                return;
            }

            // Any failure here, including removeWorkspaceServices finding nothing to remove,
            // becomes a 400 carrying the exception's message.
            removeWorkspaceServices(addr);
        } catch (Exception e) {
            throw new HttpException(Status.CLIENT_ERROR_BAD_REQUEST, e.getMessage(), e);
        }

        // add operationLog
        String name = addr.substring((addr.lastIndexOf('/') + 1), addr.length());
        // The logged name is the text after the last '/', for example "World.smwu" from
        // "/data/World.smwu"; a connection string without '/' is logged whole, and a blank name
        // skips the log entry.
        if (StringUtils.isNotBlank(name)) {
            operationLogger.info(operationLogResourceManager.getMessage("WorkspaceResource.update.delete.success", name) + operationLogInfo);
        }
    }

    /**
     * 清理该workspace对应的所有service
     *
     * @param addr workspace的地址，可能为文件地址，也可能为数据库连接地址
     */
    private void removeWorkspaceServices(String addr) {
        // Starts true and is cleared once any provider has been removed, so the exception at the
        // end is thrown only when no provider matched addr.
        boolean exceptionHappen = true;
        List<ProviderSetting> providerSettingsToRemove = new ArrayList<ProviderSetting>();
        List<ProviderSettingSet> providerSettingSetsToRemove = new ArrayList<ProviderSettingSet>();
        List<ComponentSetting> componentSettingsToRemove = new ArrayList<ComponentSetting>();
        List<ComponentSettingSet> componentSettingSetsToRemove = new ArrayList<ComponentSettingSet>();

        for (ProviderSetting ps : providerSettings) {
            // Both the masked and the raw stored address are tried, so the caller may pass an
            // address with its real password or with the masked form shown by GET.
            boolean match = isMatchWorkspace(addr, getWorkspaceAddress(ps)) || isMatchWorkspace(addr, getWorkspaceAddressOf(ps, false));

            // The tracking list skips a provider already handled in this call.
            if (providerSettingsToRemove.contains(ps) || !match) {
                continue;
            }

            // Dependents are collected before anything is deleted: components that name the
            // provider directly, plus components that name any provider set containing it.
            List<ComponentSetting> csList = findComponentsUsingProvider(ps);
            List<ProviderSettingSet> pssList = findProviderSetsContaining(ps);

            for (ProviderSettingSet pss : pssList) {
                csList.addAll(findComponentsUsingSet(pss));
            }

            for (ComponentSetting cs : csList) {
                // A component set holding only this component is deleted outright; otherwise just
                // the component is dropped from the set.
                List<ComponentSettingSet> cssList = findSetsContainingComponent(cs);

                for (ComponentSettingSet css : cssList) {
                    if (componentSettingSetsToRemove.contains(css)) {
                        continue;
                    }

                    if (css.settings.size() == 1) {
                        // Recording the set in componentSetSettingsToRemove stops a later
                        // component of the same pass from deleting it a second time.
                        removeComponentSettingSetFrom(componentSettingSetsToRemove, css);
                    } else {
                        // removeComponentFromSet replaces css.settings in memory, so a later pass
                        // over the same set sees the smaller member list and can delete the set
                        // when one member is left.
                        removeComponentFromSet(cs, css);
                    }
                }

                // A component already deleted for an earlier provider of this workspace is not
                // touched again.
                if (componentSettingsToRemove.contains(cs)) {
                    continue;
                }

                // A component with a single provider is deleted, unless that provider is a set
                // still holding other providers. A component with several providers only has this
                // provider's name removed from its list.
                List<ProviderSettingSet> soleSets = findProviderSettingSets(cs.providers);
                if (!cs.providers.contains(",") && !soleSets.isEmpty() && soleSets.get(0).settings.size() > 1) {
                    continue;
                }
                if (!cs.providers.contains(",")) {
                    // With a single provider name, the component is deleted from the configuration
                    // and recorded as removed.
                    removeComponentSettingFrom(componentSettingsToRemove, cs);
                } else {
                    // With several provider names, only this provider's name is dropped and the
                    // shortened list is written back.
                    removeProviderFromComponent(ps, cs);
                }
            }

            // Provider sets are handled after their components: a set whose only member is this
            // provider is deleted, otherwise the provider is taken out of the set.
            for (ProviderSettingSet pss : pssList) {
                if (providerSettingSetsToRemove.contains(pss)) {
                    continue;
                }

                if (pss.settings.size() == 1) {
                    removeSettingSetFrom(providerSettingSetsToRemove, pss);
                } else {
                    // removeProviderFromSet shrinks pss.settings in memory, so when the set's last
                    // remaining provider is processed later, the size-one test deletes the set.
                    removeProviderFromSet(ps, pss);
                }
            }
            // The provider itself is deleted only after every component and set that referred to
            // it has been updated or removed.
            util.getConfiguration().removeProviderSetting(ps.name);

            //维护认证服务内的配置数据
            Manager.getInstance().reloadSecurityInfoFromDAO();

            // The security configuration above is reloaded once per removed provider; the tracking
            // entry then guards against a repeated entry in providerSettings.
            providerSettingsToRemove.add(ps);
            exceptionHappen = false;
        }
        if (exceptionHappen) {
            // Reached only when no provider matched; update turns this into a 400.
            throw new IllegalArgumentException("failed to remove service");
        }
    }

    /**
     * 判断引用的工作空间是不是一样的
     *
     * @param address0 入参0
     * @param address1 入参1
     * @return 一样true不一样false
     */
    protected boolean isMatchWorkspace(String address0, String address1) {
        // Either address being null counts as no match, which covers providers of unrecognized
        // types.
        if (address0 == null || address1 == null) {
            return false;
        }

        WorkspaceConnectionInfo connInfo0 = null, connInfo1 = null;
        try {
            // Both strings are parsed as workspace connection strings; if either cannot be parsed,
            // the exception is logged at debug level and the raw strings are compared ignoring
            // case, so two file paths differing only in case match.
            connInfo0 = WorkspaceConnectionInfo.parse(address0);
            connInfo1 = WorkspaceConnectionInfo.parse(address1);
        } catch (IllegalArgumentException e) {
            // 可能参数不是WorkspaceConnectionInfo类型
            operationLogger.debug(e.getMessage(), e);
            return address0.equalsIgnoreCase(address1);
        }
        // When both parse, equality is decided by WorkspaceConnectionInfo.equals, not by the text.
        return connInfo0.equals(connInfo1);
    }

    private void removeSettingSetFrom(List<ProviderSettingSet> providerSettingSets, ProviderSettingSet pss) {
        // The set is removed from the stored configuration and recorded in the caller's tracking
        // list so later passes skip it.
        util.getConfiguration().removeProviderSettingSet(pss.name);
        providerSettingSets.add(pss);
    }

    /**
     * Finds the first member whose name equals the provider's ignoring case, skipping members with
     * null names; if none is found, nothing is written.
     */
    private void removeProviderFromSet(ProviderSetting ps, ProviderSettingSet pss) {
        ProviderSetting pSetting = null;

        for (ProviderSetting setting : pss.settings) {
            if ((setting.name != null) && setting.name.equalsIgnoreCase(ps.name)) {
                pSetting = setting;
                break;
            }
        }

        if (pSetting != null) {
            // The in-memory list is changed first, then the whole set is written back with
            // updateProviderSettingSet.
            pss.settings.remove(pSetting);
            util.getConfiguration().updateProviderSettingSet(pss.name, pss);
        }
    }

    private void removeComponentSettingFrom(List<ComponentSetting> containers, ComponentSetting cs) {
        // The component is removed from the stored configuration and recorded so later passes skip
        // it.
        util.getConfiguration().removeComponentSetting(cs.name);
        containers.add(cs);
    }

    private void removeProviderFromComponent(ProviderSetting ps, ComponentSetting cs) {
        // "p1,p2,p3" with provider p2 becomes "p1,p3", which is then saved with
        // updateComponentSetting.
        final String[] providers = cs.providers.split(",");
        cs.providers = joinAddresses(removeElement(providers, ps.name));

        util.getConfiguration().updateComponentSetting(cs.name, cs);
    }

    private void removeComponentSettingSetFrom(List<ComponentSettingSet> containers, ComponentSettingSet css) {
        // The component set is removed from the stored configuration and recorded in the tracking
        // list.
        util.getConfiguration().removeComponentSettingSet(css.name);
        containers.add(css);
    }

    private void removeComponentFromSet(ComponentSetting cs, ComponentSettingSet css) {
        // Builds a new member list without the component, compared by name ignoring case, then
        // replaces css.settings and writes the set back.
        List<ComponentSetting> csList = new ArrayList<ComponentSetting>();

        for (ComponentSetting ctemp : css.settings) {
            if (!cs.name.equalsIgnoreCase(ctemp.name)) {
                csList.add(ctemp);
            }
        }

        css.settings = csList;
        util.getConfiguration().updateComponentSettingSet(css.name, css);
    }

    /**
     * Scans the construction-time component sets and adds every set that has a member with the
     * component's name, ignoring case.
     */
    private List<ComponentSettingSet> findSetsContainingComponent(ComponentSetting cs) {
        List<ComponentSettingSet> cSList = new ArrayList<ComponentSettingSet>();
        //cSList is not null
        for (ComponentSettingSet cSSet : componentSettingSets) {
            for (ComponentSetting c : cSSet.settings) {
                if (c.name.equalsIgnoreCase(cs.name)) {
                    cSList.add(cSSet);
                }
            }
        }

        return cSList;
    }

    /**
     * Every provider set that has a member named like ps, ignoring case, is returned.
     */
    private List<ProviderSettingSet> findProviderSetsContaining(ProviderSetting ps) {
        List<ProviderSettingSet> pSList = new ArrayList<ProviderSettingSet>();

        for (ProviderSettingSet pSSet : providerSettingSets) {
            for (ProviderSetting p : pSSet.settings) {
                if (p.name.equalsIgnoreCase(ps.name)) {
                    pSList.add(pSSet);
                }
            }
        }
        return pSList;
    }

    /**
     * A component matches when its comma-separated providers entry holds the provider's name in
     * any case.
     */
    private List<ComponentSetting> findComponentsUsingProvider(ProviderSetting ps) {
        List<ComponentSetting> cSList = new ArrayList<ComponentSetting>();

        for (ComponentSetting cSetting : componentSettings) {
            if (containsIgnoreCase(cSetting.providers.split(","), ps.name)) {
                cSList.add(cSetting);
            }
        }
        return cSList;
    }

    /**
     * Same test for a set name, which finds components that reach a provider only through a
     * provider set.
     */
    private List<ComponentSetting> findComponentsUsingSet(ProviderSettingSet pss) {
        List<ComponentSetting> cSList = new ArrayList<ComponentSetting>();

        for (ComponentSetting cSetting : componentSettings) {
            if (containsIgnoreCase(cSetting.providers.split(","), pss.name)) {
                cSList.add(cSetting);
            }
        }
        return cSList;
    }

    /**
     * 发布服务，返回发布的服务地址和类型
     *
     * @param request 添加的子资源信息
     * @return PostResult 创建的资源对象
     */
    @Override
    public PostResult createChild(Object request) {
        // The result's childContent is filled by publishServices; the resource returns it because
        // creatingResourceReturn is true.
        PostResult result = new PostResult();
        PublishServiceParameter publishServiceParam = (PublishServiceParameter) request;
        try {
            // publish相关的服务，并根据publish的结果构建result
            publishServices(publishServiceParam, result);
        } catch (InvalidConfigException e) {
            // Configuration errors are rethrown as IllegalArgumentException, so they surface the
            // same way as validation failures.
            throw new IllegalArgumentException(e);
        } finally {
            // 释放工作空间引用
            util.removeWorkspaceReference(publishServiceParam.workspaceConnectionInfo, this);
        }
        // The finally block above runs whether publishing succeeds or fails, always calling
        // util.removeWorkspaceReference for the request's workspace with this resource as owner.
        return result;
    }

    /**
     * 创建新资源时，是否返回创建结果。
     *
     * @return 是否
     */
    @Override
    public boolean creatingResourceReturn() {
        // Returning true makes the POST response carry the PostResult built by createChild.
        return true;
    }

    private void validateParameter(PublishServiceParameter param) {

        if (param == null) {
            // A null body is refused before any settings are created.
            throw new IllegalArgumentException("Post entry cannot be null!");
        }

        // 假如当前参数中的workspace链接串获取工作空间失败，则参数无效
        if (this.util.getWorkspace(param.workspaceConnectionInfo, this) == null) {
            throw new IllegalArgumentException(resourceManager.getMessage("ValidationResource.checkRequestEntityObjectValid.workspaceConnection.notValid"));
        }

        // 参数検証
        for (ServiceType type : param.servicesTypes) {
            // Only transportation analysis needs an extra setting object;
            // getOrCreateProviderSetting later uses it directly as the provider config.
            if (ResourceUtil.isSuchType(type, transportationAnalystType)) {
                if (param.transportationAnalystSetting == null) {
                    throw new IllegalArgumentException("TransportationAnalystSetting cannot be null when publish TransportationAnalyst service !");
                }
            }
        }
    }

    /**
     * 发布服务时调用的方法。其中，publishResult包含了发布的服务地址信息。
     *
     * @param publishServiceParameterParam 发布信息
     * @param publishResult                发布结果
     */
    private void publishServices(PublishServiceParameter publishServiceParameterParam, PostResult publishResult) throws InvalidConfigException {

        // validate数据
        validateParameter(publishServiceParameterParam);

        // 用来存储发布后各个服务端相应得地址和类型，用于构建返回值publishResult
        Map<String, ServiceType> serviceEndPoints = new HashMap<String, ServiceType>();

        // 获取发布服务信息成员
        ServiceType[] serviceTypesParam = publishServiceParameterParam.servicesTypes;
        // These request values are copied into fields because getOrCreateProviderSetting,
        // getDefaultProviderSettings and the component builders read them from there.
        dataEditable = publishServiceParameterParam.isDataEditable;
        mapEditable = publishServiceParameterParam.mapEditable;
        // A DPI of 0.0 means "not given" and becomes 96.0; any other value, such as 120.0, is
        // kept.
        mapDpi = (publishServiceParameterParam.mapDpi == 0.0) ? 96.0 : publishServiceParameterParam.mapDpi;
        multiInstance = publishServiceParameterParam.isMultiInstance;
        dataProviderDelayCommitSetting = publishServiceParameterParam.dataProviderDelayCommitSetting;
        instanceCount = publishServiceParameterParam.instanceCount;

        // 公用的ComponentSetting
        ComponentSetting commMapComponentSetting = null;
        // Each shared component variable is passed back into the builder on later iterations, so
        // several service types of one kind end up on one component setting.
        ComponentSetting commDataComponentSetting = null;
        //Desktop信息中外联数据源对应的ComponentSetting
        List<ComponentSetting> dataComponentSettings = new ArrayList<ComponentSetting>();
        //其余公用的ComponentSetting，后续使用依次判别是否为空
        ComponentSetting commRealspaceComponentSetting = null;
        ComponentSetting commSpatialComponentSetting = null;
        ComponentSetting commTransportationComponentSetting = null;
        ComponentSetting commTrafficTransferComponentSetting = null;
        ComponentSetting commNetworkAnalyst3DComponentSetting = null;
        ComponentSetting commAddressMatchComponentSetting = null;


        //遍历发布类别，生成相应得ProviderSetting和ComponentSetting
        for (int i = 0; i < serviceTypesParam.length; i++) {

            // 获取待发布服务类别的InterfaceSetting
            List<InterfaceSetting> tempInterfaceSettings = getInterfaceSettingsForType(serviceTypesParam[i]);

            // 获取待发布服务类别的ProviderSetting
            List<ProviderSetting> tempProviderSettings = getProviderSettingsForType(serviceTypesParam[i], publishServiceParameterParam);

            // Branches are tested in order and the first match wins; the WFS and WCS types are
            // matched by explicit enum comparison.
            if (ResourceUtil.isSuchType(serviceTypesParam[i], "map")) {
                //判断是否存在可用的ComponentSetting，如不存在则创建可用的ComponentSetting，否则更新ComponentSetting
                commMapComponentSetting = configureComponentSetting(commMapComponentSetting, serviceTypesParam[i], tempInterfaceSettings, tempProviderSettings.get(0), serviceEndPoints);
            } else if (ResourceUtil.isSuchType(serviceTypesParam[i], "data")) {
                // 对于Desktop信息中的每个外联数据源，分别生成componentsetting
                List<ProviderSetting> providerSettings = null;
                // Counts the workspace's own datasources, to decide below whether a common data
                // service is still needed.
                int dataStoreCount = 0;

                // The workspace is opened again to read its desktop information, passing this
                // resource as owner as in validateParameter.
                Workspace workspace = util.getWorkspace(publishServiceParameterParam.workspaceConnectionInfo, this);
                String desktopInfo = workspace.getDesktopInfo();

                // Each external data store listed in the desktop information gets its own provider
                // and its own new component, built from null so none is shared.
                if (StringUtils.isNotBlank(desktopInfo)) {
                    //根据Desktop中的DataStores生成ProviderSetting，并为其各自创建ComponentSetting
                    providerSettings = parseDesktopInfo(desktopInfo);
                    for (int m = 0; m < providerSettings.size(); m++) {
                        dataComponentSettings.add(configureComponentSetting(null, serviceTypesParam[i], tempInterfaceSettings,
                                providerSettings.get(m), serviceEndPoints));
                    }
                }
                // 没有外联数据源或工作空间中存在数据源时，配置公用的数据服务
                dataStoreCount = workspace.getDatasources().getCount();
                // The common data component is added when no external stores were found, or when
                // the workspace also holds datasources; with two external stores and zero
                // datasources only the two per-store components are made.
                if ((providerSettings == null) || providerSettings.isEmpty() || dataStoreCount > 0) {
                    commDataComponentSetting = configureComponentSetting(commDataComponentSetting, serviceTypesParam[i], tempInterfaceSettings, tempProviderSettings.get(0), serviceEndPoints);
                }
            } else if (ResourceUtil.isSuchType(serviceTypesParam[i], "addressMatch")) {
                commAddressMatchComponentSetting = configureComponentSetting(commAddressMatchComponentSetting, serviceTypesParam[i], tempInterfaceSettings, tempProviderSettings.get(0), serviceEndPoints);
            } else if (ResourceUtil.isSuchType(serviceTypesParam[i], "realspace")) {
                commRealspaceComponentSetting = configureComponentSetting(commRealspaceComponentSetting, serviceTypesParam[i], tempInterfaceSettings, tempProviderSettings.get(0), serviceEndPoints);
            } else if (ResourceUtil.isSuchType(serviceTypesParam[i], "spatialAnalysis")) {
                commSpatialComponentSetting = configureComponentSetting(commSpatialComponentSetting, serviceTypesParam[i], tempInterfaceSettings, tempProviderSettings.get(0), serviceEndPoints);
            } else if (ResourceUtil.isSuchType(serviceTypesParam[i], transportationAnalystType)) {
                commTransportationComponentSetting = configureComponentSetting(commTransportationComponentSetting, serviceTypesParam[i], tempInterfaceSettings, tempProviderSettings.get(0), serviceEndPoints);
            } else if (ResourceUtil.isSuchType(serviceTypesParam[i], "trafficTransferAnalyst")) {
                commTrafficTransferComponentSetting = configureComponentSetting(commTrafficTransferComponentSetting, serviceTypesParam[i], tempInterfaceSettings, tempProviderSettings.get(0), serviceEndPoints);
            } else if (serviceTypesParam[i].equals(ServiceType.WCS111) ||
                    serviceTypesParam[i].equals(ServiceType.WCS112) ||
                    serviceTypesParam[i].equals(ServiceType.WFS100) ||
                    serviceTypesParam[i].equals(ServiceType.WFS200)) {
                //wfs、wcs相关支持
                List<ComponentSetting> tempComponentSettings = ensureComponentSettings(commMapComponentSetting, commDataComponentSetting, serviceTypesParam[i], tempInterfaceSettings, tempProviderSettings, serviceEndPoints);

                // ensureComponentSettings returns the map component at index 0 and the data
                // component at index 1, either of which may be null.
                commMapComponentSetting = tempComponentSettings.get(0);
                commDataComponentSetting = tempComponentSettings.get(1);
            } else if (ResourceUtil.isSuchType(serviceTypesParam[i], "networkAnalyst3D")) {
                commNetworkAnalyst3DComponentSetting = configureComponentSetting(commNetworkAnalyst3DComponentSetting, serviceTypesParam[i], tempInterfaceSettings, tempProviderSettings.get(0), serviceEndPoints);
            }
        }

        // 将存在的ComponentSetting注册在配置文件中，每个componentsetting只注册一次
        if (commMapComponentSetting != null) {
            // Components are registered only after the loop, so each is registered once with all
            // its interfaces; registration rewrites their endpoint keys into URLs.
            registerComponentSetting(commMapComponentSetting, serviceEndPoints);
        }

        if (commDataComponentSetting != null) {
            registerComponentSetting(commDataComponentSetting, serviceEndPoints);
        }

        /*需要对dataComponentSettings里的component进行合法性检查,若非法则不注册*/
        if (dataComponentSettings.size() > 0) {
            // External-store components are registered only when non-null and accepted by
            // ServerImplTool.isComponentLegal; rejected ones add no URL, and their collected keys
            // stay in the raw "component/interface" form.
            for (ComponentSetting dcs : dataComponentSettings) {
                if (dcs != null && ServerImplTool.isComponentLegal(dcs)) {
                    registerComponentSetting(dcs, serviceEndPoints);
                }
            }
        }

        if (commRealspaceComponentSetting != null) {
            registerComponentSetting(commRealspaceComponentSetting, serviceEndPoints);
        }

        if (commTransportationComponentSetting != null) {
            registerComponentSetting(commTransportationComponentSetting, serviceEndPoints);
        }

        if (commSpatialComponentSetting != null) {
            registerComponentSetting(commSpatialComponentSetting, serviceEndPoints);
        }

        if (commTrafficTransferComponentSetting != null) {
            registerComponentSetting(commTrafficTransferComponentSetting, serviceEndPoints);
        }

        if (commNetworkAnalyst3DComponentSetting != null) {
            registerComponentSetting(commNetworkAnalyst3DComponentSetting, serviceEndPoints);
        }

        if (commAddressMatchComponentSetting != null) {
            registerComponentSetting(commAddressMatchComponentSetting, serviceEndPoints);
        }

        // PostResult的data成员的构建
        List<PublishServiceResult> publishServiceResults = new ArrayList<PublishServiceResult>();
        // Each endpoint becomes one result entry; the map is a HashMap, so the order of entries in
        // the response is not fixed.
        for (HashMap.Entry<String, ServiceType> hashEntry : serviceEndPoints.entrySet()) {
            PublishServiceResult publishServiceResultTemp = new PublishServiceResult();
            publishServiceResultTemp.serviceAddress = hashEntry.getKey();
            publishServiceResultTemp.serviceType = hashEntry.getValue();

            publishServiceResults.add(publishServiceResultTemp);
        }

        //构建返回值
        publishResult.childContent = publishServiceResults;
    }

    private void collectInterfaceKeys(ComponentSetting commRealspaceComponentSetting, Map<String, ServiceType> serviceEndPoints, ServiceType serviceType) {
        // A null component, as left by an unmatched type, or one without interface names adds no
        // endpoints.
        if (commRealspaceComponentSetting == null || commRealspaceComponentSetting.interfaceNames == null) {
            return;
        }
        String[] interfaceSettings = commRealspaceComponentSetting.interfaceNames.split(",");
        for (String interfaceSetting : interfaceSettings) {
            // A component "map-World" with interfaces "rest,wms111" yields the keys
            // "map-World/rest" and "map-World/wms111".
            String interfaceUrl = commRealspaceComponentSetting.name + "/" + interfaceSetting;
            // An existing key keeps its first service type; later types sharing the same component
            // and interface do not overwrite it.
            if (!serviceEndPoints.containsKey(interfaceUrl)) {
                serviceEndPoints.put(interfaceUrl, serviceType);
            }
        }
    }

    /**
     * 根据服务类型和publishServiceParameter返回对应的ProviderSetting
     *
     * @param serviceType
     * @return 匹配的ProviderSetting列表
     */
    private List<ProviderSetting> getProviderSettingsForType(ServiceType serviceType, PublishServiceParameter publishServiceParameterParam) throws InvalidConfigException {
        List<ProviderSetting> tempProviderSettingsList = new ArrayList<ProviderSetting>();
        // The license decides how WFS and WCS are served: by the data provider under an enterprise
        // license, otherwise by both the map and data providers.
        boolean enterpriseLicense = LicenseChecker.isAllowed(LicenseType.ENTERPRISE);
        switch (serviceType) {
            case WFS100:
            case WFS200:
            case WCS111:
            case WCS112:
                if (enterpriseLicense) {
                    // Under an enterprise license these types map to the data provider in
                    // getOrCreateProviderSetting.
                    tempProviderSettingsList.add(getOrCreateProviderSetting(serviceType, publishServiceParameterParam));
                    break;
                }
                //非企业版许可时发布map和data各一个provider
                tempProviderSettingsList = getDefaultProviderSettings(publishServiceParameterParam);
                break;
            default:
                // All other types get a one-element list, whose element is null for types
                // getOrCreateProviderSetting does not handle.
                tempProviderSettingsList.add(getOrCreateProviderSetting(serviceType, publishServiceParameterParam));
                break;
        }
        return tempProviderSettingsList;
    }

    /**
     * 默认发布map和data各一个provider
     *
     * @param publishServiceParameterParam
     * @return
     * @throws InvalidConfigException
     */
    private List<ProviderSetting> getDefaultProviderSettings(PublishServiceParameter publishServiceParameterParam) throws InvalidConfigException {
        List<ProviderSetting> tempProviderSettingsList = new ArrayList<>();
        UGCMapProviderSetting ugcMapProviderSetting = null;
        String mapName = "";
        // The workspace name is spelled by the converter and then passed through
        // ResourceUtil.filterInvalidChar, giving the suffix for both provider names.
        String suffix = chineseSpelling.getSpelling(util.getWorkspaceName(publishServiceParameterParam.workspaceConnectionInfo));
        suffix = ResourceUtil.filterInvalidChar(suffix);
        // Providers already created during this call are reused; only missing ones are built and
        // registered.
        if (mapProviderSetting == null) {
            mapName = "map-" + suffix;
            this.mapProviderSetting = new ProviderSetting();
            ugcMapProviderSetting = new UGCMapProviderSetting();
            ugcMapProviderSetting.setWorkspacePath(publishServiceParameterParam.workspaceConnectionInfo);
            ugcMapProviderSetting.setMultiInstance(multiInstance);
            ugcMapProviderSetting.setMapEditable(mapEditable);
            ugcMapProviderSetting.setDpi(mapDpi);
            if (publishServiceParameterParam.disableMultiThread) {
                ugcMapProviderSetting.setMultiThread(false);
            }
            // Named "map-" plus the suffix; registerProviderSetting may still change the name to
            // keep it unique.
            fillProviderSetting(mapProviderSetting, mapName, "com.torrerio.services.providers.UGCMapProvider", ugcMapProviderSetting);
            registerProviderSetting(mapProviderSetting);
        }
        if (dataProviderSetting == null) {
            String dataName = "data-" + suffix;
            this.dataProviderSetting = new ProviderSetting();
            UGCDataProviderSetting ugcDataProviderSetting = new UGCDataProviderSetting();
            ugcDataProviderSetting.setWorkspacePath(publishServiceParameterParam.workspaceConnectionInfo);
            ugcDataProviderSetting.setMultiInstance(multiInstance);
            ugcDataProviderSetting.setDataProviderDelayCommitSetting(dataProviderDelayCommitSetting);
            ugcDataProviderSetting.setDatasourceInfos(publishServiceParameterParam.datasourceInfos);
            // Named "data-" plus the suffix, with the request's delay-commit setting and
            // datasource infos.
            fillProviderSetting(dataProviderSetting, dataName, "com.torrerio.services.providers.UGCDataProvider", ugcDataProviderSetting);
            registerProviderSetting(dataProviderSetting);
        }
        // Order matters: the map provider must be first, because the WFS and WCS path reads
        // element 0.
        tempProviderSettingsList.add(mapProviderSetting);
        tempProviderSettingsList.add(dataProviderSetting);
        return tempProviderSettingsList;
    }

    private void registerProviderSetting(ProviderSetting providerSetting) throws InvalidConfigException {
        try {
            // The lock is static, so registrations from all instances of this resource run one at
            // a time.
            lock.lock();
            // The list is re-read under the lock so that the unique name is chosen against
            // providers added by other requests.
            providerSettings = util.getConfiguration().listProviderSettings();
            // 获取唯一名称
            instancesResourceUtil.getAvaliabledProviderName(providerSetting, providerSettings, 2);
            util.getConfiguration().addProviderSetting(providerSetting);
            // Re-reading after the add lets later lookups in this request find the new provider.
            providerSettings = util.getConfiguration().listProviderSettings();
        } finally {
            lock.unlock();
        }
    }

    /***
     * 根据服务类型和interfaceSettings返回对应的InterfaceSetting
     * @param serviceType
     * @return 匹配的InterfaceSetting列表
     */
    private List<InterfaceSetting> getInterfaceSettingsForType(ServiceType serviceType) {
        // This object is filled and stored only when a branch finds no matching interface and has
        // to create one.
        InterfaceSetting interfaceSetting = new InterfaceSetting();

        List<InterfaceSetting> interfaceSettingsList = new ArrayList<InterfaceSetting>();
        switch (serviceType) {
            case AGSRESTMAP:
            case AGSRESTDATA:
            case AGSRESTNETWORKANALYST:
                // The AGS, Baidu and Google types only reuse existing interfaces and never create
                // one, so their list may be empty.
                interfaceSettingsList = filterInterfaceSettings("com.torrerio.services.rest.AGSRestServlet", serviceType, null);
                break;
            case BAIDUREST:
                interfaceSettingsList = filterInterfaceSettings("com.torrerio.services.rest.BaiduRestServlet", serviceType, null);
                break;
            case GOOGLEREST:
                //根据serviceType type筛选合适的interfaceSettings
                interfaceSettingsList = filterInterfaceSettings("com.torrerio.services.rest.GoogleRestServlet", serviceType, null);
                break;
            case WFS100:
                //根据serviceType type筛选合适的interfaceSettings
                interfaceSettingsList = filterInterfaceSettings("com.torrerio.services.wfs.WFSServlet", serviceType, "1.0.0");

                //判断服务器的此配置文件中有无相应的interfaceSettings以及其元素可用，没有创建可用的interfaceSettings,进行配置,并加入interfaceSetting的列表和list
                if (interfaceSettingsList.isEmpty()) {
                    WFSConfig config = new WFSConfig();
                    config.version = "1.0.0";

                    // 添加Interface
                    fillInterfaceSetting(interfaceSetting, "wfs100", "com.torrerio.services.wfs.WFSServlet", config);
                    util.getConfiguration().addInterfaceSetting(interfaceSetting);
                    // interfaceSettings is re-read so that later filtering in this request sees
                    // the interface just added.
                    interfaceSettings = util.getConfiguration().listInterfaceSettings();
                    interfaceSettingsList.add(interfaceSetting);
                }
                break;
            case WFS200:
                interfaceSettingsList = filterInterfaceSettings("com.torrerio.services.wfs.WFSServlet", serviceType, "2.0.0");

                //判断服务器的此配置文件中有无相应的interfaceSettings以及其元素可用，没有创建可用的interfaceSettings进行配置,并加入interfaceSetting的列表和list
                if (interfaceSettingsList.isEmpty()) {
                    WFSConfig config = new WFSConfig();
                    config.version = "2.0.0";
                    // 添加Interface
                    fillInterfaceSetting(interfaceSetting, "wfs200", "com.torrerio.services.wfs.WFSServlet", config);
                    util.getConfiguration().addInterfaceSetting(interfaceSetting);
                    interfaceSettings = util.getConfiguration().listInterfaceSettings();
                    interfaceSettingsList.add(interfaceSetting);
                }
                break;
            case WCS111:
                interfaceSettingsList = filterInterfaceSettings("com.torrerio.services.wcs.WCSServlet", serviceType, "1.1.1");
                if (interfaceSettingsList.isEmpty()) {
                    // The WCS config comes from InstancesResourceUtil for the requested version.
                    WCSConfig config = instancesResourceUtil.getWCSConfig("1.1.1");
                    // 添加interface
                    fillInterfaceSetting(interfaceSetting, "wcs111", "com.torrerio.services.wcs.WCSServlet", config);
                    util.getConfiguration().addInterfaceSetting(interfaceSetting);
                    interfaceSettings = util.getConfiguration().listInterfaceSettings();
                    interfaceSettingsList.add(interfaceSetting);
                }
                break;
            case WCS112:
                interfaceSettingsList = filterInterfaceSettings("com.torrerio.services.wcs.WCSServlet", serviceType, "1.1.2");
                if (interfaceSettingsList.isEmpty()) {
                    WCSConfig config = instancesResourceUtil.getWCSConfig("1.1.2");
                    // 添加interface
                    fillInterfaceSetting(interfaceSetting, "wcs112", "com.torrerio.services.wcs.WCSServlet", config);
                    util.getConfiguration().addInterfaceSetting(interfaceSetting);
                    interfaceSettings = util.getConfiguration().listInterfaceSettings();
                    interfaceSettingsList.add(interfaceSetting);
                }
                break;
            case RESTDATA:
            case RESTREALSPACE:
            case RESTMAP:
            case RESTTRANSPORTATIONANALYST:
            case REST_NETWORKANALYST3D:
                interfaceSettingsList = filterInterfaceSettings("com.torrerio.services.rest.RestServlet", serviceType, null);
                // All the REST types listed here share one interface named "rest", created when no
                // RestServlet interface exists.
                if (interfaceSettingsList.isEmpty()) {
                    RestConfig config = new RestConfig();
                    interfaceSetting.config = config;
                    fillInterfaceSetting(interfaceSetting, "rest", "com.torrerio.services.rest.RestServlet", config);
                    util.getConfiguration().addInterfaceSetting(interfaceSetting);
                    interfaceSettings = util.getConfiguration().listInterfaceSettings();
                    interfaceSettingsList.add(interfaceSetting);
                }
                break;
            case WMS111:
                interfaceSettingsList = filterInterfaceSettings("com.torrerio.services.wms.WMSServlet", serviceType, "1.1.1");
                if (interfaceSettingsList.isEmpty()) {
                    WMSConfig config = new WMSConfig();
                    config.version = "1.1.1";
                    fillInterfaceSetting(interfaceSetting, "wms111", "com.torrerio.services.wms.WMSServlet", config);
                    util.getConfiguration().addInterfaceSetting(interfaceSetting);
                    interfaceSettings = util.getConfiguration().listInterfaceSettings();
                    interfaceSettingsList.add(interfaceSetting);
                }
                break;
            case WMS130:
                interfaceSettingsList = filterInterfaceSettings("com.torrerio.services.wms.WMSServlet", serviceType, "1.3.0");
                if (interfaceSettingsList.isEmpty()) {
                    WMSConfig config = new WMSConfig();
                    config.version = "1.3.0";
                    fillInterfaceSetting(interfaceSetting, "wms130", "com.torrerio.services.wms.WMSServlet", config);
                    util.getConfiguration().addInterfaceSetting(interfaceSetting);
                    interfaceSettings = util.getConfiguration().listInterfaceSettings();
                    interfaceSettingsList.add(interfaceSetting);
                }
                break;
            case WMTS100:
                interfaceSettingsList = filterInterfaceSettings("com.torrerio.services.wmts.WMTSServlet", serviceType, null);
                if (interfaceSettingsList.isEmpty()) {
                    WMTSConfig config = instancesResourceUtil.getWMTSConfig();
                    fillInterfaceSetting(interfaceSetting, "wmts100", "com.torrerio.services.wmts.WMTSServlet", config);
                    util.getConfiguration().addInterfaceSetting(interfaceSetting);
                    interfaceSettings = util.getConfiguration().listInterfaceSettings();
                    interfaceSettingsList.add(interfaceSetting);
                }
                break;
            case RESTTRAFFICTRANSFERANALYST:
            case RESTSPATIALANALYST:
            case RESTADDRESSMATCH:
            case RESTVECTORTILE:
                interfaceSettingsList = filterInterfaceSettings("com.torrerio.services.rest.JaxrsServletForJersey", serviceType, null);
                if (interfaceSettingsList.isEmpty()) {
                    JaxrsConfigForJersey config = new JaxrsConfigForJersey();
                    // The JAX-RS interface created for these types sets accessControlAllowOrigin
                    // to "*".
                    config.accessControlAllowOrigin = "*";
                    fillInterfaceSetting(interfaceSetting, "restjsr", "com.torrerio.services.rest.JaxrsServletForJersey", config);
                    util.getConfiguration().addInterfaceSetting(interfaceSetting);
                    interfaceSettings = util.getConfiguration().listInterfaceSettings();
                    interfaceSettingsList.add(interfaceSetting);
                }
                break;
            case WMTSCHINA:
                interfaceSettingsList = filterInterfaceSettings("com.torrerio.services.wmts.WMTSServlet", serviceType, null);

                //判断服务器的此配置文件中有无相应的interfaceSettings以及其元素可用，没有创建可用的interfaceSettings,进行配置,并加入interfaceSetting的列表和list
                if (interfaceSettingsList.isEmpty()) {
                    WMTSConfig config = new WMTSConfig();
                    // The "wmts-china" interface is built with one tile matrix set and a service
                    // provider entry; filterInterfaceSettings keeps it apart from plain WMTS by
                    // that name.
                    TileMatrixSet tSet = new TileMatrixSet(null, "ChinaPublicServices", null, "", 96.0, 256, 256, null);

                    config.tileMatrixSets = new TileMatrixSet[1];
                    config.tileMatrixSets[0] = tSet;
                    ServiceProvider provider = new ServiceProvider();
                    provider.providerName = "SuperMap";
                    config.provider = provider;
                    // 添加Interface
                    fillInterfaceSetting(interfaceSetting, "wmts-china", "com.torrerio.services.wmts.WMTSServlet", config);
                    util.getConfiguration().addInterfaceSetting(interfaceSetting);
                    interfaceSettings = util.getConfiguration().listInterfaceSettings();
                    interfaceSettingsList.add(interfaceSetting);
                }
                break;
            case WPS100:
                interfaceSettingsList = filterInterfaceSettings("com.torrerio.services.wps.WPSServlet", serviceType, "1.0.0");
                // A WPS servlet interface for version 1.0.0 is created as "wps100" when absent.
                if (interfaceSettingsList.isEmpty()) {
                    WPSConfig config = new WPSConfig();
                    config.version = "1.0.0";
                    fillInterfaceSetting(interfaceSetting, "wps100", "com.torrerio.services.wps.WPSServlet", config);
                    util.getConfiguration().addInterfaceSetting(interfaceSetting);
                    interfaceSettings = util.getConfiguration().listInterfaceSettings();
                    interfaceSettingsList.add(interfaceSetting);
                }
                break;
            // Other types get an empty list, so their components receive no interfaces from here.
            default:
                break;
        }
        return interfaceSettingsList;
    }

    /***
     * 根据传入的servlet的type,对同种type下的不同配置进行筛选
     * @param servletType
     * @param serviceType
     * @param config
     * @return 匹配的InterfaceSetting列表
     */
    private List<InterfaceSetting> filterInterfaceSettings(String servletType, ServiceType serviceType, String config) {
        String china = "wmts-china";
        List<InterfaceSetting> tempSetting = new ArrayList<InterfaceSetting>();
        List<InterfaceSetting> filteredSettings = new ArrayList<InterfaceSetting>();
        for (InterfaceSetting iSetting : interfaceSettings) {
            // The first pass keeps interfaces whose servlet type equals servletType exactly; the
            // switch below then narrows by version or name.
            if (iSetting.type.equals(servletType)) {
                tempSetting.add(iSetting);
            }
        }
        switch (serviceType) {
            case WMTS100:
                for (InterfaceSetting iSetting : tempSetting) {
                    // Plain WMTS excludes the interface named "wmts-china", and WMTSCHINA keeps
                    // only that one.
                    if (!iSetting.name.equals(china)) {
                        filteredSettings.add(iSetting);
                    }
                }
                break;
            case WMTSCHINA:
                for (InterfaceSetting iSetting : tempSetting) {
                    if (iSetting.name.equals(china)) {
                        filteredSettings.add(iSetting);
                    }
                }
                break;
            case WCS111:
            case WCS112:
                for (InterfaceSetting iSetting : tempSetting) {
                    // Each WCS interface's config is cast to WCSConfig and its version must end
                    // with the requested one, for example "1.1.2".
                    WCSConfig wConfig = (WCSConfig) iSetting.config;
                    if (wConfig.version.endsWith(config)) {
                        filteredSettings.add(iSetting);
                    }
                }
                break;
            case WMS111:
            case WMS130:
                for (InterfaceSetting iSetting : tempSetting) {
                    WMSConfig wConfig = (WMSConfig) iSetting.config;
                    if (wConfig.version.endsWith(config)) {
                        filteredSettings.add(iSetting);
                    }
                }
                break;
            case WPS100:
                for (InterfaceSetting iSetting : tempSetting) {
                    WPSConfig wConfig = (WPSConfig) iSetting.config;
                    if (wConfig.version.endsWith(config)) {
                        filteredSettings.add(iSetting);
                    }
                }
                break;
            case WFS100:
                for (InterfaceSetting iSetting : tempSetting) {
                    final WFSConfig wfsConfig = (WFSConfig) iSetting.config;
                    // WFS 1.0.0 also accepts interfaces whose config or version is missing, so an
                    // unversioned WFS interface counts as 1.0.0.
                    if (wfsConfig == null || StringUtils.isBlank(wfsConfig.version)
                            || StringUtils.endsWithIgnoreCase(wfsConfig.version, config)) {
                        filteredSettings.add(iSetting);
                    }
                }
                break;
            case WFS200:
                for (InterfaceSetting iSetting : tempSetting) {
                    final WFSConfig wfsConfig = (WFSConfig) iSetting.config;
                    // WFS 2.0.0 requires an explicit matching version, ignoring case.
                    if (wfsConfig != null && StringUtils.isNotBlank(wfsConfig.version)
                            && StringUtils.endsWithIgnoreCase(wfsConfig.version, config)) {
                        filteredSettings.add(iSetting);
                    }
                }
                break;
            default:
                // For all other types, every interface of the servlet type is kept.
                filteredSettings = tempSetting;
                break;
        }
        return filteredSettings;
    }


    /**
     * 根据服务类别获取已创建的ProviderSetting，如果为空，根据publishServiceParameter创建ProviderSetting，配置并加入ProviderSettings中，更新ProviderSettings
     *
     * @param publishServiceParameter
     * @return 判空或配置后的ProviderSetting
     */
    private ProviderSetting getOrCreateProviderSetting(ServiceType serviceType, PublishServiceParameter publishServiceParameter) throws InvalidConfigException {

        //取出配置中的工作空间链接地址，命名加入了文件名
        String newUgcMapAndDataProviderName = "";
        String ugcMapAndDataProviderName = "";
        String ugcRealspaceProviderName = "";
        String ugcSpatialAnalystProviderName = "";

        //provider setting配置的返回值
        ProviderSetting providerSetting = null;

        String workspaceConnectionInfo = publishServiceParameter.workspaceConnectionInfo;
        // The suffix is the spelled and filtered workspace name, shared by the provider names
        // built below.
        String suffix = chineseSpelling.getSpelling(util.getWorkspaceName(workspaceConnectionInfo));
        suffix = ResourceUtil.filterInvalidChar(suffix);
        // 根据待发布服务类别选择不同得ProviderSetting
        switch (serviceType) {
            case RESTMAP:
            case WMS111:
            case WMS130:
            case WMTS100:
            case WMTSCHINA:
            case RESTVECTORTILE:
            case AGSRESTMAP:
            case BAIDUREST:
            case GOOGLEREST:
                // 如果已经配置了mapprovider，直接返回
                if (mapProviderSetting != null) {
                    providerSetting = mapProviderSetting;
                    return providerSetting;
                }
                mapProviderSetting = new ProviderSetting();
                UGCMapProviderSetting ugcMapProviderSetting = new UGCMapProviderSetting();
                ugcMapProviderSetting.setWorkspacePath(workspaceConnectionInfo);
                ugcMapProviderSetting.setMultiInstance(multiInstance);
                ugcMapProviderSetting.setMapEditable(mapEditable);
                ugcMapProviderSetting.setDpi(mapDpi);
                if (publishServiceParameter.disableMultiThread) {
                    ugcMapProviderSetting.setMultiThread(false);
                }

                // For example, a workspace name spelled "World" gives "map-World", which
                // registration may still change.
                newUgcMapAndDataProviderName = "map-" + suffix;

                fillProviderSetting(mapProviderSetting, newUgcMapAndDataProviderName, "com.torrerio.services.providers.UGCMapProvider", ugcMapProviderSetting);
                registerProviderSetting(mapProviderSetting);
                providerSetting = mapProviderSetting;
                break;

            case WFS100:
            case WFS200:
            case WCS111:
            case WCS112:
            case RESTDATA:
            case AGSRESTDATA:
                // porviderSetting配置
                if (dataProviderSetting != null) {
                    providerSetting = dataProviderSetting;
                    return providerSetting;
                }
                dataProviderSetting = new ProviderSetting();
                UGCDataProviderSetting ugcDataProviderSetting = new UGCDataProviderSetting();
                ugcDataProviderSetting.setWorkspacePath(workspaceConnectionInfo);
                ugcDataProviderSetting.setMultiInstance(multiInstance);
                ugcDataProviderSetting.setDataProviderDelayCommitSetting(dataProviderDelayCommitSetting);
                ugcDataProviderSetting.setDatasourceInfos(publishServiceParameter.datasourceInfos);
                ugcMapAndDataProviderName = "data-" + suffix;

                fillProviderSetting(dataProviderSetting, ugcMapAndDataProviderName, "com.torrerio.services.providers.UGCDataProvider", ugcDataProviderSetting);
                registerProviderSetting(dataProviderSetting);
                providerSetting = dataProviderSetting;
                break;

            case REST_NETWORKANALYST3D:
                // Unlike the other kinds, this provider is not cached and is rebuilt on each call;
                // its config is the request's facilityAnalyst3DSetting, and its name uses the
                // spelling without filterInvalidChar.
                providerSetting = new ProviderSetting();
                providerSetting.config = publishServiceParameter.facilityAnalyst3DSetting;
                providerSetting.type = "com.torrerio.services.providers.UGCNetworkAnalyst3DProvider";
                providerSetting.name = "networkAnalyst3D-" + chineseSpelling.getSpelling(util.getWorkspaceName(publishServiceParameter.workspaceConnectionInfo));
                registerProviderSetting(providerSetting);
                break;

            case RESTREALSPACE:
                // 如果已经配置了realspaceprovider，直接返回
                if (realspaceProviderSetting != null) {
                    providerSetting = realspaceProviderSetting;
                    return providerSetting;
                }
                // The workspace is checked for 3D use only when the provider is first created,
                // before anything is registered.
                util.checkWorkspaceValid(workspaceConnectionInfo, ServiceType.RESTREALSPACE);
                realspaceProviderSetting = new ProviderSetting();
                UGCRealspaceProviderSetting ugcRealspaceProviderSetting = new UGCRealspaceProviderSetting();

                ugcRealspaceProviderSetting.setWorkspacePath(workspaceConnectionInfo);
                ugcRealspaceProviderSetting.setMultiInstance(multiInstance);
                // XML parsing is switched off for the realspace provider built here.
                ugcRealspaceProviderSetting.setXmlParse(false);


                ugcRealspaceProviderName = "3D-" + suffix;

                fillProviderSetting(realspaceProviderSetting, ugcRealspaceProviderName, "com.torrerio.services.providers.UGCRealspaceProvider", ugcRealspaceProviderSetting);
                registerProviderSetting(realspaceProviderSetting);
                providerSetting = realspaceProviderSetting;
                break;

            case RESTTRANSPORTATIONANALYST:
            case AGSRESTNETWORKANALYST:
                // 如果已经配置了TransportationProviderSetting,直接返回
                if (transportationProviderSetting != null) {
                    providerSetting = transportationProviderSetting;
                    return providerSetting;
                }

                // The workspace is checked for transportation analysis before the provider is
                // created.
                util.checkWorkspaceValid(workspaceConnectionInfo, ServiceType.RESTTRANSPORTATIONANALYST);
                transportationProviderSetting = new ProviderSetting();
                // The request's own setting object is updated with the multi-instance flag and
                // used directly as the provider config.
                TransportationAnalystSetting transportationAnalystSetting = publishServiceParameter.transportationAnalystSetting;
                transportationAnalystSetting.setMultiInstance(multiInstance);

                String importName = "transportationAnalyst-" + suffix;

                fillProviderSetting(transportationProviderSetting, importName, "com.torrerio.services.providers.UGCTransportationAnalystProvider", transportationAnalystSetting);
                registerProviderSetting(transportationProviderSetting);
                providerSetting = transportationProviderSetting;
                break;
            case WPS100:
                // 如果已经配置了SpatialAnalystProviderSetting,直接返回
                if (spatialAnalystProviderSetting != null) {
                    providerSetting = spatialAnalystProviderSetting;
                    return providerSetting;
                }

                // WPS and REST spatial analysis share spatialAnalystProviderSetting, so whichever
                // comes first creates it and the other reuses it.
                spatialAnalystProviderSetting = new ProviderSetting();
                UGCSpatialAnalystProviderSetting ugcSpatialAnalysisProviderSetting = new UGCSpatialAnalystProviderSetting();
                ugcSpatialAnalysisProviderSetting.workspacePath = workspaceConnectionInfo;
                ugcSpatialAnalysisProviderSetting.setMultiInstance(multiInstance);

                ugcSpatialAnalystProviderName = "spatialAnalysis-" + suffix;

                fillProviderSetting(spatialAnalystProviderSetting, ugcSpatialAnalystProviderName, "com.torrerio.services.providers.UGCSpatialAnalystProvider", ugcSpatialAnalysisProviderSetting);
                registerProviderSetting(spatialAnalystProviderSetting);
                providerSetting = spatialAnalystProviderSetting;
                break;
            case RESTSPATIALANALYST:
                // 如果已经配置了SpatialAnalystProviderSetting,直接返回
                if (spatialAnalystProviderSetting != null) {
                    providerSetting = spatialAnalystProviderSetting;
                    return providerSetting;
                }

                spatialAnalystProviderSetting = new ProviderSetting();
                UGCSpatialAnalystProviderSetting spatialAnalystSetting = new UGCSpatialAnalystProviderSetting();
                spatialAnalystSetting.workspacePath = workspaceConnectionInfo;
                spatialAnalystSetting.setMultiInstance(multiInstance);

                ugcSpatialAnalystProviderName = "spatialAnalysis-" + suffix;

                fillProviderSetting(spatialAnalystProviderSetting, ugcSpatialAnalystProviderName, "com.torrerio.services.providers.UGCSpatialAnalystProvider", spatialAnalystSetting);
                registerProviderSetting(spatialAnalystProviderSetting);
                providerSetting = spatialAnalystProviderSetting;

                break;
            case RESTTRAFFICTRANSFERANALYST:
                // 如果已经配置了TrafficTransferProviderSetting,直接返回
                if (trafficTransferProviderSetting != null) {
                    providerSetting = trafficTransferProviderSetting;
                    return providerSetting;
                }

                trafficTransferProviderSetting = new ProviderSetting();
                TrafficTransferAnalystSetting trafficTransferAnalystSetting = new TrafficTransferAnalystSetting();
                // The traffic transfer settings are copied field by field from the request into a
                // new object.
                trafficTransferAnalystSetting.name = publishServiceParameter.transferNetName;
                trafficTransferAnalystSetting.mergeTolerance = publishServiceParameter.mergeTolerance;
                trafficTransferAnalystSetting.snapTolerance = publishServiceParameter.snapTolerance;
                trafficTransferAnalystSetting.unit = publishServiceParameter.unit;
                trafficTransferAnalystSetting.walkingTolerance = publishServiceParameter.walkingTolerance;
                trafficTransferAnalystSetting.transferLineSetting = publishServiceParameter.transferLineSetting;
                trafficTransferAnalystSetting.transferRelationSetting = publishServiceParameter.transferRelationSetting;
                trafficTransferAnalystSetting.transferStopSetting = publishServiceParameter.transferStopSetting;
                trafficTransferAnalystSetting.setMultiInstance(multiInstance);

                // The suffix is recomputed here without filterInvalidChar, so this provider's name
                // can keep characters that the other names drop.
                suffix = chineseSpelling.getSpelling(util.getWorkspaceName(publishServiceParameter.workspaceConnectionInfo));

                String trafficTransferAnalystProviderName = "trafficTransferAnalyst-" + suffix;

                trafficTransferAnalystSetting.workspaceConnectString = publishServiceParameter.workspaceConnectionInfo;
                fillProviderSetting(trafficTransferProviderSetting, trafficTransferAnalystProviderName, "com.torrerio.services.providers.UGCTrafficTransferAnalystProvider", trafficTransferAnalystSetting);
                registerProviderSetting(trafficTransferProviderSetting);
                providerSetting = trafficTransferProviderSetting;
                break;
            case RESTADDRESSMATCH:
                // 如果已经配置了ProviderSetting,直接返回
                if (addressMatchProviderSetting != null) {
                    providerSetting = addressMatchProviderSetting;
                    return providerSetting;
                }

                addressMatchProviderSetting = new ProviderSetting();
                // The address-match settings are built from the request's settings through the
                // constructor, then given this workspace path and the multi-instance flag.
                UGCAddressMatchProviderSetting ugcAddressMatchProviderSetting = new UGCAddressMatchProviderSetting(publishServiceParameter.addressMatchProviderSetting);
                ugcAddressMatchProviderSetting.setWorkspacePath(workspaceConnectionInfo);
                ugcAddressMatchProviderSetting.setMultiInstance(multiInstance);

                String ugcAddressMatchProviderName = "addressmatch-" + suffix;

                fillProviderSetting(addressMatchProviderSetting, ugcAddressMatchProviderName, "com.torrerio.services.providers.UGCAddressMatchProvider", ugcAddressMatchProviderSetting);
                registerProviderSetting(addressMatchProviderSetting);
                providerSetting = addressMatchProviderSetting;
                break;
            // Unhandled types return null.
            default:
                break;
        }
        return providerSetting;
    }

    /**
     * 获取可用的ComponentSetting的名称并将其注册在配置文件中，同时更新serviceEndPoints中的服务地址
     *
     * @param componentSetting 传入的ComponentSetting
     * @param serviceEndPoints 存储发布的服务地址和类型的Map，其key是原名称
     */
    private void registerComponentSetting(ComponentSetting componentSetting, Map<String, ServiceType> serviceEndPoints) {
        try {
            lock.lock();
            // The base URL is taken from the request before any renaming happens.
            String servicesBaseUrlTemp = this.getServicesBaseUrl();
            String componentSettingTempName = componentSetting.name;

            //获取最新的componentSettings动态列表，查询此列表判定componentSetting的名称是否存在并相应修改
            componentSettings = util.getConfiguration().listComponentSettings();

            // The component may be renamed for uniqueness against the fresh list; the name before
            // and after is kept so endpoint keys can be rewritten.
            instancesResourceUtil.getAvaliabledComponentName(componentSetting, componentSettings, 2);
            String afterComponentSettingTempName = componentSetting.name;

            // 将componentSetting添加到配置文件中
            util.getConfiguration().addComponentSetting(componentSetting);
            componentSettings = util.getConfiguration().listComponentSettings();

            // 修改serviceEndPoints中的名称
            String[] interfaceSettingNames = componentSetting.interfaceNames.split(",");
            // Keys were collected as "oldName/interface"; each found key is replaced by base URL
            // plus the spelled "newName/interface", so when a name is taken the URL shows the
            // renamed component.
            for (int j = 0; j < interfaceSettingNames.length; j++) {
                String tempKey = componentSettingTempName + "/" + interfaceSettingNames[j];
                String afterTempKey = afterComponentSettingTempName + "/" + interfaceSettingNames[j];

                String afterUrl = WorkspacesResource.chineseSpellingUtil.getSpelling(afterTempKey);
                // Only keys still in the raw form are replaced, so entries already turned into
                // URLs by earlier registrations stay untouched.
                if (serviceEndPoints.containsKey(tempKey)) {
                    ServiceType serviceTypesTemp = serviceEndPoints.get(tempKey);
                    serviceEndPoints.remove(tempKey);
                    serviceEndPoints.put(servicesBaseUrlTemp + afterUrl, serviceTypesTemp);
                }
            }
        } finally {
            lock.unlock();
        }
    }

    /**
     * 为wfs、wcs服务配置componentSetting：企业版许可时配置数据组件，否则配置地图组件
     *
     * @param commMapComponentSetting  已存在的用于地图服务的componentSetting
     * @param commDataComponentSetting 已存在的用于数据服务的componentSetting
     * @param serviceType              待部署的服务类别
     * @param tempInterfaceSettings    已存在的对应待部署服务类别的interfaceSettings列表
     * @param tempProviderSettings     已存在的用于data/map的providerSettings列表
     * @param serviceEndPoints         用于存放componentSetting对应的返回参数的Map
     * @return 地图和数据的componentsetting列表
     */
    private List<ComponentSetting> ensureComponentSettings(ComponentSetting commMapComponentSetting, ComponentSetting commDataComponentSetting, ServiceType serviceType,
                                                           List<InterfaceSetting> tempInterfaceSettings, List<ProviderSetting> tempProviderSettings, Map<String, ServiceType> serviceEndPoints) {
        // WFS and WCS attach to the data component under an enterprise license and to the map
        // component otherwise, matching the providers chosen in getProviderSettingsForType.
        boolean enterpriseLicense = LicenseChecker.isAllowed(LicenseType.ENTERPRISE);
        switch (serviceType) {
            case WFS100:
            case WFS200:
            case WCS111:
            case WCS112:
                if (enterpriseLicense) {
                    DataConfig dataConfig = new DataConfig();
                    dataConfig.setEditable(dataEditable);
                    // Data access follows the request's editable flag, as in the RESTDATA branch
                    // of configureComponentSetting.
                    commDataComponentSetting = fillComponentSetting(commDataComponentSetting, tempInterfaceSettings, tempProviderSettings.get(0), dataConfig, dataImplClass);
                    collectInterfaceKeys(commDataComponentSetting, serviceEndPoints, serviceType);
                } else {
                    //非企业版
                    MapConfig mapConfig = new MapConfig();
                    commMapComponentSetting = fillComponentSetting(commMapComponentSetting, tempInterfaceSettings, tempProviderSettings.get(0), mapConfig, mapImplClass);
                    collectInterfaceKeys(commMapComponentSetting, serviceEndPoints, serviceType);
                }
                break;
            default:
                break;
        }
        // Both components are returned, even when unchanged or null, so the caller can reassign
        // its two variables by position.
        List<ComponentSetting> componentSettings = new ArrayList<>();
        componentSettings.add(commMapComponentSetting);
        componentSettings.add(commDataComponentSetting);
        return componentSettings;
    }

    /**
     * 根据服务类别创建或更新componentSetting，并记录其服务地址
     *
     * @param componentSetting      已存在的componentSetting/null
     * @param serviceType           待部署的服务类别
     * @param tempInterfaceSettings 已存在的对应待部署服务类别的interfaceSettings列表
     * @param tempProviderSettings  对应待部署服务类别的providerSetting
     * @param serviceEndPoints      用于存放componentSetting对应的返回参数的Map
     * @return 判空或配置后的componentsetting
     */
    private ComponentSetting configureComponentSetting(ComponentSetting componentSetting, ServiceType serviceType,
                                                       List<InterfaceSetting> tempInterfaceSettings, ProviderSetting tempProviderSettings, Map<String, ServiceType> serviceEndPoints) {

        // The service type selects the config class and implementation class; the passed-in
        // component is extended when not null.
        switch (serviceType) {
            case RESTDATA:
            case AGSRESTDATA:
                //将公用dataProvider的名称加入到componentsetting的providernames中
                DataConfig dataConfig = new DataConfig();
                dataConfig.setEditable(dataEditable);
                componentSetting = fillComponentSetting(componentSetting, tempInterfaceSettings, tempProviderSettings, dataConfig, dataImplClass);
                break;
            case RESTMAP:
            case WMS111:
            case WMS130:
            case WMTS100:
            case WMTSCHINA:
            case RESTVECTORTILE:
            case AGSRESTMAP:
            case BAIDUREST:
            case GOOGLEREST:
                MapConfig mapConfig = new MapConfig();
                componentSetting = fillComponentSetting(componentSetting, tempInterfaceSettings, tempProviderSettings, mapConfig, mapImplClass);
                break;
            case RESTREALSPACE:
                RealspaceConfig realspaceConfig = new RealspaceConfig();
                componentSetting = fillComponentSetting(componentSetting, tempInterfaceSettings, tempProviderSettings, realspaceConfig, realspaceImplClass);
                break;
            case RESTTRANSPORTATIONANALYST:
            case AGSRESTNETWORKANALYST:
                TransportationAnalystConfig transportationAnalystConfig = new TransportationAnalystConfig();
                componentSetting = fillComponentSetting(componentSetting, tempInterfaceSettings, tempProviderSettings, transportationAnalystConfig, transportationAnalystImplClass);

                break;
            case WPS100:
                DefaultComponentConfig defaultComponentConfig = new DefaultComponentConfig();
                componentSetting = fillComponentSetting(componentSetting, tempInterfaceSettings, tempProviderSettings, defaultComponentConfig, spatialAnalystImplClass);
                break;
            // WPS and REST spatial analysis build the same kind of component, each with a fresh
            // DefaultComponentConfig.
            case RESTSPATIALANALYST:
                defaultComponentConfig = new DefaultComponentConfig();
                componentSetting = fillComponentSetting(componentSetting, tempInterfaceSettings, tempProviderSettings, defaultComponentConfig, spatialAnalystImplClass);
                break;
            case RESTTRAFFICTRANSFERANALYST:
                TrafficTransferAnalystConfig trafficTransferAnalystConfig = new TrafficTransferAnalystConfig();
                componentSetting = fillComponentSetting(componentSetting, tempInterfaceSettings, tempProviderSettings, trafficTransferAnalystConfig, trafficTransferAnalystImplClass);
                break;
            case REST_NETWORKANALYST3D:
                DefaultComponentConfig defaultComponentConfig3D = new DefaultComponentConfig();
                componentSetting = fillComponentSetting(componentSetting, tempInterfaceSettings, tempProviderSettings, defaultComponentConfig3D, networkAnalyst3DImplClass);
                break;
            case RESTADDRESSMATCH:
                defaultComponentConfig = new DefaultComponentConfig();
                componentSetting = fillComponentSetting(componentSetting, tempInterfaceSettings, tempProviderSettings, defaultComponentConfig, addressMatchImplClass);
                break;
            // Unhandled types leave componentSetting as passed, possibly null.
            default:
                break;
        }
        // Endpoint keys are collected after filling, so they reflect all interfaces the component
        // has so far.
        collectInterfaceKeys(componentSetting, serviceEndPoints, serviceType);
        return componentSetting;
    }

    /**
     * 根据参数，填充InterfaceSetting成员
     *
     * @param interfaceSetting 待修改的interfaceSetting
     * @param name             interfaceSetting名称
     * @param type             interfaceSetting类型名
     * @param config           interfaceSetting配置
     */
    private void fillInterfaceSetting(InterfaceSetting interfaceSetting, String name,
                                      String type, Object config) {
        interfaceSetting.name = name;
        interfaceSetting.type = type;
        interfaceSetting.config = config;
    }

    /**
     * 根据参数，填充ProviderSetting成员
     *
     * @param providerSetting 待修改的providerSetting
     * @param name            providerSetting名称
     * @param type            providerSetting类型名
     * @param config          providerSetting配置
     */
    private void fillProviderSetting(ProviderSetting providerSetting, String name,
                                     String type, Object config) {
        providerSetting.name = name;
        providerSetting.type = type;
        // Every provider created here is enabled.
        providerSetting.enabled = true;
        providerSetting.config = config;
    }


    /**
     * 获取当前的服务资源的基础URL
     *
     * @return 当前的服务资源的基础URL
     */
    private String getServicesBaseUrl() {
        String resourceRef = getRequest().getResourceRef().toString();
        // The resource reference must contain "manager": the text before it gets "services/"
        // appended; if "manager" is absent, indexOf returns -1 and substring throws.
        int manageI = resourceRef.indexOf("manager");

        return resourceRef.substring(0, manageI) + "services/";
    }

    /**
     * 填充ComponentSetting成员
     *
     * @param componentSetting      待修改的componentSetting
     * @param tempInterfaceSettings 已存在的对应待部署服务类别的interfaceSettings列表
     * @param tempProviderSettings  对应待部署服务类别的providerSetting
     * @param config                待发布的componentSetting配置
     * @param componentClassName    待发布的componentSetting的Class名称
     * @return 修改后的componentSetting
     */
    private ComponentSetting fillComponentSetting(ComponentSetting componentSetting, List<InterfaceSetting> tempInterfaceSettings,
                                                  ProviderSetting tempProviderSettings, Object config, String componentClassName) {
        // ResourceUtil.fillConfig builds or extends the component, and instanceCount from the
        // request is then set on the result.
        ComponentSetting cSetting = ResourceUtil.fillConfig(componentSetting, tempInterfaceSettings, tempProviderSettings, config, componentClassName);
        cSetting.instanceCount = instanceCount;
        return cSetting;
    }

    /**
     * Package-level accessor for the interface list that getInterfaceSettingsForType refreshes.
     */
    List<InterfaceSetting> getInterfaceSettings() {
        return interfaceSettings;
    }

    /**
     * Replaces the list that filterInterfaceSettings searches.
     */
    void setInterfaceSettings(List<InterfaceSetting> interfaceSettings) {
        this.interfaceSettings = interfaceSettings;
    }

    /**
     * 根据postgis数据库链接创建ProviderSetting
     *
     * @param newPostgisProviderName 新PostgisDataProvider的名称
     * @param serverAddr             服务器地址
     * @param port                   端口
     * @param username               用户名
     * @param password               密码
     * @param dbName                 数据库名
     * @return 配置后的ProviderSetting
     */
    private ProviderSetting createPostgisProviderSetting(String newPostgisProviderName, String serverAddr, String port, String username, String password, String dbName) throws InvalidConfigException {

        ProviderSetting providerSetting = new ProviderSetting();
        PostgisDataProviderSetting postgisDataProviderSetting = new PostgisDataProviderSetting();
        String newPostgisDataProviderName = "";
        postgisDataProviderSetting.setHost(serverAddr);
        postgisDataProviderSetting.setUser(username);
        postgisDataProviderSetting.setPasswd(password);
        // Integer.parseInt throws on an empty or non-numeric port; parseDesktopInfo catches that
        // and stops reading further stores.
        postgisDataProviderSetting.setPort(Integer.parseInt(port));
        postgisDataProviderSetting.setDatabase(dbName);
        // The provider is named "data-" plus the store caption and registered immediately.
        newPostgisDataProviderName = "data-" + newPostgisProviderName;

        fillProviderSetting(providerSetting, newPostgisDataProviderName, postgisDataProviderClass, postgisDataProviderSetting);
        registerProviderSetting(providerSetting);
        return providerSetting;
    }

    /**
     * 根据Desktop中的外联DSF数据源创建对应的providerSetting
     *
     * @param dsfProviderName 带发布的服务名
     * @param serverAddr      Desktop中的数据源链接
     * @return 配置后的ProviderSetting
     */
    private ProviderSetting createDSFProviderSetting(String dsfProviderName, String serverAddr) throws InvalidConfigException {

        ProviderSetting providerSetting = new ProviderSetting();
        String newDSFDataProviderName = "";
        //取名称中最后一段作为数据源别名
        String dsfName = "";

        // A caption such as "hdfs/data/roads" gives the alias "roads" and the provider name
        // "data-roads"; a blank caption or one ending in "/" uses "catalog".
        if (StringUtils.isNotBlank(dsfProviderName) && !dsfProviderName.endsWith("/")) {
            String dsfFullName[] = dsfProviderName.split("/");
            int index = dsfFullName.length - 1;
            dsfName = dsfFullName[index];
        } else {
            dsfName = "catalog";
        }

        DSFDataProviderSetting dsfDataProviderSetting = new DSFDataProviderSetting();
        DatasourceConnectionInfo externalConnInfo = new DatasourceConnectionInfo();
        externalConnInfo.server = serverAddr;
        externalConnInfo.alias = dsfName;
        // The connection info uses the DSF engine, with the store's address as server and the
        // alias from the caption.
        externalConnInfo.engineType = EngineType.DSF;
        dsfDataProviderSetting.setConnInfo(externalConnInfo);
        newDSFDataProviderName = "data-" + dsfName;

        fillProviderSetting(providerSetting, newDSFDataProviderName, dsfDataProviderClass, dsfDataProviderSetting);
        registerProviderSetting(providerSetting);
        return providerSetting;
    }

    /**
     * 根据Desktop中的外联HBase数据源创建对应的providerSetting
     *
     * @param newHBaseProviderName 带发布的服务名
     * @param zookeepersName       Desktop中数据源链接
     * @return 配置后的providersetting
     */
    private ProviderSetting createHBaseProviderSetting(String newHBaseProviderName, String zookeepersName) throws InvalidConfigException {

        ProviderSetting providerSetting = new ProviderSetting();
        HBaseDataProviderSetting hBaseDataProviderSetting = new HBaseDataProviderSetting();
        String newHBaseDataProviderName = "";
        // The store caption serves both as the HBase catalog and as the name suffix; the
        // zookeepers value is the address read from the store.
        hBaseDataProviderSetting.catalog = newHBaseProviderName;
        hBaseDataProviderSetting.zookeepers = zookeepersName;
        newHBaseDataProviderName = "data-" + newHBaseProviderName;

        fillProviderSetting(providerSetting, newHBaseDataProviderName, hbaseDataProviderClass, hBaseDataProviderSetting);
        registerProviderSetting(providerSetting);
        return providerSetting;
    }

    /**
     * 从Desktop中获取data源的内容，创建对应的providerSetting
     *
     * @param desktopInfo 工作空间Desktop内容
     * @return 配置后的providersetting列表
     */
    private List<ProviderSetting> parseDesktopInfo(String desktopInfo) {
        Node[] dataStores = new Node[0];
        List<ProviderSetting> providerSettingsList = new ArrayList<ProviderSetting>();

        ProviderSetting publishedProviderSetting = null;

        //通过解析XML,从Desktop的Cross的DataStores中获取Postgis、DSF和HBase外联数据源
        try {
            // Walks Desktop, Cross, DataStores, then collects every DataStore, taking the first
            // node at each level; any missing level throws, and the exception leaves dataStores as
            // the empty array.
            dataStores = XMLTool.getChildNodes(XMLTool.getChildNodes(XMLTool.getChildNodes(XMLTool.getChildNodes(
                    XMLTool.newDocument(desktopInfo), "Desktop")[0], "Cross")[0], "DataStores")[0], "DataStore");
        } catch (Exception e) {
            resourceLogger.debug("fail to parse XML from workspace desktopinfo");
        }

        String serverAddrs = "";
        String password = "";
        String user = "";
        String port = "";
        String dbName = "";
        // An empty store list returns an empty provider list, which makes publishServices fall
        // back to the common data component.
        if (dataStores != null && dataStores.length > 0) {
            try {
                for (Node dataStore : dataStores) {
                    //判断其属性是否包含需要的
                    if (dataStore.hasAttributes()) {
                        NamedNodeMap attributes = dataStore.getAttributes();
                        Node captionNotNull = attributes.getNamedItem("Caption");
                        // Missing attributes default to "unknow" for the caption and "default" for
                        // the driver; a driver matching none of the known ones creates no new
                        // provider.
                        String caption = captionNotNull == null ? "unknow" : captionNotNull.getNodeValue();//数据源名称
                        Node driverNotNull = attributes.getNamedItem("Driver");
                        String driver = driverNotNull == null ? "default" : driverNotNull.getNodeValue();//数据源类型

                        //将其内容解析为JSON
                        Map<String, String> dataStoreContentMap = JSON.parseObject(dataStore.getTextContent(), HashMap.class);

                        // The store's text content is parsed as a JSON object with fastjson; a
                        // null result skips the store.
                        if (dataStoreContentMap != null) {
                            //将外联数据的地址、密码等信息分别提取
                            for (String keyDataStoreContentMap : dataStoreContentMap.keySet()) {
                                //外联数据源的地址
                                if (keyDataStoreContentMap.contains("Directory of DSF") || keyDataStoreContentMap.contains("hbase.zookeepers") || keyDataStoreContentMap.contains("host")) {
                                    // Keys are matched by substring: any key containing "Directory
                                    // of DSF", "hbase.zookeepers" or "host" supplies the address.
                                    serverAddrs = dataStoreContentMap.get(keyDataStoreContentMap);
                                }
                                // Password, user, port and database values are read only for
                                // PostGIS stores.
                                if (driver.equals("PostGIS")) {
                                    if (keyDataStoreContentMap.contains("passwd")) {
                                        password = dataStoreContentMap.get(keyDataStoreContentMap);
                                    } else if (keyDataStoreContentMap.contains("user")) {
                                        user = dataStoreContentMap.get(keyDataStoreContentMap);
                                    } else if (keyDataStoreContentMap.contains("port")) {
                                        port = dataStoreContentMap.get(keyDataStoreContentMap);
                                    } else if (keyDataStoreContentMap.contains("Database")) {
                                        dbName = dataStoreContentMap.get(keyDataStoreContentMap);
                                    }
                                }
                            }

                            // 根据数据源类型创建对应的providersetting
                            if (driver.equals("HBase")) {
                                //创建HBase的providerSetting
                                publishedProviderSetting = createHBaseProviderSetting(caption, serverAddrs);
                            } else if (driver.equals("DSF(HDFS)")) {
                                //创建DSF的providerSetting
                                publishedProviderSetting = createDSFProviderSetting(caption, serverAddrs);
                            } else if (driver.equals("PostGIS")) {
                                //创建Postgis的providerSetting
                                publishedProviderSetting = createPostgisProviderSetting(caption, serverAddrs, port, user, password, dbName);
                            }
                            // The provider is registered while it is created, before this list is
                            // returned, so it exists in the configuration even if its component is
                            // later judged not legal.
                            if (publishedProviderSetting != null) {
                                providerSettingsList.add(publishedProviderSetting);
                            }
                        }
                    }
                }
            } catch (Exception ex) {
                // A failure while reading one store ends the loop, but the providers created so
                // far are still returned.
                resourceLogger.debug("fail to conversion JSON from workspace desktopinfo");
            }
        }
        // The caller makes one data component per returned provider.
        return providerSettingsList;
    }
}
