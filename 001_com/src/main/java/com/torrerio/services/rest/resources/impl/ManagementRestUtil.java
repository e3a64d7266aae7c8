/*
 * Backs the management REST resources with shared helpers that read services from a RestContext,
 * validate incoming setting entities and rebuild configuration objects from them. The
 * ServerConfiguration and MonitorManager are captured once in the constructor, and most other
 * services are looked up in the context on each call. getServerConfiguration reads a Config from
 * the ServerManager, which is a separate source from getConfiguration. Validators throw
 * HttpException with a client-error status that propagates to the calling resource. Builders such
 * as getComponentSettingSetByRef and the provider-ref updaters build new setting sets from copies
 * of the stored entries. Other helpers check files, URLs, IP wildcards, workspaces and data
 * sources, assemble paged cluster member and tile storage listings, and locate log configuration
 * files under the server config directory.
 */
package com.torrerio.services.rest.resources.impl;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.google.common.collect.Maps;
import com.torrerio.data.Datasource;
import com.torrerio.data.Workspace;
import com.torrerio.datacatalog.datastoreserver.DataCatalogServer;
import com.torrerio.machinelearning.handler.MachineLearningServer;
import com.torrerio.processing.jobserver.StreamingServiceServer;
import com.torrerio.server.api.MultiWorkerConfiguration;
import com.torrerio.server.api.WorkspaceInfoGetter;
import com.torrerio.server.common.MetaInfoContainer;
import com.torrerio.server.config.AccessMatcher;
import com.torrerio.server.config.AdminSetting;
import com.torrerio.server.config.ClientIPMatcher;
import com.torrerio.server.config.ClusterMemberInfo;
import com.torrerio.server.config.ClusterReporterConfig;
import com.torrerio.server.config.ComponentSetting;
import com.torrerio.server.config.ComponentSettingSet;
import com.torrerio.server.config.Config;
import com.torrerio.server.config.InstanceInfo;
import com.torrerio.server.config.InstanceNameMatcher;
import com.torrerio.server.config.InterfaceSetting;
import com.torrerio.server.config.ProviderSetting;
import com.torrerio.server.config.ProviderSettingSet;
import com.torrerio.server.config.ReporterInfo;
import com.torrerio.server.config.ReporterSetting;
import com.torrerio.server.config.RepositoryManager;
import com.torrerio.server.config.RequestHostMatcher;
import com.torrerio.server.config.SecurityRule;
import com.torrerio.server.config.SecuritySetting;
import com.torrerio.server.config.SecurityToken;
import com.torrerio.server.config.ServerConfiguration;
import com.torrerio.server.config.TypeDefinition;
import com.torrerio.server.host.webapp.handlers.distributeanalyst.DistributeAnalystServer;
import com.torrerio.server.host.webapp.handlers.geoprocessing.GeoprocessingServer;
import com.torrerio.server.impl.ServerImpl;
import com.torrerio.server.impl.monitor.MonitorManager;
import com.torrerio.services.cluster.MonitorFactory;
import com.torrerio.services.cluster.api.SparkServerManager;
import com.torrerio.services.components.TileMaster;
import com.torrerio.services.components.commontypes.DatasourceConnectionInfo;
import com.torrerio.services.components.commontypes.EngineType;
import com.torrerio.services.components.commontypes.Member;
import com.torrerio.services.dataflow.interfaces.DataFlowServiceServer;
import com.torrerio.services.geocdn.tiledelivery.TileDelivery;
import com.torrerio.services.ogc.SLDUtils100;
import com.torrerio.datacatalog.datastoreserver.DataSourceFactory;
import com.torrerio.datacatalog.datastoreserver.impl.DefaultDataSourceFactory;
import com.torrerio.services.providers.InvalidWorkspaceException;
import com.torrerio.services.providers.WorkspaceConnectionInfo;
import com.torrerio.services.providers.WorkspaceContainer;
import com.torrerio.services.rest.HttpException;
import com.torrerio.services.rest.RestContext;
import com.torrerio.services.rest.decoders.Decoder;
import com.torrerio.services.rest.management.ComponentSettingRef;
import com.torrerio.services.rest.management.ComponentSettingSetRef;
import com.torrerio.services.rest.management.ControlledClusterMemberInfo;
import com.torrerio.services.rest.management.JsConfig;
import com.torrerio.services.rest.management.ProviderSettingRef;
import com.torrerio.services.rest.management.ProviderSettingSetRef;
import com.torrerio.services.rest.management.PublishStreamingServiceParam;
import com.torrerio.services.rest.management.ServerManager;
import com.torrerio.services.rest.management.ServiceType;
import com.torrerio.services.rest.management.TileStorageInfo;
import com.torrerio.services.rest.resources.ResourceBase;
import com.torrerio.services.rest.util.JsonConverter;
import com.torrerio.services.tilesource.MetaData;
import com.torrerio.services.tilesource.TileSource;
import com.torrerio.services.tilesource.TileSourceContainer;
import com.torrerio.services.tilesource.TileSourceInfo;
import com.torrerio.services.tilesource.TileStoreManager;
import com.torrerio.services.tilesource.TileVersion;
import com.torrerio.services.tilesource.Tileset;
import com.torrerio.services.tilesource.TilesetInfo;
import com.torrerio.services.util.DESUtil;
import com.torrerio.services.util.LogUtil;
import com.torrerio.services.util.ProductTypeUtil;
import com.torrerio.services.util.ResourceManager;
import com.torrerio.services.util.SQLiteUtil;
import com.torrerio.services.util.Tool;
import com.torrerio.services.util.XMLTool;
import com.torrerio.services.util.log.LogManager;
import com.torrerio.services.wms.SLDConfig;
import com.torrerio.services.wms.WMSConfig;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Field;
import java.net.URL;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.opengis.sld.v_1_0_0.LineSymbolizer;
import net.opengis.sld.v_1_0_0.PointSymbolizer;
import net.opengis.sld.v_1_0_0.PolygonSymbolizer;
import net.opengis.sld.v_1_0_0.SymbolizerType;
import net.opengis.sld.v_1_0_0.TextSymbolizer;

import org.apache.commons.lang3.StringUtils;
import org.restlet.Request;
import org.restlet.data.Method;
import org.restlet.data.Reference;
import org.restlet.data.Status;
import org.restlet.representation.Variant;
import org.slf4j.cal10n.LocLogger;
import org.w3c.dom.Document;
import org.w3c.dom.Node;

/**
 * tools for resource of management
 */
class ManagementRestUtil {
    /**
     * Shared message bundle for the error texts below. Both it and the logger are static, so
     * static methods such as checkPublishStreamingServiceParam can use them without an instance.
     */
    private static final ResourceManager resourceManager = ManagementResourceUtil.getResourceManager();
    private static final LocLogger logger = LogUtil.getLocLogger(ManagementRestUtil.class, resourceManager);

    /**
     * File names resolved against getServerConfigFilePath by getLogConfigPath,
     * getDistributeLogConfigPath and getKmlStyleConfigPath. The KML entry carries its own
     * subdirectory.
     */
    static final String iserverLogConfigFile = "iserver-log4j.properties";
    final static String distributeLogConfigFile = "distribute-log4j.properties";
    static final String kmlStylesConfigFile = "config/kmlStyles.xml";
    /**
     * Global property read by getClusterMemberInfos. Per-member authorization is turned on only by
     * a value that Boolean.parseBoolean accepts as true.
     */
    private static final String clusterSecurityEnabledKey = "clusterSecurityEnabled";
    /**
     * These three paths are assigned once in the static block below and handed out by the
     * protected static getters.
     */
    private static String authorityFilePath;
    private static String unAuthorityFilePath;
    private static String iExpressOfflineLicFilePath;


    /**
     * Used by getDistributeLogManager. When the config-directory copy is missing, the class-path
     * resource at the default path is copied to the WEB-INF path, resolved through
     * Tool.getApplicationPath.
     */
    private static final String distributeLogWebInfPath = "WEB-INF/distribute-log4j.properties";
    private static final String distributeLogDefaultPath = "config/log/distribute-log4j.properties";

    static {
        // uncapitalize lowers only the first character, so an os.name such as "Windows 10" becomes
        // "windows 10" and matches. Every other system takes the /tmp branch.
        if (StringUtils.uncapitalize(System.getProperty("os.name")).contains("windows")) {
            // On Windows the directory comes from the TMP environment variable, and new
            // File(...).getPath() normalises it before the file names are appended.
            String tmp = new File(System.getenv("TMP")).getPath();

            authorityFilePath = tmp + File.separator + "authoriedFile.xml";
            unAuthorityFilePath = tmp + File.separator + "unAuthoriedFile.xml";
            iExpressOfflineLicFilePath = tmp + File.separator + "iExpressOfflineLicFile.xml";
        } else {
            String tmp = "/tmp";

            // Outside Windows the file names start with a dot, which hides them from ordinary
            // directory listings on Unix-like systems.
            authorityFilePath = tmp + File.separator + ".authoriedFile.xml";
            unAuthorityFilePath = tmp + File.separator + ".unAuthoriedFile.xml";
            iExpressOfflineLicFilePath = tmp + File.separator + ".iExpressOfflineLicFile.xml";
        }
    }

    private RestContext restContext;
    private ServerConfiguration serverConfiguration = null;
    private MonitorManager monitorManager = null;
    private MetaInfoContainer metaInfoContainer;

    /**
     * serverConfiguration and monitorManager are taken from the context once here. Each stays null
     * if the context held no object of the right type, and getConfiguration and getMonitorManager
     * then return that null.
     */
    public ManagementRestUtil(RestContext context) {
        super();
        this.restContext = context;
        Object contextObj = context.get("serverConfiguration");
        if (contextObj instanceof com.torrerio.server.config.ServerConfiguration) {
            this.serverConfiguration = (com.torrerio.server.config.ServerConfiguration) contextObj;
        }
        contextObj = context.get("monitorManager");
        if (contextObj instanceof MonitorManager) {
            this.monitorManager = (MonitorManager) contextObj;
        }
    }

    public MetaInfoContainer getMetaInfoContainer() {

        // The context key is spelled with a lower-case c. An absent or wrong-typed entry gives
        // null rather than an exception, unlike getServerManager.
        Object contextObj = restContext.get("metaInfocontainer");
        if (contextObj instanceof MetaInfoContainer) {
            return (MetaInfoContainer)contextObj;
        }
        return null;
    }

    public final Config getServerConfiguration() {

        // This Config comes from the ServerManager, not from the ServerConfiguration cached in the
        // constructor. The validators below use it for lookups by name, while the provider-ref
        // updaters write through getConfiguration.
        Config config = getServerManager().getConfig();
        if (config == null) {
            throw new IllegalStateException(resourceManager.getMessage(
                    "ManagementRestUtil.getServerConfiguration.serverconfig.null"));
        }
        return config;

    }

    public final String getServerConfigFilePath() {
        // serverConfigPath names the directory that holds the system XML read by getAdminSetting
        // and the log and KML configuration files. A missing or wrong-typed entry throws with the
        // same message key as getServerConfiguration.
        Object obj = this.restContext.get("managementServiceConfig");
        if (obj instanceof com.torrerio.services.rest.management.Config) {
            return ((com.torrerio.services.rest.management.Config) obj).serverConfigPath;
        }
        throw new IllegalStateException(resourceManager.getMessage(
                "ManagementRestUtil.getServerConfiguration.serverconfig.null"));
    }

    /**
     * 获取授权文件路径
     */
    protected static String getAuthourityFile() {
        // Path computed once in the static block, inside the temporary directory chosen for the
        // running operating system.
        return authorityFilePath;
    }

    /**
     * 获取非授权文件路径
     */
    protected static String getUnAuthourityFile() {
        return unAuthorityFilePath;
    }

    protected static String getIexpressOffineLicFile() {
        return iExpressOfflineLicFilePath;
    }

    public final ServerManager getServerManager() {

        // A missing or wrong-typed entry throws IllegalStateException, so every method that needs
        // a Config fails immediately when no manager was registered.
        Object obj = this.restContext.get("serverManager");
        if (obj instanceof ServerManager) {
            return (ServerManager) obj;
        }
        throw new IllegalStateException("ServerManager is null");

    }

    public ServerConfiguration getConfiguration() {
        return this.serverConfiguration;
    }

    public MonitorManager getMonitorManager() {
        return this.monitorManager;
    }

    public ServerImpl getServer() {
        Object obj = this.restContext.get("com.torrerio.server.serverimpl");
        if (obj instanceof ServerImpl) {
            return (ServerImpl) obj;
        }
        throw new IllegalStateException(resourceManager.getMessage(
                "ManagementRestUtil.getServerConfiguration.ServerImpl.null"));
    }

    /**
     * 获取请求服务名，并且去掉扩展名。
     * 现在请求资源的URI与扩展名无关，所以去掉扩展名以便于服务名的精确的匹配
     *
     * @param request 请求
     * @return 服务名
     */
    public final String getComponentName(Request request) {
        if (request == null) {
            throw new IllegalArgumentException(resourceManager.getMessage(
                    "ManagementRestUtil.argument.request.null"));
        }

        // A missing attribute gives null instead of an error. The name is decoded before the
        // extension is cut, so "map-world.rjson" yields "map-world". "a.b.c" yields "a.b", because
        // only the part from the last dot is dropped.
        String componentName = (String) request.getAttributes().get("componentName");
        if (componentName == null) {
            return null;
        }
        componentName = Reference.decode(componentName);

        if (componentName.indexOf('.') != -1) {
            componentName = componentName.substring(0, componentName.lastIndexOf('.'));
        }

        return componentName;
    }

    public final Object getClusterReporterConfig() {
        // Builds a detached view of the reporters for the response. Tokens are decrypted on the
        // copies, and an empty decrypted token is reported as null. A null reporter list leaves
        // config.reporters unset, and null entries are skipped.
        ClusterReporterConfig config = new ClusterReporterConfig();
        List<ReporterInfo> reporters = getConfiguration().getReporterInfos();
        if (reporters != null) {
            config.reporters = new ArrayList<ReporterSetting>(reporters.size());
            for (ReporterSetting setting : reporters) {
                if (setting == null) {
                    continue;
                }
                setting = new ReporterSetting(setting); // 防止影响ServerConfig的内存内容
                if (setting.token != null) {
                    setting.token = DESUtil.decryptString(setting.token);
                }
                if ("".equals(setting.token)) {
                    setting.token = null;
                }
                config.reporters.add(setting);
            }
        }
        return config;
    }

    public final String getProviderName(Request request) {
        if (request == null) {
            throw new IllegalArgumentException(resourceManager.getMessage(
                    "ManagementRestUtil.argument.request.null"));
        }
        // Uses the same decode-then-strip steps as getComponentName for the providerName
        // attribute, so only the text after the last dot is removed.
        String providerName = (String) request.getAttributes().get("providerName");
        providerName = Reference.decode(providerName);
        if (providerName.indexOf('.') != -1) {
            providerName = providerName.substring(0, providerName.lastIndexOf('.'));
        }
        return providerName;
    }

    public final String getInterfaceSettingName(Request request) {
        if (request == null) {
            throw new IllegalArgumentException(resourceManager.getMessage(
                    "ManagementRestUtil.argument.request.null"));
        }
        // Unlike getComponentName, a missing name is an error here. The null check runs on the
        // decoded value.
        String interfaceName = (String) request.getAttributes().get("interfaceName");
        interfaceName = Reference.decode(interfaceName);
        if (interfaceName == null) {
            throw new IllegalStateException(resourceManager.getMessage(
                    "ManagementRestUtil.getInterfaceSettingName.serviceName.null"));
        }

        if (interfaceName.indexOf('.') != -1) {
            interfaceName = interfaceName.substring(0, interfaceName.lastIndexOf('.'));
        }

        return interfaceName;
    }

    public final boolean isProviderSettingExist(String providerSettingName) {
        if (providerSettingName == null) {
            throw new IllegalArgumentException(
                    resourceManager.getMessage("ManagementRestUtil.isProviderSettingExist.argument.null"));
        }
        // Existence is decided by the Config from getServerConfiguration, so this method and the
        // ref checks below see the same setting list.
        if (getServerConfiguration().getProviderSetting(providerSettingName) != null) {
            return true;
        }
        return false;
    }

    public final <T> T getRequestEntityObject(ResourceBase resource, Class<T> cls) {
        if (resource == null) {
            throw new IllegalArgumentException(
                    resourceManager.getMessage("ManagementRestUtil.getRequestEntityObject.argument.null"));
        }
        Request request = resource.getRequest();
        // When the request carries no entity text, the result is null rather than an error, so
        // callers must handle a missing body themselves.
        String str = request.getEntityAsText();
        if (str == null) {
            return null;
        }
        Variant v = resource.getRequestEntityVariant();
        // The decoder is chosen from the media type of the request entity's variant. An
        // unsupported type yields 406 before any decoding is tried.
        Decoder decoder = resource.getAdaptedDecoder(v.getMediaType());
        if (decoder == null) {
            throw new HttpException(Status.CLIENT_ERROR_NOT_ACCEPTABLE,
                    resourceManager.getMessage("ManagementRestUtil.getRequestEntityObject.mediatype.notsupported",
                            v.getMediaType().toString()));
        }
        // HttpException is unchecked and is caught here as well. The 406 that decodeEntity throws
        // on a decoding failure therefore reaches the client as a 400 with the same message.
        try {
            return decodeEntity(cls, str, decoder);

        } catch (Exception e) {
            logger.warn(e.getMessage(), e.getCause());
            throw new HttpException(Status.CLIENT_ERROR_BAD_REQUEST, e.getMessage(), e);
        }

    }

    private <T> T decodeEntity(Class<T> cls, String str, Decoder decoder) {
        T obj = null;
        try {
            // A decoder may return null, and that null is passed back unchanged.
            obj = decoder.toObject(str, cls);
        } catch (Exception e) {
            throw new HttpException(Status.CLIENT_ERROR_NOT_ACCEPTABLE,
                    resourceManager.getMessage("ManagementRestUtil.decode.notsupported", cls.getName()), e);
        }
        // FIXME 如果对象为null，或者内容为空是否抛异常
        return obj;
    }

    /**
     * 对于ComponentSettingSetRef的检查
     */
    @SuppressWarnings("incomplete-switch")
    public void checkComponentSettingSetRef(Object obj, Method method) {
        // 合法性检查
        if (method == null) {
            throw new HttpException(Status.CLIENT_ERROR_BAD_REQUEST,
                    resourceManager.getMessage("ManagementRestUtil.checkComponentSettingSetRef.argument.method.null"));
        }
        if (obj == null) {
            throw new HttpException(Status.CLIENT_ERROR_BAD_REQUEST,
                    resourceManager.getMessage("ManagementRestUtil.checkComponentSettingSetRef.argument.obj.null"));
        }

        // The argument is cast without a type check, so callers must pass a
        // ComponentSettingSetRef.
        ComponentSettingSetRef entity = (ComponentSettingSetRef) obj;

        if (entity.name == null || entity.name.equals("")) {
            throw new HttpException(Status.CLIENT_ERROR_BAD_REQUEST, resourceManager.getMessage(
                    "ManagementRestUtil.checkComponentSettingSetRef.componentSettingSet.name.null"));
        }
        // post 的情况下，先检查是否componentSettingSet已经存在
        if (getServerConfiguration().getComponentSettingSet(entity.name) != null) {
            if (method.equals(Method.POST)) {
                throw new HttpException(Status.CLIENT_ERROR_BAD_REQUEST, resourceManager.getMessage(
                        "ManagementRestUtil.checkComponentSettingSetRef.componentSettingSet.isExist", entity.name));
            }
        }
        // 添加settings
        if (entity.settings == null) {
            throw new HttpException(Status.CLIENT_ERROR_BAD_REQUEST, resourceManager.getMessage(
                    "ManagementRestUtil.checkComponentSettingSetRef.componentSettingSet.settings.null"));
        }
        // Every entry must be non-null, named, and refer to a component setting already in the
        // configuration. The first violation ends validation with a 400.
        for (ComponentSettingRef item : entity.settings) {
            if (item == null) {
                throw new HttpException(Status.CLIENT_ERROR_BAD_REQUEST, "setting contains null element "); // 需要国际化
            }
            if (item.name == null || item.name.equals("")) {
                throw new HttpException(Status.CLIENT_ERROR_BAD_REQUEST, "component name is necessary  "); // 需要国际化
            }
            // 必须是已经存在的
            if (getServerConfiguration().getComponentSetting(item.name) == null) {
                throw new HttpException(Status.CLIENT_ERROR_BAD_REQUEST, " component " + item.name + " does not exist"); // 需要国际化
            }

        }

    }

    @SuppressWarnings("incomplete-switch")
    public void checkProviderSettingSetRef(ProviderSettingSetRef entity, Method method) {
        // 合法性检查
        if (entity == null) {
            // Follows the same steps as checkComponentSettingSetRef for provider setting sets, but
            // its messages are fixed English text rather than resource bundle entries.
            throw new HttpException(Status.CLIENT_ERROR_BAD_REQUEST, "the providerSettingSetRef can not be null");
        }

        if (entity.name == null || entity.name.equals("")) {
            throw new HttpException(Status.CLIENT_ERROR_BAD_REQUEST, " componentSettingSet name can not be null");
        }

        // POST 时不允许已存在同名的providerSettingSet
        if (getServerConfiguration().getProviderSettingSet(entity.name) != null) {
            // Only POST treats an existing set of the same name as a conflict.
            if (method.equals(Method.POST)) {
                throw new HttpException(Status.CLIENT_ERROR_BAD_REQUEST,
                        " providerSettingSet " + entity.name + " exists yet");
            }
        }
        // 添加settings
        if (entity.settings == null) {
            throw new HttpException(Status.CLIENT_ERROR_BAD_REQUEST, " settings can not be null");
        }

        for (ProviderSettingRef item : entity.settings) {
            if (item == null) {
                throw new HttpException(Status.CLIENT_ERROR_BAD_REQUEST, "settings contain null element ");
            }
            if (item.name == null || item.name.equals("")) {
                throw new HttpException(Status.CLIENT_ERROR_BAD_REQUEST, "the setting's name can not be null ");
            }
            // 必须是已经存在的
            if (getServerConfiguration().getProviderSetting(item.name) == null) {
                throw new HttpException(Status.CLIENT_ERROR_BAD_REQUEST,
                        " providerSetting " + item.name + " does not exist"); // 需要国际化
            }
        }

    }

    /**
     * 根据{@link ProviderSettingSetRef} 获取{@link ProviderSettingSet}
     */
    public ProviderSettingSet getProviderSettingSet(ProviderSettingSetRef entity) {
        // Each non-null reference becomes a copy of the stored provider setting, carrying the
        // reference's enabled flag. Every name must therefore resolve, which
        // checkProviderSettingSetRef verifies beforehand. A null settings list leaves
        // setting.settings null.
        ProviderSettingSet setting = new ProviderSettingSet();
        setting.name = entity.name;
        if (entity.settings != null) {
            setting.settings = new ArrayList<ProviderSetting>();
            for (ProviderSettingRef item : entity.settings) {
                if (item == null) {
                    continue;
                }
                ProviderSetting providersetting = getServerConfiguration().getProviderSetting(item.name).copy();
                providersetting.enabled = item.enabled;
                setting.settings.add(providersetting);
            }
        }
        return setting;
    }

    /**
     * 根据componentSettingSetRef构造ComponentSettingSet
     */
    public ComponentSettingSet getComponentSettingSetByRef(ComponentSettingSetRef entity) {
        // name, alias and interfaceNames are taken over as they are. When settings is null, the
        // set is returned without a settings list.
        ComponentSettingSet set = new ComponentSettingSet();
        set.name = entity.name;
        set.alias = entity.alias;
        set.interfaceNames = entity.interfaceNames;
        if (entity.settings == null) {
            return set;
        }
        set.settings = new ArrayList<ComponentSetting>();
        for (ComponentSettingRef item : entity.settings) {
            if (item == null) {
                continue;
            }
            // An unknown name is reported as a 400. The copy keeps the stored component setting
            // untouched when enabled is set from the reference.
            ComponentSetting setting = getServerConfiguration().getComponentSetting(item.name);
            if (setting == null) {
                throw new HttpException(Status.CLIENT_ERROR_BAD_REQUEST, "component " + item.name + " does not exist");
            }
            setting = setting.copy();
            setting.enabled = item.enabled;
            set.settings.add(setting);
        }
        return set;
    }

    /**
     * 对单个服务配置进行校验
     */
    public void checkInterfaceSettingValid(InterfaceSetting interfaceSettings) {
        if (interfaceSettings == null) {
            String message = resourceManager.getMessage("ManagementRestUtil.argument.null",
                    new String[] { "checkInterfaceSettingValid", "interfaceSetting" });
            throw new HttpException(Status.CLIENT_ERROR_BAD_REQUEST, message);
        }
        // Checks run in this order: name, type, the forbidden handler servlet type, then the SLD
        // files of a WMS config. The first failure throws a 400.
        String interfaceName = interfaceSettings.name;
        if (interfaceName == null || interfaceName.equals("")) {
            throw new HttpException(Status.CLIENT_ERROR_BAD_REQUEST, resourceManager.getMessage(
                    "ManagementRestUtil.checkInterfaceSettingValid.interfaceSetting.name.null"));
        }
        if (interfaceSettings.type == null) {
            throw new HttpException(Status.CLIENT_ERROR_BAD_REQUEST, resourceManager.getMessage(
                    "ManagementRestUtil.checkInterfaceSettingValid.interfaceSetting.type.null"));
        }
        if ("com.torrerio.services.handler.HandlerServlet".equals(interfaceSettings.type)) {
            throw new HttpException(Status.CLIENT_ERROR_BAD_REQUEST, "Interface 'Handler' is not allowed created by rest api.");
        }
        // 如果是wms，对其中的WMSConfig进行校验
        if (interfaceSettings.config instanceof WMSConfig) {
            checkSldConfig((WMSConfig) interfaceSettings.config);
        }
    }

    /**
     * 检查节点定义是否有效
     */
    public void checkInstanceInfoValid(InstanceInfo instanceInfo, List<InstanceInfo> instanceInfos, String id) {
        // The id is assigned before validation, so the passed object changes even when a later
        // check throws.
        instanceInfo.id = id;
        if (StringUtils.isEmpty(instanceInfo.name)) {
            throw new HttpException(Status.CLIENT_ERROR_BAD_REQUEST, "服务实例名称不能为空。");
        }
        // The name must exactly match an entry of instanceInfos, and it is expected in the form
        // component/interface, such as "map-world/rest".
        if (!containsInstanceName(instanceInfo.name, instanceInfos)) {
            throw new HttpException(Status.CLIENT_ERROR_BAD_REQUEST, "服务实例不存在。");
        }
        // For "map-world/rest", index is 9, the component part is "map-world" and the interface
        // part is "rest". A component set of that name wins over a component setting of the same
        // name. Fields the client already filled are left as they are.
        int index = instanceInfo.name.indexOf("/");
        if (StringUtils.isEmpty(instanceInfo.componentName) && StringUtils.isEmpty(instanceInfo.componentSetName)) {
            String name = instanceInfo.name.substring(0, index);
            if (getServerConfiguration().getComponentSettingSet(name) != null) {
                instanceInfo.componentSetName = name;
            } else if (getServerConfiguration().getComponentSetting(name) != null) {
                instanceInfo.componentName = name;
            } else {
                throw new HttpException(Status.CLIENT_ERROR_BAD_REQUEST, "服务实例不存在。");
            }
        }
        if (StringUtils.isEmpty(instanceInfo.interfaceName)) {
            instanceInfo.interfaceName = instanceInfo.name.substring(index + 1);
        }
    }

    private boolean containsInstanceName(String name, List<InstanceInfo> instanceInfos) {
        // Linear search by exact name that stops at the first match.
        boolean found = false;
        for (InstanceInfo instanceInfo : instanceInfos) {
            if (instanceInfo.name.equals(name)) {
                found = true;
                break;
            }
        }
        return found;
    }

    /**
     * 校验WMS配置中的各类SLD样式文件
     */
    private void checkSldConfig(WMSConfig wmsConfig) {
        // A WMS config without an sld block passes. The four style lists are checked in the order
        // point, line, polygon, text. Each is compared against a fresh symbolizer instance that
        // only supplies the expected class.
        if (wmsConfig.sld != null) {
            SLDConfig sldConfig = wmsConfig.sld;
            // 点sld检查
            String[] sldPointStyles = sldConfig.pointStyles;
            String errorMessage = resourceManager.getMessage("ManagementRestUtil.checkPointSLD.invalid");
            PointSymbolizer pointSymbolizer = new PointSymbolizer();
            checkSldStyles(sldPointStyles, pointSymbolizer, errorMessage);
            // 线sld检查
            String[] sldLineStyles = sldConfig.lineStyles;
            errorMessage = resourceManager.getMessage("ManagementRestUtil.checkLineSLD.invalid");
            LineSymbolizer lineSymbolizer = new LineSymbolizer();
            checkSldStyles(sldLineStyles, lineSymbolizer, errorMessage);

            // 面状sld检查
            String[] sldPolygonStyles = sldConfig.polygonStyles;
            errorMessage = resourceManager.getMessage("ManagementRestUtil.checkPolygonSLD.invalid");
            PolygonSymbolizer polygonSymbolizer = new PolygonSymbolizer();
            checkSldStyles(sldPolygonStyles, polygonSymbolizer, errorMessage);

            // 文本sld检查
            String[] sldTextStyles = sldConfig.textStyles;
            errorMessage = resourceManager.getMessage("ManagementRestUtil.checkTextSLD.invalid");
            TextSymbolizer textSymbolizer = new TextSymbolizer();
            checkSldStyles(sldTextStyles, textSymbolizer, errorMessage);
        }
    }

    /**
     * A null list passes. Each entry is resolved to an application path, and the file must exist,
     * must parse, and must parse to exactly the symbolizer's class.
     */
    private void checkSldStyles(String[] sldStyles, SymbolizerType symbolizer, String errorMessage) {
        if (sldStyles == null) {
            return;
        }
        for (String sldPointStyle : sldStyles) {
            // The loop variable is reassigned to the resolved path, so error messages show the
            // resolved path rather than the configured one.
            sldPointStyle = Tool.getApplicationPath(sldPointStyle);
            // 文件不存在
            checkSldFileExists(sldPointStyle);
            // 文件存在，无法解析
            SymbolizerType type = null;
            if (sldPointStyle != null) {
                try {
                    type = SLDUtils100.getSymbolizerType(new FileInputStream(sldPointStyle));
                } catch (Exception e) {
                    throw new HttpException(Status.CLIENT_ERROR_BAD_REQUEST,
                            resourceManager.getMessage("ManagementRestUtil.parseFile.error", sldPointStyle), e);
                }
                // 自定义SLD文件与symbol的class不同，依然认为不通过
                if (!type.getClass().equals(symbolizer.getClass())) {
                    throw new HttpException(Status.CLIENT_ERROR_BAD_REQUEST, sldPointStyle + errorMessage);
                }
            }
        }
    }

    private void checkSldFileExists(String sldPointStyle) {
        // A null path passes here, and checkSldStyles then skips parsing it.
        if ((null != sldPointStyle) && !(new File(sldPointStyle)).exists()) {
            throw new HttpException(Status.CLIENT_ERROR_BAD_REQUEST,
                    resourceManager.getMessage("ManagementRestUtil.checkSLDFile.unexist", sldPointStyle));
        }
    }

    /**
     * 导入一个服务ref
     *
     * @param settingName
     * @param addingRef
     * @return
     */
    public boolean addProviderSettingRef(String settingName, ProviderSettingRef addingRef) {
        // The new set holds copies of the existing entries, followed by the named provider setting
        // with the reference's enabled flag. Entries with the same name are not removed first,
        // unlike in updateProviderSettingRef. settingName must name an existing set. The result is
        // written through getConfiguration, and true comes back whenever nothing throws.
        ProviderSettingSet oldSetting = getServerConfiguration().getProviderSettingSet(settingName);
        // 完成深拷贝
        ProviderSettingSet setting = new ProviderSettingSet();
        setting.name = oldSetting.name;
        setting.settings = new ArrayList<ProviderSetting>();
        for (ProviderSetting providerSetting : oldSetting.settings) {
            setting.settings.add(providerSetting.copy());
        }
        ProviderSetting providerSetting = getServerConfiguration().getProviderSetting(addingRef.name);
        providerSetting.enabled = addingRef.enabled;
        setting.settings.add(providerSetting);
        getConfiguration().updateProviderSettingSet(settingName, setting);
        return true;
    }

    /**
     * 移除一个引用
     *
     * @param settingName
     * @param removingRef
     * @return
     */
    public boolean removeProviderSettingRef(String settingName, String removingRef) {
        // Every entry whose name equals removingRef is dropped, not only the first, and entries
        // with a null name are kept. Removing a name that is absent still rewrites the set
        // unchanged.
        ProviderSettingSet oldSetting = getServerConfiguration().getProviderSettingSet(settingName);
        // 完成深拷贝
        ProviderSettingSet setting = new ProviderSettingSet();
        setting.name = oldSetting.name;
        setting.settings = new ArrayList<ProviderSetting>();
        for (ProviderSetting providerSetting : oldSetting.settings) {
            if (providerSetting.name != null && providerSetting.name.equals(removingRef)) {
                continue;
            }
            setting.settings.add(providerSetting.copy());
        }
        getConfiguration().updateProviderSettingSet(settingName, setting);
        return true;
    }

    /**
     * 更新一个服务
     *
     * @param settingName
     * @param updateingRef
     * @return
     */
    public boolean updateProviderSettingRef(String settingName, ProviderSettingRef updateingRef) {
        // Works like a removal followed by an addition: all entries of that name are dropped, then
        // the stored setting is appended with the new enabled flag. For [a, b, c] with an update
        // of b, the result is [a, c, b], so the updated entry moves to the end.
        ProviderSettingSet oldSetting = getServerConfiguration().getProviderSettingSet(settingName);
        // 完成深拷贝
        ProviderSettingSet setting = new ProviderSettingSet();
        setting.name = oldSetting.name;
        setting.settings = new ArrayList<ProviderSetting>();
        for (ProviderSetting providerSetting : oldSetting.settings) {
            if (providerSetting.name != null && providerSetting.name.equals(updateingRef.name)) {
                continue;
            }
            setting.settings.add(providerSetting.copy());
        }

        ProviderSetting providerSetting = getServerConfiguration().getProviderSetting(updateingRef.name);
        providerSetting.enabled = updateingRef.enabled;
        setting.settings.add(providerSetting);

        getConfiguration().updateProviderSettingSet(settingName, setting);
        return true;
    }

    /**
     * 对byte数组计算MD5摘要，并返回结果
     *
     * @param results
     * @return
     */
    public byte[] encrypt(byte[] results) {
        // Returns the 16-byte MD5 digest of the input. If MD5 were unavailable, the result would
        // stay an empty array and only a warning would be logged.
        byte[] encry = new byte[0];
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            digest.update(results);
            encry = digest.digest();
        } catch (NoSuchAlgorithmException e) {
            logger.warn(e.getMessage(), e.getCause(), e);
        }
        return encry;
    }

    /**
     * 比较两数组
     *
     * @param msg1
     * @param msg2
     * @return
     */
    public boolean isEqual(byte[] msg1, byte[] msg2) {
        // Arrays of different lengths give false without comparing content. Otherwise the loop
        // stops at the first differing byte: {1,2,3} against {1,2,4} fails at index 2.
        boolean equal = false;
        if (msg1.length == msg2.length) {
            equal = true;
            for (int i = 0; i < msg1.length; i++) {
                if (msg1[i] != msg2[i]) {
                    equal = false;
                    break;
                }
            }
        }
        return equal;
    }

    /**
     * The administrator of the management login: userName and password of the security element of the
     * config directory's iserver-system.xml (written when the administrator is made, Manager.addAdminUser; the
     * password as byteArrayToString of its MD5 digest, as PasswordSettingResource writes it). Fields stay null
     * where the file holds none.
     */
    public AdminSetting getAdminSetting() {
        // Throws if getServerConfigFilePath finds no management config. The security node is
        // located under management, below the document element.
        Document document = XMLTool.parse(new File(getServerConfigFilePath(), "iserver-system.xml"));
        Node security = XMLTool.getNode(document.getDocumentElement(), "management", "security");
        AdminSetting adminSetting = new AdminSetting();
        adminSetting.userName = XMLTool.getNodeText(XMLTool.getChildNode(security, "userName"));
        adminSetting.password = XMLTool.getNodeText(XMLTool.getChildNode(security, "password"));
        return adminSetting;
    }

    /**
     * The MD5 digest of the administrator's password (getAdminSetting), read back from byteArrayToString's form;
     * null when none is written.
     */
    public byte[] getAdminPasswordBytes() {
        // Reverses byteArrayToString. The stored text "12, -5, 33" splits on commas into "12", "
        // -5" and " 33", which are trimmed and parsed to {12, -5, 33}. Non-numeric pieces, or
        // values outside -128..127, throw NumberFormatException. The layout matches encrypt's
        // output, so the two can be compared with isEqual.
        String password = getAdminSetting().password;
        if (StringUtils.isBlank(password)) {
            return null;
        }
        String[] values = StringUtils.split(password, ',');
        byte[] bytes = new byte[values.length];
        for (int i = 0; i < values.length; i++) {
            bytes[i] = Byte.parseByte(values[i].trim());
        }
        return bytes;
    }

    public String byteArrayToString(byte[] byteArray) {
        // Writes the signed decimal value of each byte, separated by a comma and a space, with no
        // trailing separator. {1, -2} becomes "1, -2", and an empty array gives an empty string.
        StringBuilder sblr = new StringBuilder();
        for (int index = 0; index < byteArray.length; index++) {
            sblr.append(byteArray[index]);
            if (index + 1 < byteArray.length) {
                sblr.append(", ");
            }
        }
        return sblr.toString();
    }

    /**
     * 获取realspace开启安全的配置
     *
     * @return 返回是否开启权限校验
     */
    public boolean isRealsapceSecurityEnabled() {
        // Only the global property text "true", in any letter case, turns this on. A missing
        // configuration, property map or property gives false.
        ServerConfiguration conf = getConfiguration();
        String securityEnabled = null;
        if (conf != null && conf.getGlobalProperties() != null && conf.getGlobalProperties().get(
                "realspaceSecurityEnabled") != null) {
            securityEnabled = conf.getGlobalProperties().get("realspaceSecurityEnabled");
        }
        return (securityEnabled != null) && (securityEnabled.equalsIgnoreCase("true"));
    }

    /**
     * 获取配置文件中设置的三维缓存的访问秘钥，未设置时生成并保存
     *
     * @return
     */
    public String getRealspaceCacheAccessKey() {
        // The key is kept encrypted in the global properties and returned decrypted. On the first
        // call with no key stored, a random key is generated, stored in encrypted form and
        // returned in plain form. Later calls then give the same value for as long as the property
        // remains.
        ServerConfiguration conf = getConfiguration();
        if (conf != null) {
            if (conf.getGlobalProperties() != null && conf.getGlobalProperties().get(
                    "realspaceCacheAccessKey") != null) {
                return DESUtil.decryptString(conf.getGlobalProperties().get("realspaceCacheAccessKey"));
            }
            String randomKey = Tool.generateRanRealspaceCacheAccessKey();
            conf.setGlobalProperty("realspaceCacheAccessKey", DESUtil.encryptString(randomKey));
            return randomKey;
        } else {
            throw new IllegalStateException("config cannot be null!");
        }
    }

    /**
     * 获取一个标识 标识是否可以复用 默认是false
     *
     * @return
     */
    public boolean isRealspaceCacheCanReuse() {
        // Boolean.valueOf returns true only for "true", ignoring case. Any other text, or an
        // absent property, gives false.
        ServerConfiguration conf = getConfiguration();

        boolean realspaceCacheCanReuse = false;
        if (conf != null && conf.getGlobalProperties() != null && conf.getGlobalProperties().get(
                "realspaceCacheCanReuse") != null) {
            realspaceCacheCanReuse = Boolean.valueOf(conf.getGlobalProperties().get("realspaceCacheCanReuse"));
        }
        return realspaceCacheCanReuse;
    }

    /**
     * 获取前台的配置参数类型（通过反射实现的）
     *
     * @return
     */
    public Object getJsConfigParams(TypeDefinition typeDefinition) {
        // configType must name a class that the thread's context class loader can load. The result
        // maps typeDefinition.alias to descriptors of that class's public fields, plus one entry
        // for each nested object field.
        String className = typeDefinition.configType;
        if (className == null) {
            throw new IllegalStateException();
        }
        Map<String, List<JsConfig>> jsConfig = null;
        Class<?> configClass = null;
        try {
            configClass = Thread.currentThread().getContextClassLoader().loadClass(className);
            jsConfig = buildJsConfigMap(typeDefinition.alias, configClass);
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException("config class " + className + " not found", e);
        }

        return jsConfig;
    }

    /**
     * 遍历获取config 中的配置字段
     *
     * @param className   如地图服务的JsConfig名字 为“MAP_REST”
     * @param configClass 当为地图服务的时候则传入MapRestConfig
     * @return
     */
    private Map<String, List<JsConfig>> buildJsConfigMap(String className, Class<?> configClass) {
        // Each call adds a list keyed by className and fills it in field order. For a field typed
        // as a nested object, a further map keyed by the field's own name is built recursively and
        // merged with putAll, so a later entry with an equal key replaces an earlier one.
        Field[] fields = configClass.getFields(); // TODO getFields 返回Public的 ，getDeclaredFields 返回所有的，不仅是pulic的
        Map<String, List<JsConfig>> jsConfigMaps = new HashMap<String, List<JsConfig>>();
        List<JsConfig> jsConfigs = new ArrayList<JsConfig>();
        jsConfigMaps.put(className, jsConfigs);
        if (fields != null) {
            for (Field field : fields) {
                JsConfig jsConfig = new JsConfig();

                try {
                    // The default value is read from a new instance of configClass created for
                    // each field, so configClass needs an accessible no-argument constructor. Any
                    // reflection failure becomes a 500.
                    jsConfig.defaultValue = field.get(configClass.newInstance());
                } catch (Exception e) {
                    throw new HttpException(Status.SERVER_ERROR_INTERNAL, e.getMessage(), e);
                }
                // The display name is set to the raw field name, and every field is reported as
                // optional.
                jsConfig.name = field.getName();
                jsConfig.chName = field.getName();
                jsConfig.fileType = getJsConfigType(field.getType());
                jsConfig.isNecessay = false;
                jsConfigs.add(jsConfig);
                // 只有基本类型 和字符串 数组 不需要在递归去迭代其中包含的各个成员属性了
                if (jsConfig.fileType.equals("Object")) {
                    Map<String, List<JsConfig>> jsConfigMap = buildJsConfigMap(field.getName(), field.getType());
                    jsConfigMaps.putAll(jsConfigMap);
                }
            }
        }
        return jsConfigMaps;
    }

    /**
     * 根据javaBean中的字段类型获取前端对应的文件类型
     *
     * @param classType
     * @return
     */
    private String getJsConfigType(Class<?> classType) {
        // Branch order matters. Only primitive boolean maps to Checkbox, because
        // boolean.class.isAssignableFrom(Boolean.class) is false, so the wrapper falls to the
        // later checks. Text, File and Array cover the recognised leaf types, and every remaining
        // type becomes Object, which buildJsConfigMap then expands.
        String result = "Text";
        if (boolean.class.isAssignableFrom(classType)) {
            result = "Checkbox";
        } else if (JsonConverter.isEncapsulation(classType)) {
            result = "Text";
        } else if (URL.class.isAssignableFrom(classType)) {
            result = "Text";
        } else if (URL.class.isAssignableFrom(classType)) {
            result = "Text";
        } else if (classType.isEnum()) {
            result = "Text"; // 这里需要根据枚举类型的值来获取comboModel
        } else if (File.class.isAssignableFrom(classType)) {
            result = "File"; // 输入框
        } else if (List.class.isAssignableFrom(classType) || Set.class.isAssignableFrom(classType) || classType.isArray()) {
            result = "Array";// TODO 给array固定一个长度，list需要检查，object需要检查，如果配置中没有默认值也认为 没有填完 boolean还有两种状态
        } else {
            result = "Object";
        }
        return result;
    }

    public String getLogConfigPath() {
        // Each of these three paths is an absolute path inside the directory from
        // getServerConfigFilePath, which throws if that directory is unknown.
        return new File(getServerConfigFilePath(), iserverLogConfigFile).getAbsolutePath();
    }

    public String getDistributeLogConfigPath() {
        return new File(getServerConfigFilePath(), distributeLogConfigFile).getAbsolutePath();
    }

    public String getKmlStyleConfigPath() {
        return new File(getServerConfigFilePath(), kmlStylesConfigFile).getAbsolutePath();
    }

    /**
     * 检查指定路径（绝对路径或相对路径）的文件是否存在
     *
     * @param path
     * @return true - 存在,false - 不存在
     */
    public boolean checkFileExisted(String path) {
        boolean isExisted;
        // The first attempt uses the path as resolved by Tool.getApplicationPath. If it misses,
        // the path is rebuilt segment by segment: a segment that names an existing directory under
        // the prefix built so far is kept, and any other segment has its UTF-8 bytes reinterpreted
        // as GBK. The loop starts at index 1 because splitting "/data/x" yields an empty first
        // element. As a last resort, Tool.getEncodedFile is tried on the original path.
        String filePath = Tool.getApplicationPath(path);
        File file = new File(filePath);
        isExisted = file.exists();
        if (!isExisted) {
            // 逐段尝试把非目录部分从utf-8转为gbk后再查找
            try {
                String[] array = filePath.split("/");
                StringBuilder builder = new StringBuilder();
                for (int i = 1; i < array.length; i++) {
                    if (new File(builder.toString() + "/" + array[i]).isDirectory()) {
                        builder.append("/");
                        builder.append(array[i]);
                    } else {
                        builder.append("/");
                        builder.append(new String(array[i].getBytes("utf-8"), "gbk"));
                    }
                }
                file = new File(builder.toString());
            } catch (UnsupportedEncodingException e) {
                logger.warn(resourceManager.getMessage("FileManager.getFolder.decoding.bytes.failed"), e);

            }
            isExisted = file.exists();
        }
        if (!isExisted) {
            File file2 = Tool.getEncodedFile(path);
            isExisted = file2 != null;
        }
        return isExisted;
    }

    /**
     * 判断网络上URL是否有效
     *
     * @param path 网络URL 地址
     * @return 是否存在
     */
    public boolean checkUriExisted(String path) {
        // URL.openConnection only creates the connection object and does not contact the host.
        // This therefore returns true for any URL that parses and has a supported protocol, and a
        // malformed URL becomes a 400.
        boolean connected = false;
        try {
            java.net.URL url = new java.net.URL(path);
            if (null != url.openConnection()) {
                connected = true;
            }
        } catch (Exception e) {
            throw new HttpException(Status.CLIENT_ERROR_BAD_REQUEST,
                    resourceManager.getMessage("ValidationResource.checkUriExisted.url.notAvaliavle", path), e);
        }
        return connected;
    }

    public boolean checkWorkspaceValid(String connectionStr) {
        Workspace workspace = null;
        try {
            // The workspace is opened with this helper as the reference holder and released in
            // finally, so the check leaves no reference behind. InvalidWorkspaceException is
            // rethrown with only its message. Any other failure is logged at debug level and
            // reported as false.
            workspace = WorkspaceContainer.get(WorkspaceConnectionInfo.parse(connectionStr), this);

            if (workspace != null) {
                return true;
            } else {
                return false;
            }
        } catch (InvalidWorkspaceException e) {
            throw new InvalidWorkspaceException(e.getMessage()); // 后续修改国际化
        } catch (Exception e) {
            logger.debug(e.getMessage(), e);
        } finally {
            if (workspace != null) {
                WorkspaceContainer.remove(workspace, this);
            }
        }

        return false;

    }

    public Workspace getWorkspace(String connectionStr, Object providerReference) {
        Workspace workspace = null;
        try {
            WorkspaceConnectionInfo connInfo = WorkspaceConnectionInfo.parse(connectionStr);
            // Unlike checkWorkspaceValid, this method does not release the reference. The caller
            // must later pass the same providerReference to WorkspaceContainer.remove, as
            // removeWorkspaceReference does. Failures other than InvalidWorkspaceException yield
            // null.
            workspace = WorkspaceContainer.get(connInfo, providerReference);
        } catch (InvalidWorkspaceException e) {
            throw new InvalidWorkspaceException(e.getMessage()); // 后续修改国际化
        } catch (Exception e) {
            logger.debug(e.getMessage(), e);
        }

        return workspace;

    }

    /**
     * 删除workSpace的引用对象
     *
     * @param connectionStr
     * @param providerReference
     */
    public void removeWorkspaceReference(String connectionStr, Object providerReference) {
        WorkspaceConnectionInfo connInfo = WorkspaceConnectionInfo.parse(connectionStr);
        // The container is keyed by the decimal text of the parsed connection info's hash code.
        // When no entry exists, nothing is opened and the method returns.
        int hashCode = connInfo.hashCode();
        boolean inContainer = WorkspaceContainer.contains(String.valueOf(hashCode));
        if (!inContainer) {
            return;
        }
        Workspace workspace = getWorkspace(connectionStr, providerReference);
        if (workspace != null) {
            WorkspaceContainer.remove(workspace, providerReference);
        }
    }

    public boolean checkDataSourceValid(String connectionStr) {
        /**
         * 此处只检测连接是否可以打开,不做格式化的判断和其他的判断
         */
        DataSourceFactory dataSourceFactory = new DefaultDataSourceFactory();
        // 获取一个数据源连接信息
        DatasourceConnectionInfo connInfo = new DatasourceConnectionInfo();

        // connectionStr must be a JSON object with the fields read below. engineType must be the
        // exact name of an EngineType constant, or valueOf throws IllegalArgumentException. A data
        // source that opens is closed at once, so the check leaves nothing open.
        JSONObject object = JSONObject.parseObject(connectionStr);
        connInfo.dataBase = object.getString("dataBase");
        connInfo.server = object.getString("server");
        connInfo.engineType = EngineType.valueOf(object.getString("engineType"));
        connInfo.alias = object.getString("alias");
        connInfo.driver = object.getString("driver");
        connInfo.user = object.getString("user");
        connInfo.password = object.getString("password");
        connInfo.openLinkTable = object.getBoolean("openLinkTable");
        Datasource dataSource = dataSourceFactory.openDatasource(connInfo);
        if (dataSource.isOpened()) {
            dataSource.close();
            return true;
        } else {
            return false;
        }

    }

    /**
     * 检查geoDB 数据库能否正常连接
     *
     * @param connectionStr
     * @return
     */
    public boolean checkGeoDBConnect(String connectionStr) {
        // connectionStr is split on commas into URL, user and password, in that order, such as
        // "<url>,admin,pw". Only the first three parts are used, and at least three are needed.
        String[] ConnInfo = connectionStr.split(",");
        String DRIVER_CLASS = "oracle.jdbc.driver.OracleDriver";
        String DB_URL = ConnInfo[0];
        String DB_USER = ConnInfo[1];
        String DB_PASSWOED = ConnInfo[2];
        try {
            // 1.加载驱动程序
            Class.forName(DRIVER_CLASS);
            try {
                java.sql.Driver driver = DriverManager.getDriver(DB_URL);

                DriverManager.registerDriver(driver);
            } catch (SQLException e) {
                LogUtil.logException(logger, e);
            }
            // 2.获得数据库的连接

            Connection conn = null;
            Statement st = null;

            try {
                // 根据URL，用户名，口令获得连接对象
                conn = DriverManager.getConnection(DB_URL, DB_USER, DB_PASSWOED);
                st = conn.createStatement();
            } catch (SQLException e1) {
                logger.warn(e1.getMessage(), e1);
                return false;
            } finally {
                SQLiteUtil.closeQuietly(conn);
                SQLiteUtil.closeQuietly(st);
            }

        } catch (ClassNotFoundException e) {
            logger.warn(e.getMessage(), e);
            return false;
        }

        return true;
    }

    public final List<String> supportedOperations(String... operation) {
        // Returns a fixed-size list backed by the argument array, so adding or removing elements
        // throws UnsupportedOperationException.
        return Arrays.asList(operation);
    }

    /**
     * 由服务实例名、客户端 IP 和请求主机构造一条访问规则，其标识符为新的 UUID
     *
     * @param name 规则的别名
     * @param instanceNames 可访问的服务实例名
     * @param clientIPs 允许的客户端 IP
     * @param requestHosts 允许的请求主机
     * @return 访问规则
     */
    public SecurityRule createSecurityRule(String name, String[] instanceNames, String[] clientIPs, String[] requestHosts) {
        // Matchers are added in the order instance names, client IPs, request hosts, and null
        // arrays contribute nothing. With one instance name, two IPs and no hosts, the rule gets
        // three matchers, with the name matcher first.
        List<AccessMatcher> matchers = new ArrayList<AccessMatcher>();
        if (instanceNames != null) {
            for (String instanceName : instanceNames) {
                InstanceNameMatcher matcher = new InstanceNameMatcher();
                matcher.instanceName = instanceName;
                matchers.add(matcher);
            }
        }
        if (clientIPs != null) {
            for (String clientIP : clientIPs) {
                ClientIPMatcher matcher = new ClientIPMatcher();
                matcher.clientIP = clientIP;
                matchers.add(matcher);
            }
        }
        if (requestHosts != null) {
            for (String requestHost : requestHosts) {
                RequestHostMatcher matcher = new RequestHostMatcher();
                matcher.requestHost = requestHost;
                matchers.add(matcher);
            }
        }
        SecurityRule rule = new SecurityRule();
        rule.id = UUID.randomUUID().toString();
        rule.name = name;
        rule.matchers = matchers.toArray(new AccessMatcher[matchers.size()]);
        return rule;
    }

    /**
     * 将访问规则加到安全配置的规则之后
     */
    public SecuritySetting addRule(SecuritySetting securitySetting, SecurityRule rule) {
        // The passed setting is changed in place and also returned. Its array is replaced by a new
        // one with the rule appended, so two rules become three with the new rule last. Rule ids
        // are not checked for duplicates.
        List<SecurityRule> rules = new ArrayList<SecurityRule>();
        if (securitySetting.rules != null) {
            rules.addAll(Arrays.asList(securitySetting.rules));
        }
        rules.add(rule);
        securitySetting.rules = rules.toArray(new SecurityRule[rules.size()]);
        return securitySetting;
    }

    /**
     * 将 Token 加到安全配置的 Token 之后
     */
    public SecuritySetting addToken(SecuritySetting securitySetting, SecurityToken token) {
        // Uses the same append-by-copy as addRule. A null tokens array is treated as empty, so the
        // first token gives an array of length one.
        List<SecurityToken> tokens = new ArrayList<SecurityToken>();
        if (securitySetting.tokens != null) {
            tokens.addAll(Arrays.asList(securitySetting.tokens));
        }
        tokens.add(token);
        securitySetting.tokens = tokens.toArray(new SecurityToken[tokens.size()]);
        return securitySetting;
    }

    /**
     * @param ip ip or ip wildcard
     * @return
     */
    public boolean checkIPValid(String ip) {
        if (StringUtils.isEmpty(ip)) {
            return false;
        }
        boolean checkPassed = false;
        // Any "*" or "[" sends the text to the wildcard check. The trim applies only to this test,
        // so a plain address with surrounding spaces then fails the regex.
        boolean isContainsChar = ip.trim().contains("*") || ip.trim().contains("[");
        if (isContainsChar) {
            return checkIpWildcard(ip);
        }

        String regex = "(25[0-5]|2[0-4]\\d|1\\d{2}|[1-9]?\\d)(\\.(25[0-5]|2[0-4]\\d|1\\d{2}|[1-9]?\\d)){3}";
        checkPassed = ip.matches(regex);
        return checkPassed;
    }

    /**
     * 校验是否为ip通配符，ip通配符使用"*"或者"[x-y]"的形式，“*”代表所有的IP;“[x-y]”代表ip[x]到ip[y]的所有IP(xy双方均包含)
     * eg：*.*.*.*或者127.0.0.[1-54]
     * @param assignedIP  ip 范围
     * @return
     */
    private boolean checkIpWildcard(String assignedIP) {
        boolean valid = true;
        // The wildcard must have four dot-separated parts. A wrong count sets valid to false, but a
        // later "*" part sets it back to true, and a bracket part returns its own result directly.
        String[] sIP = assignedIP.split("\\.");
        if (sIP.length != 4) {
            valid = false;
        }
        // "*.*.*.*" gives true. For "127.0.0.[1-54]", the three numeric parts pass and the bracket
        // part returns its own result. "10.0.0.x" gives false on the parse failure.
        for (String s : sIP) {
            if (s.equals("*")) {
                valid = true;
            } else if (s.contains("[")) {

                return checkIpBracketRange(s);
            } else {

                try {
                    int i = Integer.parseInt(s);
                    if (i < 0 || i > 255) {
                        return false;
                    }
                } catch (Exception e) {
                    logger.debug(e.getMessage(), e);
                    return false;
                }

            }
        }
        return valid;
    }

    /**
     * IP 通配符中的一段，使用“-”表示范围
     * 例子："[x-y]"
     *
     * @param assignedIP
     * @return
     */
    private boolean checkIpBracketRange(String assignedIP) {
        // "[1-54]" is stripped to "1-54" and split into 1 and 54, which passes. "[5-5]" passes
        // because equal bounds are allowed, "[54-1]" fails because the lower bound is greater, and
        // "[1-2-3]" fails on the part count. Text without both brackets fails at once.
        if (assignedIP.startsWith("[") && assignedIP.endsWith("]")) {
            assignedIP = assignedIP.replace("[", "");
            assignedIP = assignedIP.replace("]", "");
            assignedIP = assignedIP.trim();
            String[] ips = assignedIP.split("-");
            if (ips.length != 2) {
                return false;
            }

            try {
                int i = Integer.parseInt(ips[0]);
                int j = Integer.parseInt(ips[1]);
                if (i < 0 || i > 255 || j < 0 || j > 255 || i > j) {
                    return false;
                }
            } catch (Exception e) {
                logger.debug(e.getMessage(), e);
                return false;
            }

            return true;
        } else {
            return false;
        }
    }

    TileMaster getTileMaster() {
        // These package-private getters cast the context entry directly. An absent entry gives
        // null, while an entry of another type throws ClassCastException, unlike the
        // instanceof-guarded getters further down.
        return (TileMaster) this.restContext.get("tileMaster");
    }

    TileDelivery getTileDelivery() {
        return (TileDelivery) this.restContext.get("tileDelivery");
    }

    MapComponentHelper getMapComponentHelper() {
        return (MapComponentHelper) this.restContext.get("mapComponentHelper");
    }

    TileStoreManager getTileStoreManager(){
        return (TileStoreManager)restContext.get("tileStoreManager");
    }

    /**
     * 根据地图服务中的工作空间连接信息获取工作空间信息
     *
     * @return
     */
    WorkspaceInfoGetter getWorkspaceInfoGetter() {
        return (WorkspaceInfoGetter) this.restContext.get("workspaceInfoGetter");
    }

    /**
     * 获取多线程worker影响的配置
     *
     * @return
     */
    MultiWorkerConfiguration getMultiWorkerConfiguration() {
        return (MultiWorkerConfiguration) this.restContext.get("multiWorkerConfiguration");
    }

    TileSourceContainer getTileSourceContainer() {
        return (TileSourceContainer) this.restContext.get("tileSourceContainer");
    }

    /**
     * 获取仓库管理器
     *
     * @return
     */
    RepositoryManager getRepositoryManager() {
        return (RepositoryManager) this.restContext.get("repositoryManager");
    }

    public List<ClusterMemberInfo> getClusterMemberInfos() {
        List<ClusterMemberInfo> members = new LinkedList<ClusterMemberInfo>();
        // Members come from the live monitor. Authorization is taken from configuration only when
        // the clusterSecurityEnabled global property is true.
        List<Member> memberList = MonitorFactory.getInstance().getMembers();
        String securityEnabledStr = getConfiguration().getGlobalProperties().get(clusterSecurityEnabledKey);
        boolean securityEnabled = false;
        if (securityEnabledStr != null) {
            securityEnabled = Boolean.parseBoolean(securityEnabledStr);
        }
        Map<String, ClusterMemberInfo> configuredInfoMap = null;
        // The configured list is indexed by member id so each live member can find its stored
        // record. A later record with an equal id replaces an earlier one.
        if (securityEnabled) {
            configuredInfoMap = new HashMap<String, ClusterMemberInfo>();
            List<ClusterMemberInfo> list = getConfiguration().getClusterMemberInfos();
            for (ClusterMemberInfo info : list) {
                configuredInfoMap.put(info.id, info);
            }
        }

        ClusterMemberInfo clusterMemberInfo;
        if (securityEnabled) {
            for (Member member : memberList) {
                ClusterMemberInfo configuredInfo = configuredInfoMap.get(member.id);
                if (member.isControllable) {
                    // A controllable member uses its stored authorization if a record exists;
                    // otherwise it counts as authorized only when it is local. Deploy information
                    // is fetched only for members that are online.
                    boolean authorized = configuredInfo != null ? configuredInfo.authorized : isLocalMember(member);
                    clusterMemberInfo = new ControlledClusterMemberInfo();
                    clusterMemberInfo.isControllable = true;
                    if (!member.isOffLine) {
                        ((ControlledClusterMemberInfo) clusterMemberInfo).deployInfo = getServerManager()
                                .getDeployInfo(member.id);
                    }
                    clusterMemberInfo.authorized = authorized;
                } else {
                    // A non-controllable member reuses the stored record object itself, which
                    // fillClusterMemberInfo then overwrites with live data. With no record, a new
                    // one is created and marked authorized only for a local member.
                    clusterMemberInfo = configuredInfo == null ? new ClusterMemberInfo() : configuredInfo;
                    if (configuredInfo == null && isLocalMember(member)) {
                        clusterMemberInfo.authorized = true;
                    }
                }

                // 根据最新的从成员服务获取的信息填充集群信息
                fillClusterMemberInfo(clusterMemberInfo, member);
                members.add(clusterMemberInfo);
            }
        } else {
            for (Member member : memberList) {
                if (member.isControllable) {
                    clusterMemberInfo = new ControlledClusterMemberInfo();
                    clusterMemberInfo.isControllable = true;
                    if (!member.isOffLine) {
                        ((ControlledClusterMemberInfo) clusterMemberInfo).deployInfo = getServerManager()
                                .getDeployInfo(member.id);
                    }
                } else {
                    clusterMemberInfo = new ClusterMemberInfo();
                }
                // Without cluster security, every member is reported as authorized.
                clusterMemberInfo.authorized = true;

                // 根据最新的从成员服务获取的信息填充集群信息
                fillClusterMemberInfo(clusterMemberInfo, member);
                members.add(clusterMemberInfo);
            }
        }

        return members;
    }

    /**
     * 将member中的信息赋值给集群的成员信息类中
     *
     * @param info
     * @param member
     */
    private void fillClusterMemberInfo(ClusterMemberInfo info, Member member) {
        info.active = true;
        info.id = member.id;
        info.hostName = member.hostName;
        info.ip = member.ip;
        info.port = member.port;
        info.uriRoot = member.uriRoot;
        if (info.uriRoot != null && info.uriRoot.endsWith("/")) {
            info.uriRoot = info.uriRoot.substring(0, info.uriRoot.length() - 1);
        }
        info.isOffLine = member.isOffLine;

        info.isAgent = member.isAgent;
        info.isTileWorker = member.isTileWorker;
        info.isSparkWorker = member.isSparkWorker;
        info.isLocalWorker = member.isLocalWorker;
        info.agentId = member.agentId;
    }

    private boolean isLocalMember(Member member) {
        // A member counts as local when it is flagged as a local worker, or when its IP is the
        // loopback literal, the text localhost, or the address Tool.getLocalHostIP reports. A null
        // IP is never local.
        if (member.isLocalWorker) {
            return true;
        }
        String memberIp = member.ip;
        if (memberIp == null) {
            return false;
        }
        return memberIp.equals("127.0.0.1") || memberIp.equals("localhost") || memberIp.equals(Tool.getLocalHostIP());
    }

    public Map<String, String> convertAddress(String connetionInfoStr) {
        // Splits on semicolons and keeps only segments that contain '='. Keys are lower-cased with
        // the English locale and trimmed, while values are kept untrimmed. "Type=X;Name=/d/w.ws"
        // gives {type=X, name=/d/w.ws}, and "pwd=" gives an empty value. "k=a=b" keeps only "a". A
        // repeated key keeps its last value.
        String[] arr = connetionInfoStr.split(";");

        Map<String, String> infoMap = new HashMap<String, String>();
        for (String str : arr) {
            // 获取分解后的类型名字以及对应的连接信息
            if (str.indexOf('=') != -1) {
                String[] brr = str.split("=");
                if (brr.length == 1) {
                    infoMap.put(brr[0].toLowerCase(Locale.ENGLISH).trim(), "");
                } else {
                    infoMap.put(brr[0].toLowerCase(Locale.ENGLISH).trim(), brr[1]);
                }
            }
        }
        return infoMap;
    }

    public String getAddress(String connectionString) {
        // A string without ';' is returned unchanged as the address. Otherwise the name entry is
        // used when a type key is present, and the server entry when it is not; either may be null
        // if the chosen key is missing.
        String address = connectionString;

        if (connectionString.indexOf(';') != -1) {
            Map<String, String> infoMap = convertAddress(connectionString);
            boolean existed = infoMap.get("type") != null;
            if (existed) {
                address = infoMap.get("name");
            } else {
                address = infoMap.get("server");
            }
        }
        return address;
    }

    /**
     * 获取工作空间连接时 对其中的连接信息进行分割获取工作空间名称
     *
     * @param connStr
     * @return
     */
    public String getWorkspaceName(String connStr) {
        // Blank input gives null. For connection strings whose type is one of the database types
        // in isSpatialDbType, the address itself is the name.
        if (StringUtils.isBlank(connStr)) {
            return null;
        }
        boolean isSpatialDbType = isSpatialDbType(connStr);
        connStr = getAddress(connStr); // 获取可能的服务器地址
        if (isSpatialDbType) {
            return connStr; // 空间数据库中可能不需要进行名称获取，默认直接用连接地址为名称
        }
        String slashName = null;
        // For other types, the text after the later of two separator characters, given here as
        // character codes, is taken. Its part before the last occurrence of a third character is
        // returned, and a name without that character is returned whole.
        int beginIndex = connStr.lastIndexOf(47);
        if (connStr.lastIndexOf(92) > beginIndex) {
            beginIndex = connStr.lastIndexOf(92);
        }
        slashName = connStr.substring(beginIndex + 1);

        int endIndex = slashName.lastIndexOf(46);
        if (endIndex == -1) {
            return slashName;
        }
        return slashName.substring(0, endIndex);

    }

    private boolean isSpatialDbType(String connectionString) {
        // Blank strings are not parsed. Otherwise the parsed type is upper-cased and compared with
        // five fixed database type names, so the comparison ignores letter case.
        String temp = connectionString.trim();

        if ("".equals(temp)) {
            return false;
        }
        WorkspaceConnectionInfo info = WorkspaceConnectionInfo.parse(connectionString);

        return "ORACLE".equals(info.type.toUpperCase()) || "SQL".equals(
                info.type.toUpperCase()) || "PGSQL".equals(info.type.toUpperCase()) || "PGIS".equals(
                info.type.toUpperCase()) || "DM".equals(info.type.toUpperCase());
    }

    public void checkWorkspaceValid(String realConnectString, ServiceType type) {
        WorkspaceInfoGetter infoGetter = getWorkspaceInfoGetter();
        // Only three service types carry a workspace requirement, and every other type passes. For
        // the two analyst types, a single datasource that meets the requirement is enough.
        switch (type) {
        case RESTTRANSPORTATIONANALYST:
            // Transportation analysis needs at least one datasource that holds a network dataset,
            // and the search stops at the first one found.
            List<String> datasetNames = infoGetter.getDatasourceNames(realConnectString);
            boolean valid = false;
            for (String datasourceName : datasetNames) {
                List<String> networkNames = infoGetter.getNetworkDatasetNames(realConnectString, datasourceName);
                if (!networkNames.isEmpty()) {
                    valid = true;
                    break;
                }
            }
            if (!valid) {
                throw new IllegalArgumentException(
                        resourceManager.getMessage("InstancesResource.checkWorkspaceValid.noNetWorkDataset"));
            }
            break;
        case RESTREALSPACE:
            // The RESTREALSPACE type needs the workspace to contain a scene.
            if (!infoGetter.checkWorkspaceContainsScene(realConnectString)) {
                throw new IllegalArgumentException(
                        resourceManager.getMessage("InstancesResource.checkWorkspaceValid.noScene"));
            }
            break;
        case RESTTRAFFICTRANSFERANALYST:
            datasetNames = infoGetter.getDatasourceNames(realConnectString);
            valid = false;
            // Traffic transfer needs a single datasource that holds point, line and tabular
            // datasets together. Datasets spread over different datasources do not count.
            for (String datasourceName : datasetNames) {
                List<String> pointNames = infoGetter.getPointDatasetNames(realConnectString, datasourceName);
                List<String> lineNames = infoGetter.getLineDatasetNames(realConnectString, datasourceName);
                Collection<? extends String> attrNames = infoGetter.getTabularDatasetNames(realConnectString, datasourceName);
                if (pointNames.size() > 0 && lineNames.size() > 0 && attrNames.size() > 0) {
                    valid = true;
                    break;
                }
            }
            if (!valid) {
                throw new IllegalArgumentException(
                        resourceManager.getMessage("InstancesResource.checkWorkspaceValid.trafficTransferNotValid"));
            }
            break;
        default:
            break;
        }
    }

    /**
     * 获取服务当前的切图信息
     *
     * @param tileSources
     * @return
     */
    public TilesetInfo[] getTilesetInfo(Tileset<?, ?>[] tileSources, Map<String, String> urlParams) {
        List<Tileset<?, ?>> tileSourcesList = new ArrayList<Tileset<?, ?>>();
        // When a mapName parameter is given, only tilesets whose metadata map name equals it are
        // kept. Otherwise all tilesets are used in the given order.
        if (urlParams != null && urlParams.containsKey("mapName")) {
            String mapName = urlParams.get("mapName");
            for (Tileset<?, ?> tile : tileSources) {
                if (tile.getMetaData().mapName.equals(mapName)) {
                    tileSourcesList.add(tile);
                }
            }
        } else {
            tileSourcesList = Arrays.asList(tileSources);
        }

        int allLength = tileSourcesList.size();
        int fromIndex = 0;
        int toIndex = 0;

        // Paging example with 10 tilesets: from 2 and to 5 return indices 2 to 4, and to -1 or any
        // value above 10 means up to the end. A negative from is ignored and stays 0. Non-numeric
        // values throw NumberFormatException.
        String from = urlParams != null ? urlParams.get("tilesetFromIndex") : null;
        String to = urlParams != null ? urlParams.get("tilesetToIndex") : null;
        // 获取查询的起始位置
        if ((from != null) && (from.length() > 0)) {
            int index = Integer.parseInt(from);
            if (index >= 0) {
                fromIndex = index;
            }
        }
        // 获取查询的结束位置
        if ((to != null) && (to.length() > 0)) {
            int index = Integer.parseInt(to);
            if (index > allLength || index == -1) {
                toIndex = allLength;
            } else {
                toIndex = index;
            }
        } else {
            toIndex = allLength;
        }

        // An empty or inverted window falls back to the full list. From 8 with to 3, or a to of 0,
        // returns all 10 tilesets rather than none.
        if (fromIndex >= allLength || toIndex <= 0 || fromIndex >= toIndex) {
            fromIndex = 0;
            toIndex = allLength;
        }

        // The array length equals the window size, and list index i lands at position i -
        // fromIndex.
        TilesetInfo[] infos = new TilesetInfo[toIndex - fromIndex];
        for (int i = fromIndex; i < toIndex; i++) {
            TilesetInfo info = new TilesetInfo();
            info.name = tileSourcesList.get(i).getName();
            info.metaData = tileSourcesList.get(i).getMetaData();
            List<TileVersion> temp = tileSourcesList.get(i).getVersions();
            // tileVersions stays unset when a tileset reports null or no versions.
            if (temp != null && !temp.isEmpty()) {
                info.tileVersions = temp.toArray(new TileVersion[temp.size()]);
            } // 逻辑待完善 存在版本号为null 的情况
            infos[i - fromIndex] = info;
        }

        return infos;
    }

    public DistributeAnalystServer getProcessingServer() {
        // These getters return null when the context holds no object of the expected type, so
        // callers must test the result.
        Object o = restContext.get("processingserver");
        return o instanceof DistributeAnalystServer ? (DistributeAnalystServer) o : null;
    }

    public SparkServerManager getSparkServerManager() {
        Object o = restContext.get("sparkServerManager");
        return o instanceof SparkServerManager ? (SparkServerManager) o : null;
    }

    public DataCatalogServer getDataStoreServer() {
        Object o = restContext.get("bigdataserver");
        return o instanceof DataCatalogServer ? (DataCatalogServer) o : null;
    }

    public DataFlowServiceServer getDataFlowServiceServer() {
        // The data flow server is reached through the server object rather than through a context
        // entry of its own. A missing server gives null.
        ServerImpl server = (ServerImpl) restContext.get("com.torrerio.server.serverimpl");
        return server != null ? server.getDataFlowServiceServer() : null;
    }

    public StreamingServiceServer getStreamingServiceServer() {
        Object o = restContext.get("streamingserver");
        return o instanceof StreamingServiceServer ? (StreamingServiceServer) o : null;
    }

    public GeoprocessingServer getGeoprocessingServer() {
        Object o = restContext.get("geoprocessingserver");
        return o instanceof GeoprocessingServer ? (GeoprocessingServer) o : null;
    }

    public MachineLearningServer getMachineLearningServer() {
        Object o = restContext.get("machinelearningserver");
        return o instanceof MachineLearningServer ? (MachineLearningServer) o : null;
    }

    /**
     * 获取缓存实例信息
     * @param tileSourceContainer 缓存源池
     * @param id
     * @return
     */
    public TileStorageInfo getTileStorageInfo(TileSourceContainer tileSourceContainer, String id, ResourceBase resoruce) {
        // The tile source is taken from the container with this helper as the reference holder and
        // given back after the info is built. An IllegalStateException from the container becomes
        // a 400, and a missing source gives null.
        TileSourceInfo tileSourceInfo = tileSourceContainer.getTileSourceInfo(id);
        TileSource<?> tileSource = null;
        try {
            tileSource = tileSourceContainer.get(id, this);
        } catch (IllegalStateException e) {
            throw new HttpException(Status.CLIENT_ERROR_BAD_REQUEST, e.getMessage(), e);
        }
        if (null == tileSource) {
            return null;
        }
        TileStorageInfo tileStorageInfo = getTileStorageInfo(tileSource, id, tileSourceInfo,
                resoruce.getURLParameter());
        tileSourceContainer.remove(tileSource, this);
        return tileStorageInfo;
    }

    /**
     * 构造缓存实例的信息
     * @param tileSource 缓存源接口
     * @param id  缓存源id
     * @param tileSourceInfo  缓存实例信息
     * @param urlParams 一个map对象 里面包括rest请求中过滤的各项参数
     * @return
     */
    public TileStorageInfo getTileStorageInfo(TileSource<?> tileSource, String id, TileSourceInfo tileSourceInfo,
            Map<String, String> urlParams) {
        TileStorageInfo tileStorageInfo = new TileStorageInfo();
        tileStorageInfo.id = id;
        tileStorageInfo.tileSourceInfo = tileSourceInfo;
        // Tilesets are read only from a connected source. Otherwise, or when the source has no
        // tilesets, tilesetInfos, totalCount and currentCount keep their defaults.
        tileStorageInfo.connct = tileSource.isConnected();
        if (tileStorageInfo.connct) {
            Tileset<?, ?>[] tileSources = tileSource.getTilesets();

            if (null != tileSources) {
                // The array is sorted in place by map name. A blank or null name is treated as
                // empty text, so those tilesets come first.
                Arrays.sort(tileSources, new Comparator<Tileset<?, ?>>() {
                    @Override
                    public int compare(Tileset<?, ?> o1, Tileset<?, ?> o2) {
                        return (getMapNameOrEmpty(o1.getMetaData())).compareTo(getMapNameOrEmpty(o2.getMetaData()));
                    }

                    private String getMapNameOrEmpty(MetaData metaData) {
                        if (StringUtils.isNotBlank(metaData.mapName)) {
                            return metaData.mapName;
                        }
                        return "";
                    }
                });
                if (tileSources.length > 0) { // 避免空集合开销
                    tileStorageInfo.tilesetInfos = getTilesetInfo(tileSources, urlParams);
                    // totalCount counts every tileset of the source, while currentCount counts
                    // only those returned after the mapName filter and paging in getTilesetInfo.
                    tileStorageInfo.totalCount = tileSources.length;
                    tileStorageInfo.currentCount = tileStorageInfo.tilesetInfos.length;
                }
            }
        }
        return tileStorageInfo;
    }

    public static void checkPublishStreamingServiceParam(PublishStreamingServiceParam param) {
        // Checks run in this order: a non-blank service name, a name different from the data flow
        // service name, then the configuration. Inline JSON content, when present, must parse as a
        // JSON object and makes the file path irrelevant. Without it, configJsonPath must name an
        // existing file.
        if (StringUtils.isBlank(param.serviceName)) {
            throw new HttpException(Status.CLIENT_ERROR_BAD_REQUEST,
                    resourceManager.getMessage("StreamingServicesResource.streamingServiceNameNotNull"));
        }
        if (param.serviceName.equals(param.dataFlowSericeName)) {
            throw new HttpException(Status.CLIENT_ERROR_BAD_REQUEST,
                    resourceManager.getMessage("StreamingServicesResource.repeatedServiceName"));
        }
        if (StringUtils.isNotBlank(param.configJsonContent)) {
            try {
                JSON.parseObject(param.configJsonContent);
            } catch (Exception e) {
                throw new HttpException(Status.CLIENT_ERROR_BAD_REQUEST,
                        resourceManager.getMessage("StreamingServicesResource.streamingServiceConfigContentIllegal"));
            }
        } else if (StringUtils.isBlank(param.configJsonPath) || !new File(param.configJsonPath).exists()) {
            throw new HttpException(Status.CLIENT_ERROR_BAD_REQUEST,
                    resourceManager.getMessage("StreamingServicesResource.streamingServiceConfigFileNotExists"));
        }
    }

    public static Map<String, Object> getUrlParamObject(ResourceBase resoruce,
            ArithParamClassMappingsCreater creater) {
        // Without URL parameters, an empty map is returned. Otherwise every key from the creator's
        // mapping appears in the result. A parameter absent from the URL maps to null, and a
        // present one is decoded to the mapped class, with any decoding failure turned into a 400.
        Map<String, String> urlParams = resoruce.getURLParameter();
        if (urlParams == null) {
            return Maps.newHashMap();
        }
        Variant v = resoruce.getUrlParamsVariant();
        // The decoder comes from the media type of the request entity variant, while the 406
        // message names the media type of the URL parameter variant.
        Decoder decoder = resoruce.getAdaptedDecoder(resoruce.getRequestEntityVariant().getMediaType());
        if (decoder == null) {
            throw new HttpException(Status.CLIENT_ERROR_NOT_ACCEPTABLE,
                    "mediaType " + v.getMediaType().toString() + "is not supported");
        }
        Map<String, Class> argMappings = creater.create();
        Map<String, Object> result = new HashMap<>();
        argMappings.forEach((key, object) -> {
            String strVal = urlParams.get(key);
            if (strVal == null) {
                result.put(key, strVal);
            } else {
                try {
                    result.put(key, decoder.toObject(strVal, object));
                } catch (Exception e) {
                    throw new HttpException(Status.CLIENT_ERROR_BAD_REQUEST, e.toString(), e);
                }
            }
        });

        return result;
    }

    /**
     * Supplies the mapping from parameter name to target class that getUrlParamObject decodes
     * into. It is called once per getUrlParamObject call, and only when URL parameters exist.
     */
    interface ArithParamClassMappingsCreater {
        Map<String, Class> create();
    }

    public LogManager getDistributeLogManager() {
        // Only the product type checked here gets a log manager, and any other type returns null.
        ProductTypeUtil.ProductType productType = ProductTypeUtil.getProductType();
        if (ProductTypeUtil.ProductType.iServer.equals(productType)) {
            String logConfigPath = getDistributeLogConfigPath();
            File logConfigFile = new File(logConfigPath);
            // When the config directory lacks the file, the default class-path resource is copied
            // in 1024-byte chunks to the WEB-INF location, and that copy is used. Both streams
            // close through try-with-resources, and copy failures are rethrown as
            // IllegalArgumentException.
            if (!logConfigFile.exists()) {
                logConfigPath = Tool.getApplicationPath(distributeLogWebInfPath);
                try (InputStream inputStream = Thread.currentThread().getContextClassLoader().getResourceAsStream(distributeLogDefaultPath);
                        OutputStream outputStream = new FileOutputStream(logConfigPath)) {
                    byte[] buffer = new byte[1024];
                    int len;
                    while ((len = inputStream.read(buffer)) != -1) {
                        outputStream.write(buffer, 0, len);
                    }
                } catch (FileNotFoundException e) {
                    throw new IllegalArgumentException(distributeLogDefaultPath + " does not exists", e);
                } catch (IOException e) {
                    throw new IllegalArgumentException("failed to read " + distributeLogDefaultPath, e);
                }
            }
            return LogManager.createInstance(logConfigPath);
        } else {
            return null;
        }
    }
}
