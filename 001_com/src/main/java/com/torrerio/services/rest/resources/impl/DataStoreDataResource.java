/*
 * Publishes map, data and spatial-analysis services for a datastore data item by writing provider,
 * interface and component settings into the shared server configuration. A POST reaches
 * createChild, which calls publishServices; that first runs validatePublishParameter, which
 * fetches the item's JSON description through a RequestTool and picks one of three inputs: tile
 * data (always published as a map service backed by MongoDB tiles), a workspace connection string,
 * or a list of filtered datasources. For each requested service type it then finds or creates an
 * interface setting, obtains a provider setting from writeProviderSetting and builds a component
 * setting. Settings are renamed to unique names and registered under a static lock, and the
 * resulting addresses are posted back to the data URL. The call order matters because
 * validatePublishParameter sets the requestTool, filteredDatasourceInfos and tilesDataInfo fields
 * that the later steps read.
 */
package com.torrerio.services.rest.resources.impl;

import com.google.common.collect.Lists;
import com.torrerio.server.common.ChineseSpelling;
import com.torrerio.server.common.ServerImplTool;
import com.torrerio.server.config.ComponentSetting;
import com.torrerio.server.config.InterfaceSetting;
import com.torrerio.server.config.ProviderSetting;
import com.torrerio.server.impl.RequestTool;
import com.torrerio.services.components.DataConfig;
import com.torrerio.services.components.DefaultComponentConfig;
import com.torrerio.services.components.MapConfig;
import com.torrerio.services.components.commontypes.DataIdNotExistsException;
import com.torrerio.services.components.commontypes.DataType;
import com.torrerio.services.components.commontypes.DatasetInfo;
import com.torrerio.services.components.commontypes.DatasetVectorInfo;
import com.torrerio.services.components.commontypes.DatasourceConnectionInfo;
import com.torrerio.services.components.commontypes.EngineType;
import com.torrerio.services.components.commontypes.HBaseDatasourceConnectionInfo;
import com.torrerio.services.components.commontypes.RsDataInfo;
import com.torrerio.services.components.commontypes.RsDatasourceInfo;
import com.torrerio.services.components.commontypes.TargetServiceInfo;
import com.torrerio.services.components.commontypes.TargetServiceType;
import com.torrerio.services.components.commontypes.TilesDataInfo;
import com.torrerio.server.config.InvalidConfigException;
import com.torrerio.services.providers.DataProviderDelayCommitSetting;
import com.torrerio.services.providers.FilteredDatasourceInfo;
import com.torrerio.services.providers.HBaseDataProviderSetting;
import com.torrerio.services.providers.HBaseMapProviderSetting;
import com.torrerio.services.providers.MongoDBTileProviderSetting;
import com.torrerio.services.providers.UGCDataProviderSetting;
import com.torrerio.services.providers.UGCMapProviderSetting;
import com.torrerio.services.providers.UGCSpatialAnalystProviderSetting;
import com.torrerio.services.rest.HttpException;
import com.torrerio.services.rest.JaxrsConfigForJersey;
import com.torrerio.services.rest.PostResult;
import com.torrerio.services.rest.RestConfig;
import com.torrerio.services.rest.management.DeleteServiceParameter;
import com.torrerio.services.rest.management.PublishServiceParameter;
import com.torrerio.services.rest.management.PublishServiceResult;
import com.torrerio.services.rest.management.ServiceType;
import com.torrerio.services.rest.util.JsonConverter;
import com.torrerio.services.tilesource.MongoDBTilesourceInfo;
import com.torrerio.services.util.LogUtil;
import com.torrerio.services.util.ResourceManager;
import com.torrerio.services.util.Tool;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.locks.ReentrantLock;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONException;
import org.json.JSONObject;
import org.restlet.Context;
import org.restlet.Request;
import org.restlet.Response;
import org.restlet.data.Method;
import org.restlet.data.Status;
import org.slf4j.cal10n.LocLogger;

public class DataStoreDataResource extends ManagerResourceBase {

    /**
     * Service type name that ResourceUtil.isSuchType matches in validatePublishParameter; a
     * matching type requires a transportationAnalystSetting.
     */
    private static final String transportationAnalystName = "transportationAnalyst";
    /**
     * Static, so every instance of this resource shares it; it makes choosing a free name and
     * adding a provider or component setting one step, so concurrent publications cannot both take
     * the same free name.
     */
    private static ReentrantLock lock = new ReentrantLock();
    /**
     * Snapshot of the configured provider settings, used when checking names for uniqueness; it is
     * re-read after every addition so later checks see settings just added.
     */
    private List<ProviderSetting> providerSettings = null;
    /**
     * One cached wrapper per service family: once set, writeProviderSetting returns it instead of
     * building another provider for the same family within this resource instance.
     */
    private ProviderSetting mapProviderSetting;
    /**
     * Copied from the publish parameter and passed on only to the UGC data provider config.
     */
    private DataProviderDelayCommitSetting delayCommitSetting;
    private ProviderSetting dataProviderSetting;
    /**
     * Snapshot of the configured component settings that registerComponentSetting checks names
     * against; refreshed after each addition.
     */
    private List<ComponentSetting> componentSettings = null;
    private InstancesResourceUtil instancesResourceUtil = new InstancesResourceUtil();
    /**
     * Copied from the publish parameter in publishServices and applied to every UGC provider
     * config built afterwards.
     */
    private boolean  multiInstance = false;
    private boolean multiThread = false;
    /**
     * Copied from the parameter; buildComponentSetting overwrites each component's instanceCount
     * with it.
     */
    private int instanceCount;
    /**
     * Becomes the editable flag of the DataConfig built for a RESTDATA component.
     */
    private boolean dataEditable = true;
    private ProviderSetting spatialAnalystProviderSetting;
    /**
     * Converts names to their spelling form before invalid characters are filtered out, for
     * provider names and service addresses.
     */
    private ChineseSpelling chineseSpelling = ChineseSpelling.getInstance();

    private static ResourceManager resourceManager = ManagementResourceUtil.getResourceManager();
    static LocLogger logger               = LogUtil.getLocLogger(WorkspacesResource.class, resourceManager);

    private List<InterfaceSetting> interfaceSettings = null;
    private RequestTool requestTool = null;
    /**
     * Protected and replaceable through setRequestToolFactory, so another RequestTool source can
     * be supplied; validatePublishParameter asks it for a tool on every publication.
     */
    protected RequestToolFactory requestToolFactory = new RequestToolFactoryImpl();

    /**
     * 通过数据包解析到地图数据源
     */
    private List<FilteredDatasourceInfo> filteredDatasourceInfos;
    /**
     * 通过数据包解析到的瓦片数据信息
     */
    private TilesDataInfo tilesDataInfo;

    /**
     * Allows GET, HEAD, POST and PUT, and snapshots the provider, component and interface settings
     * once; later methods refresh these snapshots after they add settings.
     */
    public DataStoreDataResource(Context context, Request request, Response response){
        super(context,request,response);
        this.setSupportedOperations(this.util.supportedOperations("GET","HEAD","POST","PUT"));
        this.providerSettings = this.util.getConfiguration().listProviderSettings();
        this.componentSettings = this.util.getConfiguration().listComponentSettings();
        this.interfaceSettings = this.util.getConfiguration().listInterfaceSettings();
    }

    /**
     * Must be called before a POST is handled to take effect, because validatePublishParameter
     * fetches its RequestTool from this factory.
     */
    public void setRequestToolFactory(RequestToolFactory requestToolFactory){
        this.requestToolFactory = requestToolFactory;
    }

    /**
     * 通过POST发布服务
     */
    @Override
    public PostResult createChild(Object params) {
        // The result is filled in place by publishServices: childContent receives the list of
        // published service addresses.
        PostResult result = new PostResult();
        // A params object of any other type fails here with a ClassCastException.
        PublishServiceParameter parameter = (PublishServiceParameter)params;
        // Checked configuration, JSON and missing-data failures are rethrown as
        // IllegalArgumentException; only the missing-data case keeps its own message as the new
        // message.
        try {
            publishServices(parameter, result);
        } catch (InvalidConfigException e) {
            throw new IllegalArgumentException(e);
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        } catch (DataIdNotExistsException e) {
            throw new IllegalArgumentException(e.getMessage(),e);
        }
        return result;
    }

    @Override
    public boolean creatingResourceReturn() {
        return true;
    }
    /**
     * Returns the provider setting for one service type, building and registering it on first use.
     * Tile data bypasses type handling entirely and always yields a MongoDB tile provider.
     * Otherwise the base service name comes from the workspace URL or, without one, from the first
     * datasource's alias; it is converted to spelling form and filtered, then prefixed per type,
     * e.g. alias "roads" gives "map-roads", "data-roads" or "spatialAnalysis-roads". Registration
     * may still change that name to keep it unique. Types other than the three handled return
     * null.
     */
    protected ProviderSetting writeProviderSetting(ServiceType type, PublishServiceParameter parameter, List<FilteredDatasourceInfo> fileterDatasourceInfos) throws InvalidConfigException, JSONException {
        String url = parameter.workspaceConnectionInfo;
        ProviderSetting providerSetting = null;
        String serviceName = "";
        /**
         * 瓦片数据发布的服务
         */
        if (tilesDataInfo != null) {
            // getMongoProviderSetting already picks a unique name, so the setting is added
            // straight to the configuration and the snapshot is re-read.
            providerSetting = getMongoProviderSetting(tilesDataInfo);
            this.util.getConfiguration().addProviderSetting(providerSetting);
            providerSettings = util.getConfiguration().listProviderSettings();
            return providerSetting;
        }

        // With a single argument this is true when the workspace URL is non-null and not
        // whitespace only.
        if (StringUtils.isNoneBlank(url)) {
            serviceName = util.getWorkspaceName(url);
        } else {
            serviceName = getDefaultServiceName(fileterDatasourceInfos);
        }
        serviceName = ResourceUtil.filterInvalidChar(this.chineseSpelling.getSpelling(serviceName));
        switch (type){
            case RESTMAP:
                if(mapProviderSetting != null) {
                    return mapProviderSetting;
                }else{
                    String mapServiceName = "map-" + serviceName;
                    // The field is created first because both the HBase path and
                    // fillProviderSetting write into this.mapProviderSetting; inside the else
                    // branch the name mapProviderSetting means the local UGC config object, not
                    // the field.
                    mapProviderSetting = new ProviderSetting();
                    /**
                     * 数据源为HBASE时写入HBase的provider配置
                     */
                    if(isHBaseDatasource(fileterDatasourceInfos)){
                        writeHBaseProviderSetting(mapServiceName,type,fileterDatasourceInfos);
                    }else{
                        UGCMapProviderSetting mapProviderSetting = new UGCMapProviderSetting();
                        // A workspace URL takes precedence; otherwise the filtered datasources are
                        // copied into an array sized to the list.
                        if (!(StringUtils.isEmpty(url))) {
                            mapProviderSetting.setWorkspacePath(url);
                        } else {
                            FilteredDatasourceInfo[] datasouceInfos = new FilteredDatasourceInfo[fileterDatasourceInfos.size()];
                            fileterDatasourceInfos.toArray(datasouceInfos);
                            mapProviderSetting.setDatasourceInfos(datasouceInfos);
                        }
                        mapProviderSetting.setMultiInstance(this.multiInstance);
                        mapProviderSetting.setMultiThread(this.multiThread);
                        fillProviderSetting(this.mapProviderSetting, mapServiceName, "com.torrerio.services.providers.UGCMapProvider",mapProviderSetting);
                    }
                    // Here mapProviderSetting is the field again, since the local UGC config is
                    // out of scope; the wrapper, not the config, is renamed and added to the
                    // configuration.
                    registerProviderSetting(mapProviderSetting);
                    providerSetting = mapProviderSetting;
                }
                break;
            case RESTDATA:
                if(dataProviderSetting != null) {
                    return dataProviderSetting;
                }else{
                    // Created before the branch for the same reason as the map case:
                    // writeHBaseProviderSetting fills this field.
                    dataProviderSetting = new ProviderSetting();
                    String dataServiceName = "data-" + serviceName;
                    if(isHBaseDatasource(fileterDatasourceInfos)){
                        writeHBaseProviderSetting(dataServiceName,type,fileterDatasourceInfos);
                    }else{
                        // Local config object that shadows the field within this branch;
                        // this.dataProviderSetting is used explicitly below for the wrapper.
                        UGCDataProviderSetting dataProviderSetting = new UGCDataProviderSetting();
                        if(StringUtils.isEmpty(url)){
                            dataProviderSetting.setDatasourceInfos(fileterDatasourceInfos);
                        }else{
                            dataProviderSetting.setWorkspacePath(url);
                        }
                        dataProviderSetting.setMultiInstance(this.multiInstance);
                        dataProviderSetting.setDataProviderDelayCommitSetting(this.delayCommitSetting);
                        fillProviderSetting(this.dataProviderSetting, dataServiceName, "com.torrerio.services.providers.UGCDataProvider",dataProviderSetting);
                    }
                    // Outside the else branch this name refers to the field, i.e. the wrapper that
                    // receives a unique name.
                    registerProviderSetting(dataProviderSetting);
                    providerSetting = dataProviderSetting;
                }
                break;
            case RESTSPATIALANALYST:
                if(spatialAnalystProviderSetting != null) {
                    return spatialAnalystProviderSetting;
                }else{
                    // The spatial-analysis provider has no HBase path; it is always a UGC spatial
                    // analyst provider.
                    spatialAnalystProviderSetting = new ProviderSetting();
                    UGCSpatialAnalystProviderSetting analystSetting = new UGCSpatialAnalystProviderSetting();
                    if (StringUtils.isEmpty(url)) {
                        analystSetting.setDatasourceInfos(fileterDatasourceInfos);
                    }else{
                        analystSetting.workspacePath = url;
                    }
                    analystSetting.setDatasourceInfos(fileterDatasourceInfos);
                    analystSetting.setMultiInstance(this.multiInstance);
                    String spatialServiceName = "spatialAnalysis-" + serviceName;
                    fillProviderSetting(spatialAnalystProviderSetting, spatialServiceName, "com.torrerio.services.providers.UGCSpatialAnalystProvider", analystSetting);
                    registerProviderSetting(spatialAnalystProviderSetting);
                    providerSetting = spatialAnalystProviderSetting;
                }
                break;
            default:
                break;
        }
        return providerSetting;
    }

    /**
     * 判断数据库类型是否在HBASE下面
     * @param fileterDatasourceInfos
     * @return
     */
    private boolean isHBaseDatasource(List<FilteredDatasourceInfo> fileterDatasourceInfos){
          // Only the first datasource's engine type decides the provider kind; a null or empty
          // list, or a null engine type, counts as not HBase.
          if(fileterDatasourceInfos != null && !fileterDatasourceInfos.isEmpty()) {
              if (fileterDatasourceInfos.get(0).connInfo.engineType != null && EngineType.HBASE == fileterDatasourceInfos.get(0).connInfo.engineType) {
                  return true;
              } else {
                  return false;
              }
          }else {
              return false;
          }
    }

    /**
     * Builds the HBase provider config from the first datasource's connection (database becomes
     * catalog, server becomes zookeepers) and writes it into this.mapProviderSetting or
     * this.dataProviderSetting, which the caller must already have created. Authentication and
     * Kerberos settings are copied only when the connection is an HBaseDatasourceConnectionInfo.
     * The list must be non-empty; the caller guarantees this through isHBaseDatasource. Other
     * service types change nothing.
     */
    private void writeHBaseProviderSetting(String serviceName, ServiceType type, List<FilteredDatasourceInfo> fileterDatasourceInfos){
        DatasourceConnectionInfo connectionInfo = fileterDatasourceInfos.get(0).connInfo;
        switch (type){
            case RESTMAP:
                HBaseMapProviderSetting hBaseMapProviderSetting = new HBaseMapProviderSetting();
                hBaseMapProviderSetting.setCatalog(connectionInfo.dataBase);
                hBaseMapProviderSetting.setZookeepers(connectionInfo.server);
                /**
                 * HBase连接信息时带上认证设置
                 */
                if(connectionInfo instanceof HBaseDatasourceConnectionInfo){
                     HBaseDatasourceConnectionInfo info = (HBaseDatasourceConnectionInfo) connectionInfo;
                     hBaseMapProviderSetting.setAuthentication(info.authentication);
                     hBaseMapProviderSetting.setHbaseKerberosSetting(info.hbaseKerberosSetting);
                }
                // The whole filtered list is passed on, not just the first datasource used for the
                // connection fields.
                hBaseMapProviderSetting.setFilterDatasource(fileterDatasourceInfos);
                fillProviderSetting(mapProviderSetting, serviceName, "com.torrerio.services.providers.HBaseMapProvider", hBaseMapProviderSetting);
                break;
            case RESTDATA:
                // This local name shadows the field, so the wrapper is reached through
                // this.dataProviderSetting below.
                HBaseDataProviderSetting dataProviderSetting = new HBaseDataProviderSetting();
                dataProviderSetting.catalog = connectionInfo.dataBase;
                dataProviderSetting.zookeepers = connectionInfo.server;
                if(connectionInfo instanceof HBaseDatasourceConnectionInfo){
                    HBaseDatasourceConnectionInfo info = (HBaseDatasourceConnectionInfo) connectionInfo;
                    dataProviderSetting.authentication = info.authentication;
                    dataProviderSetting.setHbaseKerberosSetting(info.hbaseKerberosSetting);
                }
                dataProviderSetting.setDatasourceInfos(fileterDatasourceInfos);
                fillProviderSetting(this.dataProviderSetting, serviceName, "com.torrerio.services.providers.HBaseDataProvider",dataProviderSetting);
                break;
            default:
                break;
        }
    }

    /**
     * Runs the whole publication: validate and load the data description, copy publish options
     * into fields, build settings per requested type, register the component settings, then report
     * the addresses both to the caller and to the data service.
     */
    private void publishServices(PublishServiceParameter parameter, PostResult postResult)
            throws InvalidConfigException, JSONException, DataIdNotExistsException {
        // Must come first: it sets requestTool, filteredDatasourceInfos or tilesDataInfo, and may
        // replace parameter.servicesTypes with RESTMAP only.
        validatePublishParameter(parameter);
        // Keys start as "componentName/interfaceName" and registerComponentSetting rewrites them
        // to full service URLs; the value is the service type that produced the address.
        Map<String, ServiceType> serviceAddresses = new HashMap<String, ServiceType>();
        ServiceType[] types = parameter.servicesTypes;
        this.dataEditable = parameter.isDataEditable;
        this.multiInstance = parameter.isMultiInstance;
        instanceCount = parameter.instanceCount;
        this.delayCommitSetting = parameter.dataProviderDelayCommitSetting;

        ComponentSetting mapComponentSetting = null;
        ComponentSetting dataComponentSetting = null;
        ComponentSetting spatialComponentSetting = null;

        // Each type is classified as map, data or spatial analysis; a second type in the same
        // family passes the already built component setting back in so it is refilled rather than
        // replaced. Types in none of the three families get settings created but no component.
        for(int i = 0 ; i < types.length;i++) {
            List<InterfaceSetting> interfaceSettings = getInterfaceSettings(types[i]);
            // filteredDatasourceInfos stays null for workspace and tile data, in which case the
            // URL or the tile info drives writeProviderSetting instead.
            List<ProviderSetting> providerSettings = getProviderSettings(types[i],parameter,filteredDatasourceInfos);

            if(ResourceUtil.isSuchType(types[i],"map")){
                mapComponentSetting = createComponentSetting(mapComponentSetting,types[i],interfaceSettings,providerSettings.get(0), serviceAddresses);
            }else if(ResourceUtil.isSuchType(types[i],"data")){
                dataComponentSetting = createComponentSetting(dataComponentSetting,types[i],interfaceSettings,providerSettings.get(0), serviceAddresses);
            }else if (ResourceUtil.isSuchType(types[i],"spatialAnalysis")){
                spatialComponentSetting = createComponentSetting(spatialComponentSetting,types[i],interfaceSettings,providerSettings.get(0), serviceAddresses);
            }
        }

        if(mapComponentSetting != null){
            registerComponentSetting(mapComponentSetting, serviceAddresses);
        }
        // The data component is registered only when ServerImplTool.isComponentLegal accepts it;
        // its addresses are then left unrewritten in the map.
        if(dataComponentSetting != null && ServerImplTool.isComponentLegal(dataComponentSetting)){
            registerComponentSetting(dataComponentSetting, serviceAddresses);
        }
        if (spatialComponentSetting != null) {
            registerComponentSetting(spatialComponentSetting, serviceAddresses);
        }

        List<TargetServiceInfo> targetServiceInfos = Lists.newArrayList();
        List<PublishServiceResult> publishServiceResults = new ArrayList<PublishServiceResult>();
        // Each address appears once in the caller's result and once in the list sent to the data
        // service.
        for (Map.Entry<String, ServiceType> entry : serviceAddresses.entrySet()) {
            PublishServiceResult publishServiceResult = new PublishServiceResult();
            publishServiceResult.serviceAddress = entry.getKey();
            publishServiceResult.serviceType = entry.getValue();
            publishServiceResults.add(publishServiceResult);

            TargetServiceInfo targetServiceInfo = new TargetServiceInfo();
            targetServiceInfo.serviceAddress = entry.getKey();
            // The conversion uses the constant name, so TargetServiceType must have a constant
            // with the same name, or valueOf throws IllegalArgumentException.
            targetServiceInfo.serviceType = TargetServiceType.valueOf(entry.getValue().name());
            targetServiceInfos.add(targetServiceInfo);
        }
        // Tells the data service which services now publish it by POSTing to
        // "<dataurl>/publishedservices.json"; the returned string is not used.
        requestTool.request(parameter.dataurl + "/publishedservices.json", RequestTool.HttpMethod.POST, targetServiceInfos, String.class);
        postResult.childContent = publishServiceResults;
    }

    /**
     * Rejects a null parameter, fetches "<dataurl>.json" and decides how the data is published.
     * SMTILES and GEOPACKAGE descriptions become tilesDataInfo and force a single RESTMAP type; a
     * workspace description supplies parameter.workspaceConnectionInfo, which must pass
     * util.checkWorkspaceValid; any other type is turned into filtered datasource infos. It ends
     * by requiring a transportation analyst setting whenever such a type is requested.
     */
    private void validatePublishParameter(PublishServiceParameter parameter) throws JSONException{

        if (parameter == null) {
            throw new IllegalArgumentException("Post entry cannot be null!");
        }
        // The tool is kept in a field because publishServices reuses it for the final POST.
        requestTool = requestToolFactory.newBigDataRequestTool();
        String rsDataInfoJson = requestTool.request(parameter.dataurl+ ".json");
        // An empty or blank response means no description is available, so publishing stops here.
        if(StringUtils.isBlank(rsDataInfoJson)){
            throw new IllegalArgumentException("datastore data url  is not valid ,there is no dataset infomation available !");
        }
        JSONObject jsonObject = new JSONObject(rsDataInfoJson);
        RsDataInfo rsDataInfo = null;
        // JSONObject.get throws a JSONException when the description has no "type" key, so a
        // description without a type fails here.
        if (!(DataType.SMTILES.name().equalsIgnoreCase(jsonObject.get("type").toString()) || DataType.GEOPACKAGE.name().equalsIgnoreCase(jsonObject.get("type").toString()))) {
            rsDataInfo = JsonConverter.parseJson(rsDataInfoJson, RsDataInfo.class);
            if (DataType.WORKSPACE != rsDataInfo.type) {
                this.filteredDatasourceInfos = getFileterDatasourceInfos(rsDataInfo);
            } else {
                parameter.workspaceConnectionInfo = rsDataInfo.workspaceConnInfo.toStandardString();
            }
            if (DataType.WORKSPACE == rsDataInfo.type
                    && !(util.checkWorkspaceValid(parameter.workspaceConnectionInfo))) {
                throw new IllegalArgumentException(resourceManager.getMessage("ValidationResource.checkRequestEntityObjectValid.workspaceConnection.notValid"));
            }
        } else {
            tilesDataInfo = JsonConverter.parseJson(rsDataInfoJson, TilesDataInfo.class);
            ServiceType[] types = {ServiceType.RESTMAP};
            // Overwrites whatever types the client asked for; tile data is only published as a map
            // service.
            parameter.servicesTypes = types;
        }
        ServiceType[] types =  parameter.servicesTypes;
        for (ServiceType type : types) {
            if(ResourceUtil.isSuchType(type,transportationAnalystName) && parameter.transportationAnalystSetting == null){
                throw new IllegalArgumentException("TransportationAnalystSetting cannot be null when publish TransportationAnalyst service !");
            }
        }
    }

    /**
     * Wraps the single provider from writeProviderSetting in a list; publishServices reads only
     * its first element.
     */
    private List<ProviderSetting> getProviderSettings(ServiceType type, PublishServiceParameter parameter,List<FilteredDatasourceInfo> fileterDatasourceInfos)throws InvalidConfigException, JSONException{
        List<ProviderSetting> providerSetttings = new ArrayList<ProviderSetting>();
        providerSetttings.add(writeProviderSetting(type,parameter,fileterDatasourceInfos));
        return providerSetttings;
    }

    /**
     * Uses the first datasource's connection alias; with no datasources, a null connection or a
     * blank alias it falls back to "datastore" followed by Tool.getRandom().
     */
    private String getDefaultServiceName(List<FilteredDatasourceInfo> fileterDatasourceInfos) {
        if(fileterDatasourceInfos == null || fileterDatasourceInfos.size() < 1){
            return "datastore" + Tool.getRandom();
        }
        if( fileterDatasourceInfos.get(0).connInfo != null && !StringUtils.isBlank(fileterDatasourceInfos.get(0).connInfo.alias)){
            return fileterDatasourceInfos.get(0).connInfo.alias;
        } else {
            return "datastore" + Tool.getRandom();
        }
    }

    /**
     * 添加过滤可用的数据源信息
     * @param rsDataInfo
     * @return
     */
    protected List<FilteredDatasourceInfo> getFileterDatasourceInfos(RsDataInfo rsDataInfo) {
        List<FilteredDatasourceInfo> fileterDatasourceInfos =Lists.newArrayList();
        if(rsDataInfo == null || rsDataInfo.datasoruceInfos == null){
            return fileterDatasourceInfos;
        }
        for (RsDatasourceInfo datasourceInfo : rsDataInfo.datasoruceInfos) {
            FilteredDatasourceInfo filteredDatasourceInfo;
            filteredDatasourceInfo = new FilteredDatasourceInfo();
            filteredDatasourceInfo.connInfo = datasourceInfo.connInfo;
            if(filteredDatasourceInfo.connInfo!=null){
                filteredDatasourceInfo.connInfo.connect = true;
            }
            List<String> datasetNames = Lists.newArrayList();
            if (datasourceInfo.datasetInfos == null || datasourceInfo.datasetInfos.size() <= 0) {
                filteredDatasourceInfo.includedDatasetNames = datasetNames;
            } else {
                for (DatasetInfo datasetInfo : datasourceInfo.datasetInfos) {
                    if (datasetInfo instanceof DatasetVectorInfo) {
                        DatasetVectorInfo datasetVectorInfo = (DatasetVectorInfo) datasetInfo;
                        datasetNames.add(datasetVectorInfo.tableName);
                    } else {
                        datasetNames.add(datasetInfo.name);
                    }
                }
                filteredDatasourceInfo.includedDatasetNames = datasetNames;
            }
            fileterDatasourceInfos.add(filteredDatasourceInfo);
        }
        return fileterDatasourceInfos;
    }

    /**
     * Map and data services use the RestServlet interface, spatial analysis uses
     * JaxrsServletForJersey; every existing setting of that servlet type is returned, and when
     * there is none a new one is added to the configuration and the interfaceSettings snapshot is
     * re-read. Other types get an empty list.
     */
    private List<InterfaceSetting> getInterfaceSettings(ServiceType type){
        //求出服务类型相关联的接口配置，没有时新建一个
        InterfaceSetting interfaceSetting = new InterfaceSetting();
        List<InterfaceSetting> settings = new ArrayList<InterfaceSetting>();

        switch (type) {
            case RESTMAP:
            case RESTDATA:
                settings = findInterfaceSettings("com.torrerio.services.rest.RestServlet", type, null);
                if (settings.isEmpty()) {
                    RestConfig config = new RestConfig();
                    // fillInterfaceSetting sets config again to the same object, so this
                    // assignment does not change the outcome.
                    interfaceSetting.config = config;
                    fillInterfaceSetting(interfaceSetting, "rest", "com.torrerio.services.rest.RestServlet", config);
                    this.util.getConfiguration().addInterfaceSetting(interfaceSetting);
                    this.interfaceSettings = this.util.getConfiguration().listInterfaceSettings();
                    settings.add(interfaceSetting);
                }
                break;
            case RESTSPATIALANALYST:
                settings = findInterfaceSettings("com.torrerio.services.rest.JaxrsServletForJersey", type, null);
                if (settings.isEmpty()) {
                    JaxrsConfigForJersey config = new JaxrsConfigForJersey();
                    // The new JAX-RS interface allows cross-origin requests from any origin.
                    config.setAccessControlAllowOrigin("*");
                    fillInterfaceSetting(interfaceSetting, "restjsr", "com.torrerio.services.rest.JaxrsServletForJersey", config);
                    this.util.getConfiguration().addInterfaceSetting(interfaceSetting);
                    this.interfaceSettings = this.util.getConfiguration().listInterfaceSettings();
                    settings.add(interfaceSetting);
                }
                break;
            default:
                break;
        }

        return settings;
    }

    private void fillInterfaceSetting(InterfaceSetting interfaceSetting, String name, String type, Object configObj) {
        interfaceSetting.name = name;
        interfaceSetting.type = type;
        interfaceSetting.config = configObj;
    }

    /**
     * Matches the interfaceSettings snapshot on the servlet type string only; the result is a new
     * list, so adding to it does not change the snapshot.
     */
    private List<InterfaceSetting> findInterfaceSettings(String interfaceName, ServiceType type, String serviceName) {
        List<InterfaceSetting> interfaceSettings = new ArrayList<InterfaceSetting>();

        for (InterfaceSetting interfaceSetting : this.interfaceSettings) {
            if (interfaceSetting.type.equals(interfaceName)) {
                interfaceSettings.add(interfaceSetting);
            }
        }
        return interfaceSettings;
    }
    /**
     * 填补同一个providerSetting下 name／type／config等属性的值
     * @param providerSetting
     */
    private void fillProviderSetting(ProviderSetting providerSetting, String name, String type, Object configObj) {
        // Also marks the provider enabled, so every provider built through here is published
        // active.
        providerSetting.name = name;
        providerSetting.type = type;
        providerSetting.enabled = true;
        providerSetting.config = configObj;
    }

    /**
     * Picks the component implementation and config per type (DataConfig carries the editable
     * flag), fills the setting through buildComponentSetting and records its addresses. For an
     * unhandled type the setting passes through unchanged, and a null one records nothing.
     */
    private ComponentSetting createComponentSetting(ComponentSetting componentSetting, ServiceType type, List<InterfaceSetting> interfaceSettings, ProviderSetting providerSetting, Map<String, ServiceType> serviceAddresses){
        switch (type){
            case RESTMAP:
                componentSetting = buildComponentSetting(componentSetting, interfaceSettings, providerSetting, new MapConfig(), "com.torrerio.services.components.impl.MapImpl" );
                break;
            case RESTDATA:
                DataConfig config = new DataConfig();
                config.setEditable(this.dataEditable);
                componentSetting = buildComponentSetting(componentSetting, interfaceSettings, providerSetting, config, "com.torrerio.services.components.impl.DataImpl" );
                break;
            case RESTSPATIALANALYST:
                componentSetting = buildComponentSetting(componentSetting, interfaceSettings, providerSetting, new DefaultComponentConfig(),"com.torrerio.services.components.impl.SpatialAnalystImpl");
                break;
            default:break;
        }
        recordServiceAddresses(componentSetting, serviceAddresses, type);
        return componentSetting;
    }

    /**
     * Splits the comma-separated interfaceNames, e.g. component "map-roads" with "rest,restjsr"
     * gives "map-roads/rest" and "map-roads/restjsr". An address already present keeps its first
     * service type.
     */
    private void recordServiceAddresses(ComponentSetting componentSetting, Map<String, ServiceType> serviceAddresses,ServiceType serviceType) {
        if(componentSetting != null && componentSetting.interfaceNames != null){
            String[] interfaceNames = componentSetting.interfaceNames.split(",");
            for (String interfaceName : interfaceNames) {
                String serviceAddress = componentSetting.name + "/"+ interfaceName;
                if(!serviceAddresses.containsKey(serviceAddress)){
                    serviceAddresses.put(serviceAddress,serviceType);
                }
            }
        }
    }

    @Override
    final public boolean isUpdate() {
        return true;
    }

    @Override
    final public Object getRequestEntityObject() {
         // PUT bodies are parsed as DeleteServiceParameter and POST bodies as
         // PublishServiceParameter; a parse failure is logged and, like any other method, falls
         // back to the raw entity text.
         try{
            if(this.getRequest().getMethod().equals(Method.PUT)){
                return this.util.getRequestEntityObject(this, DeleteServiceParameter.class);
            }else if(this.getRequest().getMethod().equals(Method.POST)){
                return this.util.getRequestEntityObject(this, PublishServiceParameter.class);
            }
        } catch (Exception e) {
            logger.warn(resourceManager.getMessage("WorkspacesResource.exception"), e);
        }
        return this.getRequest().getEntityAsText();
    }

    /**
     * ResourceUtil.fillConfig may return a new setting or the one passed in, and the result is
     * what callers keep; the instance count from the request then overrides whatever fillConfig
     * set.
     */
    private ComponentSetting buildComponentSetting(ComponentSetting componentSetting, List<InterfaceSetting> interfaceSettings, ProviderSetting providerSetting,
                                                   Object componentConfig, String componentName){
        //填充之前设置的componentSetting参数信息
        componentSetting = ResourceUtil.fillConfig(componentSetting,interfaceSettings,providerSetting, componentConfig, componentName);
        //通过外面设置的参数信息，给componentSetting实例重新选定实例数目
        componentSetting.instanceCount = this.instanceCount;
        return componentSetting;
    }

    private String buildBaseVariableMap(){
        // Cuts the request URL at "manager" and appends "services/", e.g. "<root>/manager/x"
        // becomes "<root>/services/"; if "manager" is absent, indexOf returns -1 and substring
        // throws StringIndexOutOfBoundsException.
        String resourceRef = this.getRequest().getResourceRef().toString();
        String baseUrl = resourceRef.substring(0, resourceRef.indexOf("manager")) + "services/";
        return baseUrl;

    }

    /**
     * 根据已有的componentSettings给componentSetting设定不重复的名称，
     * 并且将componentSetting加入配置中，同时更新服务地址
     * @param componentSetting
     * @param serviceAddresses
     */
    private void registerComponentSetting(ComponentSetting componentSetting, Map<String, ServiceType> serviceAddresses) {
        // Held for the whole rename-and-add step so that no other publication can take the same
        // name in between.
        try {
            lock.lock();
            String baseUrl = buildBaseVariableMap();
            String oldComponentName = componentSetting.name;
            //服务的名称判断
            this.instancesResourceUtil.getAvaliabledComponentName(componentSetting,this.componentSettings,2);
            String newComponentName = componentSetting.name;
            this.util.getConfiguration().addComponentSetting(componentSetting);
            this.componentSettings =this.util.getConfiguration().listComponentSettings();
            // If a component "map-roads" was renamed to N, the key "map-roads/rest" is replaced by
            // baseUrl plus the spelling of "N/rest"; only keys that recordServiceAddresses stored
            // are rewritten.
            String[] interfaceNames = componentSetting.interfaceNames.split(",");
            for(int j=0;j< interfaceNames.length;j++){
                String oldServiceAddress = oldComponentName + "/" + interfaceNames[j];
                String newServiceAddress = newComponentName + "/" + interfaceNames[j];
                String spellingAddress = this.chineseSpelling.getSpelling(newServiceAddress);
                if (serviceAddresses.containsKey(oldServiceAddress)) {
                    ServiceType type = serviceAddresses.get(oldServiceAddress);
                    serviceAddresses.remove(oldServiceAddress);
                    serviceAddresses.put(baseUrl + spellingAddress, type);
                }
            }
        } finally {
            lock.unlock();
        }
    }

    /**
     * Default factory; it hands out the shared RequestTool.instance, so every resource uses the
     * same tool.
     */
    class RequestToolFactoryImpl implements RequestToolFactory {

        @Override
        public RequestTool newBigDataRequestTool() {
            return RequestTool.instance;
        }
    }

    /**
     * 请求构造工厂类接口
     */
    interface RequestToolFactory {

        /**
         * Called once per publication by validatePublishParameter.
         */
        RequestTool newBigDataRequestTool();

    }

    /**
     * Builds a MongoDB tile provider from the tile description; tilesDataInfo.metaData must be
     * non-null for the map name. Connection details are copied only when the tile source is a
     * MongoDBTilesourceInfo and are left unset otherwise. The name is "mongodb-" plus the filtered
     * spelling of the map name, then made unique against this.providerSettings.
     */
    public ProviderSetting getMongoProviderSetting(TilesDataInfo tilesDataInfo) {
        ProviderSetting providerSetting = new ProviderSetting();
        MongoDBTilesourceInfo mongoTileSourceInfo = null;
        if(tilesDataInfo.tileSourceInfo instanceof MongoDBTilesourceInfo) {
            mongoTileSourceInfo = (MongoDBTilesourceInfo)tilesDataInfo.tileSourceInfo;
        }
        MongoDBTileProviderSetting mongoDBTileProviderSetting = new MongoDBTileProviderSetting();
        mongoDBTileProviderSetting.mapName = tilesDataInfo.metaData.mapName;
        if (mongoTileSourceInfo != null) {
            mongoDBTileProviderSetting.database = mongoTileSourceInfo.database;
            mongoDBTileProviderSetting.username = mongoTileSourceInfo.username;
            mongoDBTileProviderSetting.password = mongoTileSourceInfo.password;
            mongoDBTileProviderSetting.serverAdresses = mongoTileSourceInfo.serverAdresses;
        }
        mongoDBTileProviderSetting.tilesetName = tilesDataInfo.tilesetName;
        providerSetting.config = mongoDBTileProviderSetting;
        providerSetting.type = "com.torrerio.services.providers.MongoDBTileProvider";
        providerSetting.name = "mongodb-" + ResourceUtil.filterInvalidChar(this.chineseSpelling.getSpelling(mongoDBTileProviderSetting.mapName));
        this.instancesResourceUtil.getAvaliabledProviderName(providerSetting,this.providerSettings,2);
        return providerSetting;
    }

    /**
     * 校验请求实体对象是否合法
     * @param entity
     */
    public void checkRequestEntityObjectValid(Object entity) {
        // A missing entity is reported to the client as 400 Bad Request rather than as a server
        // error.
        if(entity==null){
            throw new HttpException(Status.CLIENT_ERROR_BAD_REQUEST,"publishServiceParameter is null ");
        }
    }
    /**
     * Re-reads the provider list under the lock before choosing a unique name, so names added by
     * other requests since this resource was created are taken into account; the list is read
     * again after the add.
     */
    private void registerProviderSetting(ProviderSetting providerSetting) throws InvalidConfigException {
        try {
            lock.lock();
            this.providerSettings = this.util.getConfiguration().listProviderSettings();
            this.instancesResourceUtil.getAvaliabledProviderName(providerSetting,this.providerSettings,2);
            this.util.getConfiguration().addProviderSetting(providerSetting);
            this.providerSettings = this.util.getConfiguration().listProviderSettings();
        } finally {
            lock.unlock();
        }
    }
}
