/*
 * Reads the server's XML configuration file into typed setting objects that callers then fetch
 * through getters. parse loads the DOM Document once through the inherited loadDocument and runs
 * one load method after another over that same Document. Each method finds its element, mostly the
 * first match by tag name or along a named path, and stores either the parsed object or a fallback
 * default in its own field. setPropertiesFromNodes with a SetPropertyAction callback copies child
 * elements onto fields, and the getOptional helpers turn missing or malformed text into defaults.
 * Until parse runs, getters return null or the constructor's empty lists; some return fresh copies
 * and others the stored object itself.
 */
package com.torrerio.server.config.impl;

import com.torrerio.server.config.ClusterControllableSetting;
import com.torrerio.server.config.ClusterMemberInfo;
import com.torrerio.server.config.ClusterServiceConfig;
import com.torrerio.server.config.ClusterServiceFilterTypeInfo;
import com.torrerio.server.config.ClusterSetting;
import com.torrerio.server.config.EmailNotifierSetting;
import com.torrerio.server.config.HarLogConfig;
import com.torrerio.server.config.HostInfo;
import com.torrerio.server.config.IExpressServerInfo;
import com.torrerio.server.config.InvalidConfigException;
import com.torrerio.server.config.MessageQueueConfig;
import com.torrerio.server.config.MetaInfo;
import com.torrerio.server.config.MobileAccessInfo;
import com.torrerio.server.config.MultiWorkerSetting;
import com.torrerio.server.config.OAuthConfig;
import com.torrerio.server.config.PerformanceStatisticsSetting;
import com.torrerio.server.config.ProxyAliasesSetting;
import com.torrerio.server.config.QueryFilterConfig;
import com.torrerio.server.config.RelayServiceSetting;
import com.torrerio.server.config.DistributeAnalysisSetting;
import com.torrerio.server.config.SparkServerSetting;
import com.torrerio.server.config.ReporterSetting;
import com.torrerio.server.config.RepositoryConfig;
import com.torrerio.server.config.ScheduledRestartSetting;
import com.torrerio.server.config.SecuritySetting;
import com.torrerio.server.config.StorageSetting;
import com.torrerio.server.config.resource.ServerConfigResource;
import com.torrerio.services.components.commontypes.AsyncClientSetting;
import com.torrerio.services.components.commontypes.ClusterSendRequestMode;
import com.torrerio.services.components.spi.ServiceDiscovery;
import com.torrerio.services.repository.RepositoryProvider;
import com.torrerio.services.repository.RepositorySetting;
import com.torrerio.services.util.DESUtil;
import com.torrerio.services.util.LogUtil;
import com.torrerio.services.util.ResourceManager;
import com.torrerio.services.util.ServerLicenseChecker;
import com.torrerio.services.util.Tool;
import com.torrerio.services.util.XMLTool;
import com.torrerio.services.util.XMLTransformUtils;
import com.torrerio.services.util.log.Level;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.cal10n.LocLogger;
import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class SystemConfigParser extends ConfigParser {

    /**
     * Tag name whose first match in the document loadMetaInfo hands to MetaInfoParser;
     * loadSecuritySetting writes the same name as a literal in its lookup path.
     */
    protected static final String NODENAME_MANAGEMENT = "management";

    /**
     * Used twice by loadMultiWorkerSetting: as the name looked up through getNode, and as the
     * element name XMLTransformUtils.fromNode maps onto MultiWorkerSetting.
     */
    protected static final String NODENAME_MULTIWORKERS = "multiworkers";

    /**
     * Element read by loadRepositoryConfig; its class and name attributes and its config child
     * describe the repository.
     */
    protected static final String NODENAME_REPOSITORY = "repository";

    /**
     * Resource path handed to ServiceDiscovery.discover in loadClusterSettings to build
     * serviceFilters; these filters do not come from the XML document.
     */
    private static final String CLUSTER_FILTERS_PATH = "META-INF/extensions/cluster/filters";

    /**
     * Second resource path given to ServiceDiscovery.discover; the result becomes
     * defaultServiceFilters and replaces the earlier list on every parse.
     */
    private static final String CLUSTER_DEFAULT_FILTERS_PATH = "META-INF/extensions/cluster/defaultfilters";
    /**
     * Receives the warning for repeated property keys and the debug notes for the default access
     * database path and for rejected repository classes.
     */
    private LocLogger logger = LogUtil.getLocLogger(XMLConfigImpl.class,
            new ResourceManager("resource.serverConfig"));
    /**
     * Key/value pairs from the first properties element; loadProperties clears the map on each
     * parse and keeps the first value of a repeated key.
     */
    private Map<String, String> properties = new HashMap<String, String>();
    private MetaInfo metaInfo;
    private List<HostInfo> hostInfos;
    private SecuritySetting securitySetting;
    private MobileAccessInfo mobileAccessInfo;
    private IExpressServerInfo iExpressServerInfo;
    private ClusterServiceConfig clusterServiceConfig;
    private ClusterSetting clusterSetting;
    private HarLogConfig harLogConfig;
    private QueryFilterConfig queryFilterConfig;

    /**
     * Reporters parsed in loadClusterSettings; clusterServiceConfig and clusterSetting each
     * receive their own copy of this list.
     */
    private List<ReporterSetting> clusterReporters;
    private String clusterServiceToken;
    /**
     * Cleared and refilled on each parse from the member children of the first members element.
     */
    private List<ClusterMemberInfo> clusterMemberInfos;
    /**
     * Filled from ServiceDiscovery results rather than from the XML, and replaced wholesale on
     * each parse.
     */
    private List<ClusterServiceFilterTypeInfo> serviceFilters;
    private List<ClusterServiceFilterTypeInfo> defaultServiceFilters;
    private List<StorageSetting> storageSettings;

    private List<OAuthConfig> oAuthConfigs;
    private String oAuthMetas;

    private ClusterControllableSetting controllableSetting;

    private ScheduledRestartSetting scheduledRebootSetting;
    private MessageQueueConfig messageQueueConfig;
    private EmailNotifierSetting emailNotifierSetting;
    private ProxyAliasesSetting proxyAliasesSetting;
    /**
     * Either the text of server/instanceAccessDB or a built SQLite path under ../logs when that
     * text is empty or the element is missing.
     */
    private String instanceAccessDBConnectString;
    private PerformanceStatisticsSetting performanceStatisticsSetting;
    private RelayServiceSetting relayServiceSetting;
    private SparkServerSetting sparkServerSetting;
    private DistributeAnalysisSetting processingSetting;
    private RepositoryConfig repositoryConfig;

    private MultiWorkerSetting multiWorkerSetting;

    /**
     * The constructor gives the file to the superclass and creates empty lists, so the list
     * getters return empty lists before parse; hostInfos and the single-object fields stay null
     * until parse runs.
     */
    public SystemConfigParser(File configFile) {
        super(configFile);

        clusterReporters = new ArrayList<ReporterSetting>();
        clusterMemberInfos = new ArrayList<ClusterMemberInfo>();
        serviceFilters = new ArrayList<ClusterServiceFilterTypeInfo>();
        defaultServiceFilters = new ArrayList<ClusterServiceFilterTypeInfo>();
        storageSettings = new ArrayList<StorageSetting>();

        oAuthConfigs = new ArrayList<OAuthConfig>();
    }

    @Override
    public void parse() throws InvalidConfigException {
        // Every load step below reads this one Document; if loadDocument throws
        // InvalidConfigException, no step has run and every field keeps its previous value.
        Document document = loadDocument();
        loadProperties(document);
        loadMetaInfo(document);
        
        // loadClusterSettings fills several fields in one call: controllable setting, reporters,
        // service token, cluster service config, cluster setting, members and both filter lists.
        loadClusterSettings(document);
        loadHostInfos(document);
        loadSecuritySetting(document);
        loadMobileAccessInfo(document);
        loadStorageSettings(document);
        loadOAuthConfigs(document);
        loadOAuthMetas(document);

        // Besides filling iExpressServerInfo, this step passes the address to
        // ServerLicenseChecker.setLicenseServer, so parsing also changes that static state.
        loadIExpressServerInfo(document);
        loadHarLogConfig(document);
        loadQueryFilterConfig(document);
        loadScheduledRestart(document);

        loadMessageQueue(document);
        loadEmailNotifierSetting(document);
        loadProxyAliasesSetting(document);
        loadInstanceAccessDBConnectString(document);
        loadPerformanceStatisticsSetting(document);
        loadRelayServiceSetting(document);
        loadSparkServerSetting(document);
        loadProcessingSetting(document);
        loadMultiWorkerSetting(document);
        loadRepositoryConfig(document);
    }

    public MetaInfo getMetaInfo() {
        return metaInfo;
    }

    public List<HostInfo> getHostInfos() {
        return hostInfos;
    }

    public SecuritySetting getSecuritySetting() {
        return securitySetting;
    }

    public ClusterServiceConfig getClusterServiceConfig() {
        return clusterServiceConfig;
    }

    public ClusterSetting getClusterSetting() {
        return clusterSetting;
    }

    public List<ClusterMemberInfo> getClusterMemberInfos() {
        // Returns a new list on each call, so callers can add or remove entries without touching
        // the parser's list; the elements themselves are shared. The reporter, filter and property
        // getters below work the same way.
        return new ArrayList<ClusterMemberInfo>(clusterMemberInfos);
    }

    public List<ReporterSetting> getClusterReporters() {
        return new ArrayList<ReporterSetting>(clusterReporters);
    }

    public String getClusterServiceToken() {
        return clusterServiceToken;
    }

    public List<ClusterServiceFilterTypeInfo> getServiceFilters() {
        return new ArrayList<ClusterServiceFilterTypeInfo>(serviceFilters);
    }

    public List<ClusterServiceFilterTypeInfo> getDefaultServiceFilters() {
        return new ArrayList<ClusterServiceFilterTypeInfo>(defaultServiceFilters);
    }

    public Map<String, String> getProperties() {
        return new HashMap<String, String>(properties);
    }

    public MobileAccessInfo getMobileAccessInfo() {
        return mobileAccessInfo;
    }

    public IExpressServerInfo getIExpressServerInfo() {
        return iExpressServerInfo;
    }

    public List<StorageSetting> getStorageSettings() {
        // Returns the stored list itself; loadStorageSettings clears and refills this same list on
        // the next parse, so a caller holding the reference sees those changes. getOAuthConfigs
        // behaves the same way.
        return storageSettings;
    }

    public List<OAuthConfig> getOAuthConfigs() {
        return oAuthConfigs;
    }

    public String getOAuthMetas() {
        return oAuthMetas;
    }

    public HarLogConfig getHarLogConfig() {
        return harLogConfig;
    }

    public QueryFilterConfig getQueryFilterConfig() {
        return queryFilterConfig;
    }

    public ClusterControllableSetting getControllableSetting() {
        // Builds a new ClusterControllableSetting from the stored one instead of returning the
        // stored object.
        return new ClusterControllableSetting(controllableSetting);
    }

    public ScheduledRestartSetting getScheduledRebootSetting() {
        return scheduledRebootSetting;
    }

    public MessageQueueConfig getMessageQueueConfig() {
        return messageQueueConfig;
    }

    public EmailNotifierSetting getEmailNotifierSetting() {
        return emailNotifierSetting;
    }

    public ProxyAliasesSetting getProxyAliasesSetting() {
        return proxyAliasesSetting;
    }

    public String getInstanceAccessDBConnectString() {
        return instanceAccessDBConnectString;
    }

    public RelayServiceSetting getRelayServiceSetting() {
        return relayServiceSetting;
    }

    public SparkServerSetting getSparkServerSetting() {
        return sparkServerSetting;
    }

    public DistributeAnalysisSetting getProcessingSetting() {
        return processingSetting;
    }

    public MultiWorkerSetting getMultiWorkerSetting() {
        return multiWorkerSetting;
    }

    private void loadQueryFilterConfig(Document document) {
        // A fresh QueryFilterConfig is stored before the lookup, so when the queryFilter element
        // is missing the object keeps its own field defaults.
        queryFilterConfig = new QueryFilterConfig();

        NodeList nodeList = document.getElementsByTagName("queryFilter");
        if (nodeList == null || nodeList.getLength() == 0) {
            return;
        }
        // getElementsByTagName searches the whole tree in document order, so item(0) is the first
        // queryFilter element anywhere, not necessarily a direct child of the root.
        Node queryFilter = nodeList.item(0);
        NodeList childNodes = queryFilter.getChildNodes();

        setPropertiesFromNodes(childNodes, queryFilterConfig, new SetPropertyAction<QueryFilterConfig>() {
            @Override
            public void setProperty(QueryFilterConfig target, String key, String value) {
                // Boolean.parseBoolean yields true only for "true" in any letter case; "yes", "1"
                // or null give false. Keys other than these two are ignored.
                if (key.equals("enabled")) {
                    target.enabled = Boolean.parseBoolean(value);
                } else if (key.equals("filterString")) {
                    target.filterString = value;
                }
            }
        });
    }

    <T> void setPropertiesFromNodes(NodeList childNodes, T target, SetPropertyAction<T> setPropertyAction) {
        // Walks the direct children in document order and passes each element's trimmed name and
        // trimmed text to the callback; text, comment and whitespace nodes are skipped by the
        // ELEMENT_NODE check. A repeated key reaches the callback once per occurrence, in order,
        // so the callback decides whether a later value overwrites an earlier one.
        for (int i = 0; i < childNodes.getLength(); i++) {
            Node child = childNodes.item(i);
            if (child.getNodeType() == Node.ELEMENT_NODE) {
                String key = child.getNodeName();
                if (key == null || key.trim().length() == 0) {
                    continue;
                }
                key = key.trim();
                // getTextContent joins the text of all descendants, so an element with nested
                // children yields their text run together; for example <a><b>x</b><c>y</c></a>
                // gives "xy".
                String value = child.getTextContent();
                if (value != null) {
                    value = value.trim();
                }
                setPropertyAction.setProperty(target, key, value);
            }
        }
    }

    private void loadHarLogConfig(Document document) {
        // The default object is stored even when harLog is absent, so getHarLogConfig returns a
        // non-null object after parse.
        HarLogConfig harLog = new HarLogConfig();

        NodeList nodeList = document.getElementsByTagName("harLog");
        if (nodeList == null || nodeList.getLength() == 0) {
            this.harLogConfig = harLog;
            return;
        }
        Node harLogNode = nodeList.item(0);
        NodeList childNodes = harLogNode.getChildNodes();

        for (int i = 0; i < childNodes.getLength(); i++) {
            Node child = childNodes.item(i);
            if (child.getNodeType() == Node.ELEMENT_NODE) {
                String key = child.getNodeName();
                if (key == null || key.trim().length() == 0) {
                    continue;
                }
                key = key.trim();
                String value = "";
                // monitorURLs holds child elements rather than one value, so its joined text is
                // not read; every other key gets its trimmed text.
                if (!key.equals("monitorURLs")) {
                    value = child.getTextContent();
                    if (value != null) {
                        value = value.trim();
                    }
                }
                if (key.equals("enabled")) {
                    harLog.enabled = Boolean.parseBoolean(value);
                } else if (key.equals("name")) {
                    harLog.name = value;
                } else if (key.equals("monitorURLs")) {
                    // Each element child of monitorURLs becomes one entry in document order,
                    // whatever its tag name. For example <monitorURLs><url> a
                    // </url><url>b</url></monitorURLs> gives ["a", "b"], and an empty monitorURLs
                    // gives a zero-length array. A second monitorURLs element replaces the earlier
                    // array.
                    NodeList monitorURLsChild = child.getChildNodes();
                    List<String> monitorURLList = new ArrayList<String>();
                    for (int j = 0; j < monitorURLsChild.getLength(); j++) {
                        Node monitorURLNode = monitorURLsChild.item(j);
                        if (monitorURLNode != null && monitorURLNode.getNodeType() == Node.ELEMENT_NODE) {
                            String monitorURL = monitorURLNode.getTextContent();
                            if (monitorURL != null) {
                                monitorURL = monitorURL.trim();
                            }
                            monitorURLList.add(monitorURL);
                        }
                    }
                    String[] monitorURLsArray = new String[monitorURLList.size()];
                    harLog.monitorURLs = monitorURLList.toArray(monitorURLsArray);
                }
            }
        }
        this.harLogConfig = harLog;
    }
    
    private void loadStorageSettings(Document document) {
        // Clearing first stops a repeated parse from appending to the previous results; with no
        // storages element the list stays empty.
        storageSettings.clear();
        NodeList nodeList = document.getElementsByTagName("storages");
        if (nodeList == null || nodeList.getLength() == 0) {
            return;
        }
        Node node = nodeList.item(0);
        NodeList childNodes = node.getChildNodes();
        // One StorageSettingParser is reused for every element child, and children it returns null
        // for are dropped instead of stored.
        StorageSettingParser parser= new StorageSettingParser();
        for(int i = 0; i < childNodes.getLength(); i++){
            Node child = childNodes.item(i);
            if(child.getNodeType() == Node.ELEMENT_NODE){
                StorageSetting storageSetting = parser.parse(child);
                if(storageSetting != null){
                    storageSettings.add(storageSetting);
                }
            }
        }
    }

    private void loadOAuthConfigs(Document document) {
        // Uses the same clear-then-fill pattern as storages: the first oAuthConfigs element is
        // read, and null parser results are skipped.
        oAuthConfigs.clear();
        NodeList nodeList = document.getElementsByTagName("oAuthConfigs");
        if (nodeList == null || nodeList.getLength() == 0) {
            return;
        }
        Node node = nodeList.item(0);
        NodeList childNodes = node.getChildNodes();
        OAuthConfigParser oAuthConfigParser= new OAuthConfigParser();
        for(int i = 0; i < childNodes.getLength(); i++){
            Node child = childNodes.item(i);
            if(child != null && child.getNodeType() == Node.ELEMENT_NODE){
                OAuthConfig oAuthConfig = oAuthConfigParser.parse(child);
                if (oAuthConfig != null) {
                    oAuthConfigs.add(oAuthConfig);
                }
            }
        }
    }

    private void loadOAuthMetas(Document document) {
        // Reset to the empty string, so a missing oAuthMetas element, or one with no element
        // children, yields "" instead of the previous parse's value.
        oAuthMetas = "";
        NodeList nodeList = document.getElementsByTagName("oAuthMetas");
        if (nodeList == null || nodeList.getLength() == 0) {
            return;
        }
        Node node = nodeList.item(0);
        NodeList childNodes = node.getChildNodes();

        // only the first element child is used
        for (int i = 0; i < childNodes.getLength(); i++) {
            Node child = childNodes.item(i);
            if (child.getNodeType() == Node.ELEMENT_NODE) {
                // The cast to Object selects String.valueOf(Object), so a null result from
                // fromNode is stored as the text "null" instead of causing an exception.
                oAuthMetas = String.valueOf((Object) XMLTransformUtils.fromNode(child, new String[] { "oAuthMeta" },
                        new Class[] { String.class }));
                break;
            }
        }
    }

    private void loadProperties(Document document) {
        // Cleared so that keys from an earlier parse do not survive into this one.
        properties.clear();

        NodeList nodeList = document.getElementsByTagName("properties");
        if (nodeList == null || nodeList.getLength() == 0) {
            return;
        }
        Node propertiesNode = nodeList.item(0);
        NodeList childNodes = propertiesNode.getChildNodes();
        setPropertiesFromNodes(childNodes, properties, new SetPropertyAction<Map<String, String>>() {

            @Override
            public void setProperty(Map<String, String> target, String key, String value) {
                // The first occurrence wins. A repeated key keeps the stored value, and the
                // warning names the key and that kept value; for example <a>x</a><a>y</a> stores
                // a=x and warns about a with x.
                if (containsProperty(key)) {
                    logger.warn(resourceManager.getMessage(
                            ServerConfigResource.XMLCONFIGIMPL_LOADPROPERTIES_PROPERTY_MORETHANONE,
                            key, properties.get(key)));

                } else {
                    properties.put(key, value);
                }
            }
        });
    }

    private void loadScheduledRestart(Document document) {
        // Looks up scheduledRestart under scheduledTasks through getNode and maps it onto
        // ScheduledRestartSetting with XMLTransformUtils.fromNode.
        ScheduledRestartSetting scheduledRestartSetting = null;
        final String NODE_SCHEDULEDTASKS = "scheduledTasks";
        final String NODE_SCHEDULEDRESTART = "scheduledRestart";
        Node scheduledRestartNode = getNode(document, NODE_SCHEDULEDTASKS, NODE_SCHEDULEDRESTART);
        if (scheduledRestartNode != null) {
            Object parseObject = XMLTransformUtils.fromNode(scheduledRestartNode,
                    new String[] { NODE_SCHEDULEDRESTART }, new Class[] { ScheduledRestartSetting.class });
            if (parseObject instanceof ScheduledRestartSetting) {
                scheduledRestartSetting = (ScheduledRestartSetting) parseObject;
            }
        }
        // Used when the node is missing or fromNode returns some other type; restart is then
        // disabled explicitly.
        if (scheduledRestartSetting == null) {
            scheduledRestartSetting = new ScheduledRestartSetting();
            scheduledRestartSetting.enabled = false;
        }
        this.scheduledRebootSetting = scheduledRestartSetting;
    }

    private void loadMessageQueue(Document document) {
        MessageQueueConfig conf = null;
        final String NODE_MESSAGE_QUEUE = "messageQueue";

        Node messageQueueNode = getNode(document, NODE_MESSAGE_QUEUE);
        if (messageQueueNode != null) {
            Object parseObject = XMLTransformUtils.fromNode(messageQueueNode,
                    new String[] { NODE_MESSAGE_QUEUE }, new Class[] { MessageQueueConfig.class });
            if (parseObject instanceof MessageQueueConfig) {
                // The host comparison is case-sensitive, so only the exact spelling "localhost" is
                // replaced by the value from Tool.getLocalHostIP; any other host name or IP is
                // kept as written.
                conf = (MessageQueueConfig) parseObject;
                // 用户配置了 localhost, 设置为具体IP
                if (conf.rabbitMQConfig != null && conf.rabbitMQConfig.host.equals("localhost")) {
                    conf.rabbitMQConfig.host = Tool.getLocalHostIP();
                }
            }
        }
        // A missing element or content that does not map onto MessageQueueConfig falls back to a
        // new config with enabled false.
        if (conf == null) {
            conf = new MessageQueueConfig();
            conf.enabled = false;
        }
        this.messageQueueConfig = conf;
    }

    private boolean containsProperty(String key) {
        // Checks the field map directly; inside loadProperties that map is also the callback's
        // target.
        return properties.containsKey(key);
    }

    private void loadMetaInfo(Document document) {
        Node metaInfoNode = null;
        NodeList nodeList = document.getElementsByTagName(NODENAME_MANAGEMENT);
        if (document.getElementsByTagName(NODENAME_MANAGEMENT) != null) {
            // When the document has no management element, item(0) returns null, and that null is
            // what MetaInfoParser.parse receives.
            metaInfoNode = nodeList.item(0);
        }
        this.metaInfo = new MetaInfoParser().parse(metaInfoNode);
    }

    private void loadHostInfos(Document document) {
        NodeList nodeList = document.getElementsByTagName("hosts");

        Node hostsNode = null;
        if (nodeList != null && nodeList.getLength() > 0) {
            hostsNode = nodeList.item(0);
        }
        // Hosts are the children named host of the first hosts element. The result goes into a new
        // list that replaces hostInfos, so after parse the field holds a list, empty when no host
        // was found.
        Node[] hostNodes = XMLTool.getChildNodes(hostsNode, "host");
        List<HostInfo> newHostInfos = new ArrayList<HostInfo>();
        if (hostNodes != null && hostNodes.length > 0) {
            HostInfoParser parser = new HostInfoParser();
            for (Node hostNode : hostNodes) {
                newHostInfos.add(parser.parse(hostNode));
            }
        }
        this.hostInfos = newHostInfos;
    }

    private void loadClusterSettings(Document document) {
        // The root element's id attribute is copied onto every parsed reporter below as iserverId.
        String currentIServerId = XMLTool.getAttribute(document.getDocumentElement(), "id");
        Node controllableNode = XMLTool.getNode(document, "server", "clustering", "controllable");
        // When the controllable element exists, each child is optional: enabled defaults to false,
        // address and token to null, and isTileWorker to true. For example
        // <controllable><enabled>TRUE</enabled></controllable> gives enabled true and isTileWorker
        // true.
        controllableSetting = new ClusterControllableSetting();
        if (controllableNode == null) {
            controllableSetting.enabled = false;
        } else {
            controllableSetting.enabled = getOptionalBoolean(
                    XMLTool.getNode(document, "server", "clustering", "controllable", "enabled"), false);
            controllableSetting.address = getOptionalString(
                    XMLTool.getNode(document, "server", "clustering", "controllable", "address"), null);
            controllableSetting.token = getOptionalString(
                    XMLTool.getNode(document, "server", "clustering", "controllable", "token"), null);
            controllableSetting.isTileWorker = getOptionalBoolean(
                    XMLTool.getNode(document, "server", "clustering", "controllable", "isTileWorker"), true);
        }

        // Reporters are parsed before the two cluster configs because both take copies of
        // clusterReporters. Without a reporters element clusterReporters keeps its current list,
        // which is empty after construction.
        NodeList reportersNodeList = document.getElementsByTagName("reporters");
        if (reportersNodeList != null && reportersNodeList.getLength() > 0) {
            Node[] reporterNodes = XMLTool.getChildNodes(reportersNodeList.item(0), "reporter");
            this.clusterReporters = parseReporterSettings(reporterNodes);
            if (clusterReporters != null) {
                for (ReporterSetting reporterSetting : clusterReporters) {
                    reporterSetting.iserverId = currentIServerId;
                }
            }
        }
        // The serviceToken text is stored untrimmed, or null when the element is missing.
        this.clusterServiceToken = getOptionalString(
                XMLTool.getNode(document, "server", "clustering", "reporters", "serviceToken"), null);

        NodeList clusterServiceNodeList = document.getElementsByTagName("clusterService");
        if (clusterServiceNodeList != null && clusterServiceNodeList.getLength() > 0) {
            ClusterServiceConfigParser clusterServiceConfigParser = new ClusterServiceConfigParser();
            this.clusterServiceConfig = clusterServiceConfigParser.parse(clusterServiceNodeList.item(0));
            // Each config gets a separate copy, so changing one list does not affect the other
            // config or clusterReporters.
            this.clusterServiceConfig.reporters = new ArrayList<ReporterSetting>(clusterReporters);
        } else {// 未配置的情况默认启动false
            // Fallback config; its reporters list comes from Collections.emptyList, which is
            // immutable.
            this.clusterServiceConfig = new ClusterServiceConfig();
            this.clusterServiceConfig.enabled = false;
            this.clusterServiceConfig.reporters = Collections.emptyList();
        }

        NodeList clusterNodeList = document.getElementsByTagName("cluster");
        if (clusterNodeList != null && clusterNodeList.getLength() > 0) {
            ClusterSettingParser clusterParser = new ClusterSettingParser();
            this.clusterSetting = clusterParser.parse(clusterNodeList.item(0));
            this.clusterSetting.reporters = new ArrayList<ReporterSetting>(clusterReporters);
            // Request client options are applied only in this branch. Without a cluster element
            // the fallback sets ASYNC mode and leaves asyncClientSetting at the ClusterSetting
            // default.
            applyClusterRequestClientSetting(clusterSetting, document);
        } else {
            this.clusterSetting = new ClusterSetting();
            this.clusterSetting.enabled = false;
            // The fallback timeouts are 120 * 1000 = 120000 for reading and 20 * 1000 = 20000 for
            // connecting.
            this.clusterSetting.readTimeout = 120 * 1000;
            this.clusterSetting.connectTimeout = 20 * 1000;
            this.clusterSetting.clusterRequestClientMode = ClusterSendRequestMode.ASYNC;
        }

        NodeList memberNodeList = document.getElementsByTagName("members");
        Node cur = null;
        if (memberNodeList != null && memberNodeList.getLength() > 0) {
            cur = memberNodeList.item(0);
        }
        // Cleared before refilling; the members are the children named member of the first members
        // element.
        this.clusterMemberInfos.clear();
        Node[] memberNodes = XMLTool.getChildNodes(cur, "member");
        if (memberNodes != null) {
            ClusterMemberInfoParser parser = new ClusterMemberInfoParser();
            for (Node memberNode : memberNodes) {
                ClusterMemberInfo info = parser.parse(memberNode);
                clusterMemberInfos.add(info);
            }
        }

        // Both filter lists come from ServiceDiscovery with the two resource paths, not from the
        // document, and replace the current lists outright.
        ServiceDiscovery discover = new ServiceDiscovery();
        List<ClusterServiceFilterTypeInfo> filters = discover.discover(new ClusterServiceFilterTypeInfoResolver(),
                CLUSTER_FILTERS_PATH);

        List<ClusterServiceFilterTypeInfo> defaultFilters = discover.discover(new ClusterServiceFilterTypeInfoResolver(),
                CLUSTER_DEFAULT_FILTERS_PATH);
        this.serviceFilters = filters;
        this.defaultServiceFilters = defaultFilters;
    }

    private void applyClusterRequestClientSetting(ClusterSetting clusterSetting, Document document) {
        // Returns without changes when either argument is null.
        if (clusterSetting == null || document == null) {
            return;
        }
        // Only the first clusterRequestClientSetting element in document order is read.
        NodeList clusterReqClientSettingNodeList = document.getElementsByTagName("clusterRequestClientSetting");
        if (clusterReqClientSettingNodeList == null || clusterReqClientSettingNodeList.getLength() <= 0) {
            return;
        }
        Node crcSetting = clusterReqClientSettingNodeList.item(0);
        NodeList childNodes = crcSetting.getChildNodes();
        if (childNodes == null) {
            return;
        }
        for (int i = 0; i < childNodes.getLength(); i++) {
            Node node = childNodes.item(i);
            if (node.getNodeType() != Node.ELEMENT_NODE) {
                continue;
            }
            // The text from XMLTool.getNodeText must match a ClusterSendRequestMode constant name
            // exactly, letter case included. Otherwise Enum.valueOf throws
            // IllegalArgumentException, which nothing here catches, so it propagates out of parse.
            if (node.getNodeName().equals("clusterRequestClientMode")) {
                clusterSetting.clusterRequestClientMode = ClusterSendRequestMode.valueOf(XMLTool.getNodeText(node));
            } else if (node.getNodeName().equals("asyncClientSetting")) {
                // Starts from createDefault and overrides each field whose child element is
                // present and parses. For example, a lone
                // <clientMaxConnTotal>200</clientMaxConnTotal> changes that one field and leaves
                // the rest at their defaults. A repeated asyncClientSetting element starts again
                // from the defaults.
                clusterSetting.asyncClientSetting = AsyncClientSetting.createDefault();
                // The default is cast to int because getOptionalInt takes and returns int; the
                // returned int widens back on assignment.
                clusterSetting.asyncClientSetting.ioReactorSelectInterval = getOptionalInt(
                        XMLTool.getChildNode(node, "ioReactorSelectInterval"),
                        (int) clusterSetting.asyncClientSetting.ioReactorSelectInterval);
                clusterSetting.asyncClientSetting.ioReactorIoThreadCount = getOptionalInt(
                        XMLTool.getChildNode(node, "ioReactorIoThreadCount"),
                        clusterSetting.asyncClientSetting.ioReactorIoThreadCount);
                clusterSetting.asyncClientSetting.ioReactorSoKeepAlive = getOptionalBoolean(
                        XMLTool.getChildNode(node, "ioReactorSoKeepAlive"),
                        clusterSetting.asyncClientSetting.ioReactorSoKeepAlive);
                clusterSetting.asyncClientSetting.clientMaxConnTotal = getOptionalInt(
                        XMLTool.getChildNode(node, "clientMaxConnTotal"),
                        clusterSetting.asyncClientSetting.clientMaxConnTotal);
                clusterSetting.asyncClientSetting.clientMaxConnPerRoute = getOptionalInt(
                        XMLTool.getChildNode(node, "clientMaxConnPerRoute"),
                        clusterSetting.asyncClientSetting.clientMaxConnPerRoute);
                clusterSetting.asyncClientSetting.connectTimeout = getOptionalInt(
                        XMLTool.getChildNode(node, "connectTimeout"),
                        clusterSetting.asyncClientSetting.connectTimeout);
                clusterSetting.asyncClientSetting.soTimeout = getOptionalInt(
                        XMLTool.getChildNode(node, "soTimeout"), clusterSetting.asyncClientSetting.soTimeout);
            }
        }
    }

    private String getOptionalString(Node node, String defaultString) {
        // Returns the text untrimmed, so surrounding whitespace from the XML stays in the value,
        // and a present but empty element yields "" rather than the default.
        return node == null ? defaultString : node.getTextContent();
    }

    private int getOptionalInt(Node node, int defaultValue) {
        if (node == null) {
            return defaultValue;
        }
        // The text is trimmed before parsing, and empty, non-numeric or out-of-range text returns
        // the default. For example " 25 " gives 25, while "25px" and "3000000000" give the
        // default.
        String text = node.getTextContent();
        try {
            return Integer.parseInt(text.trim());
        } catch (NumberFormatException e) {
            return defaultValue;
        }
    }

    /**
     * Same rules as getOptionalInt over the long range: the text is trimmed, and a
     * NumberFormatException returns the default.
     */
    private long getOptionalLong(Node node, long defaultValue) {
        if (node == null) {
            return defaultValue;
        }
        String text = node.getTextContent();
        try {
            return Long.parseLong(text.trim());
        } catch (NumberFormatException e) {
            return defaultValue;
        }
    }

    private boolean getOptionalBoolean(Node node, boolean defaultValue) {
        if (node == null) {
            return defaultValue;
        }
        // Unlike the numeric helpers, the text is not trimmed. "TRUE" matches, but " true " with
        // spaces, or "1", yields the default.
        String text = node.getTextContent();
        if ("true".equalsIgnoreCase(text)) {
            return true;
        } else if ("false".equalsIgnoreCase(text)) {
            return false;
        }
        return defaultValue;
    }

    private List<ReporterSetting> parseReporterSettings(Node[] reporterNodes) {
        // Each node yields one entry in order; a null array gives an empty, modifiable list.
        List<ReporterSetting> reporterSettings = new ArrayList<ReporterSetting>();
        ReporterSettingParser parser = new ReporterSettingParser();
        if (reporterNodes != null) {
            for (Node reporterNode : reporterNodes) {
                reporterSettings.add(parser.parse(reporterNode));
            }
        }
        return reporterSettings;
    }

    private void loadSecuritySetting(Document document) {
        SecuritySetting parsedSecuritySetting = null;
        String nodeNameSecuritySetting = "SecuritySetting";
        // The SecuritySetting element under management/security/accessControl is mapped by
        // fromNode; a missing node or an unexpected result type falls back to a new
        // SecuritySetting.
        Node node = getNode(document, "management", "security", "accessControl", nodeNameSecuritySetting);
        if (node != null) {
            Object parseObject = XMLTransformUtils.fromNode(node, new String[] { nodeNameSecuritySetting },
                    new Class[] { SecuritySetting.class });
            parsedSecuritySetting = parseObject instanceof SecuritySetting ? (SecuritySetting) parseObject : null;
        }
        if (parsedSecuritySetting == null) {
            parsedSecuritySetting = new SecuritySetting();
        }

        Node securityNode = getNode(document, "management", "security");
        if (securityNode != null) {
            // isSecurityEnabled is true unless the enabled child's text is "false" in any letter
            // case, and a missing enabled child also gives true. Without a security element the
            // flag keeps the SecuritySetting default.
            Node enabled = XMLTool.getChildNode(securityNode, "enabled");
            parsedSecuritySetting.isSecurityEnabled = enabled == null
                    || !"false".equalsIgnoreCase(enabled.getTextContent());
        }

        this.securitySetting = parsedSecuritySetting;
    }

    private void loadMobileAccessInfo(Document document) {
        // A fresh object is stored before the lookup, so a missing mobileAccess element leaves its
        // defaults. The keys enabled, allow, deny and allowRuleAvailable are mapped and any other
        // key is ignored.
        mobileAccessInfo = new MobileAccessInfo();
        NodeList nodeList = document.getElementsByTagName("mobileAccess");
        if (nodeList == null || nodeList.getLength() == 0) {
            return;
        }
        Node mobileAccess = nodeList.item(0);
        NodeList childNodes = mobileAccess.getChildNodes();
        setPropertiesFromNodes(childNodes, mobileAccessInfo, new SetPropertyAction<MobileAccessInfo>() {
            @Override
            public void setProperty(MobileAccessInfo target, String key, String value) {
                if (key.equals("enabled")) {
                    target.setEnable(Boolean.parseBoolean(value));
                } else if (key.equals("allow")) {
                    target.setAllowRule(value);
                } else if (key.equals("deny")) {
                    target.setDenyRule(value);
                } else if (key.equals("allowRuleAvailable")) {
                    target.setAllowRuleAvailable(Boolean.parseBoolean(value));
                }
            }
        });
    }

    private void loadIExpressServerInfo(Document document) {
        NodeList nodeList = document.getElementsByTagName("iExpressLicenseServer");
        if (nodeList == null || nodeList.getLength() == 0) {
            this.iExpressServerInfo = null;
            return;
        }
        Node ieServer = nodeList.item(0);
        NodeList childNodes = ieServer.getChildNodes();
        IExpressServerInfo parsedServerInfo = null;
        // Each element child with text replaces parsedServerInfo and calls
        // ServerLicenseChecker.setLicenseServer. With several children, the checker is set once
        // per child and the last child's address is kept in both places.
        for (int i = 0; i < childNodes.getLength(); i++) {
            Node child = childNodes.item(i);
            if (child.getNodeType() == Node.ELEMENT_NODE) {
                String value = child.getTextContent();
                if (value != null) {
                    value = value.trim();
                    parsedServerInfo = new IExpressServerInfo();
                    parsedServerInfo.address = value;
                    ServerLicenseChecker.setLicenseServer(value);
                }
            }
        }
        this.iExpressServerInfo = parsedServerInfo;
    }

    private void loadEmailNotifierSetting(Document document) {
        // Without an emailNotifier element only level is set, to OFF. With the element, the
        // defaults are level OFF, interval 0, errorImmediatelyNotify true, smtpPort 25 and null
        // for the address, host, user name and password.
        EmailNotifierSetting setting = new EmailNotifierSetting();
        Node emailNotifierNode = XMLTool.getNode(document, "server", "emailNotifier");
        if (emailNotifierNode == null) {
            setting.level = Level.OFF.getName();
        } else {
            setting.level = getOptionalString(XMLTool.getNode(document, "server", "emailNotifier", "level"),
                    Level.OFF.getName());
            setting.interval = getOptionalInt(XMLTool.getNode(document, "server", "emailNotifier", "interval"), 0);
            setting.errorImmediatelyNotify = getOptionalBoolean(
                    XMLTool.getNode(document, "server", "emailNotifier", "errorImmediatelyNotify"), true);
            setting.emailAddress = getOptionalString(
                    XMLTool.getNode(document, "server", "emailNotifier", "emailAddress"), null);
            setting.smtpHost = getOptionalString(
                    XMLTool.getNode(document, "server", "emailNotifier", "smtpHost"), null);
            setting.smtpPort = getOptionalInt(
                    XMLTool.getNode(document, "server", "emailNotifier", "smtpPort"), 25);
            setting.smtpUserName = getOptionalString(
                    XMLTool.getNode(document, "server", "emailNotifier", "smtpUserName"), null);
            setting.smtpPassword = getOptionalString(
                    XMLTool.getNode(document, "server", "emailNotifier", "smtpPassword"), null);
            // The configured password is decrypted with DESUtil.decryptString when non-empty;
            // whitespace counts as non-empty because the text is not trimmed.
            if (StringUtils.isNotEmpty(setting.smtpPassword)) {
                setting.smtpPassword = DESUtil.decryptString(setting.smtpPassword);
            }
        }
        this.emailNotifierSetting = setting;
    }

    private void loadPerformanceStatisticsSetting(Document document) {
        PerformanceStatisticsSetting setting = new PerformanceStatisticsSetting();
        // When performanceStatistics is present, enabled defaults to true and started to false;
        // otherwise both keep the PerformanceStatisticsSetting defaults.
        if (XMLTool.getNode(document, "server", "performanceStatistics") != null) {
            setting.enabled = getOptionalBoolean(
                    XMLTool.getNode(document, "server", "performanceStatistics", "enabled"), true);
            setting.started = getOptionalBoolean(
                    XMLTool.getNode(document, "server", "performanceStatistics", "started"), false);
        }
        this.performanceStatisticsSetting = setting;
    }

    private void loadProxyAliasesSetting(Document document) {
        ProxyAliasesSetting setting = new ProxyAliasesSetting();
        // The proxyAliases text goes to setAliases untrimmed, or "" when the element is missing.
        setting.setAliases(getOptionalString(XMLTool.getNode(document, "server", "proxyAliases"), ""));
        this.proxyAliasesSetting = setting;
    }

    private void loadInstanceAccessDBConnectString(Document document) {
        Node instanceAccessDBNode = XMLTool.getNode(document, "server", "instanceAccessDB");
        // Non-empty text is used as written; whitespace-only text passes StringUtils.isEmpty and
        // is stored as is.
        if (instanceAccessDBNode != null && !StringUtils.isEmpty(instanceAccessDBNode.getTextContent())) {
            this.instanceAccessDBConnectString = instanceAccessDBNode.getTextContent();
        } else {
            // The default path is relative to the working directory: "../logs/accessrecords.db".
            // The result becomes "jdbc:sqlite:/" followed by the absolute form of that path, the
            // prefix the instance access record manager reads.
            File logFolder = new File(new File("../logs"), "accessrecords.db");
            this.instanceAccessDBConnectString = "jdbc:sqlite:/" + logFolder.getAbsolutePath();
            logger.debug(
                    "SystemConfigParser.loadInstanceAccessDBConnectString.node.nullOrText.null.then use default value:"
                            + this.instanceAccessDBConnectString);
        }
    }

    private void loadRelayServiceSetting(Document document) {
        RelayServiceSetting setting = null;
        String nodeName = "relayService";
        // Maps relayService with fromNode and falls back to a new RelayServiceSetting when the
        // node is missing or the result has another type.
        Node node = getNode(document, nodeName);
        if (node != null) {
            Object parseObject = XMLTransformUtils.fromNode(node, new String[] { nodeName },
                    new Class[] { RelayServiceSetting.class });
            if (parseObject instanceof RelayServiceSetting) {
                setting = (RelayServiceSetting) parseObject;
            }
        }
        if (setting == null) {
            setting = new RelayServiceSetting();
        }
        this.relayServiceSetting = setting;
    }

    private void loadSparkServerSetting(Document document) {
        SparkServerSetting setting = null;
        String nodeName = "sparkServer";
        // Same pattern for sparkServer, except that the fallback comes from
        // SparkServerSetting.defaultSetting.
        Node node = getNode(document, nodeName);
        if (node != null) {
            Object parseObject = XMLTransformUtils.fromNode(node, new String[] { nodeName },
                    new Class[] { SparkServerSetting.class });
            if (parseObject instanceof SparkServerSetting) {
                setting = (SparkServerSetting) parseObject;
            }
        }
        if (setting == null) {
            setting = SparkServerSetting.defaultSetting();
        }
        this.sparkServerSetting = setting;
    }

    private void loadProcessingSetting(Document document) {
        DistributeAnalysisSetting setting = null;
        String nodeName = "processingServer";
        // The processingServer element maps onto DistributeAnalysisSetting, with
        // DistributeAnalysisSetting.defaultSetting as the fallback.
        Node node = getNode(document, nodeName);
        if (node != null) {
            Object parseObject = XMLTransformUtils.fromNode(node, new String[] { nodeName },
                    new Class[] { DistributeAnalysisSetting.class });
            if (parseObject instanceof DistributeAnalysisSetting) {
                setting = (DistributeAnalysisSetting) parseObject;
            }
        }
        if (setting == null) {
            setting = DistributeAnalysisSetting.defaultSetting();
        }
        this.processingSetting = setting;
    }

    public PerformanceStatisticsSetting getPerformanceStatisticsSetting() {
        return this.performanceStatisticsSetting;
    }

    public RepositoryConfig getRepositoryConfig() {
        return this.repositoryConfig;
    }

    private void loadMultiWorkerSetting(Document document) {
        // No fallback here: a missing element or an unmappable result leaves multiWorkerSetting
        // unchanged, which is null on the first parse.
        Node node = getNode(document, NODENAME_MULTIWORKERS);
        if (node != null) {
            Object parseObject = XMLTransformUtils.fromNode(node, new String[] { NODENAME_MULTIWORKERS },
                    new Class[] { MultiWorkerSetting.class });
            if (parseObject instanceof MultiWorkerSetting) {
                this.multiWorkerSetting = (MultiWorkerSetting) parseObject;
            }
        }
    }

    private void loadRepositoryConfig(Document document) {
        // A missing element, or any check below that returns early after its debug message, leaves
        // repositoryConfig unchanged, which is null on the first parse.
        Node repositoryNode = getNode(document, NODENAME_REPOSITORY);
        if (repositoryNode != null) {
            String repositoryClassAttri = "class";
            String configNameStr = "config";
            String repositoryClass = XMLTool.getAttribute(repositoryNode, repositoryClassAttri);
            if (StringUtils.isEmpty(repositoryClass)) {
                logger.debug("the class of repository is empty");
                return;
            }
            // A null result from Tool.safeClassForName is treated as a class that cannot be
            // loaded.
            Class repositoryClassType = Tool.safeClassForName(repositoryClass);
            if (repositoryClassType == null) {
                logger.debug("the class of repository " + repositoryClass + " can not be loaded");
                return;
            }

            // isAssignableFrom accepts the RepositoryProvider interface itself as well as any
            // class implementing it.
            if (!RepositoryProvider.class.isAssignableFrom(repositoryClassType)) {
                logger.debug("the class of repository " + repositoryClass
                        + " does not impliment the RepositoryProvider interface ");
                return;
            }
            Node configNode = XMLTool.getChildNode(repositoryNode, configNameStr);
            if (configNode == null) {
                logger.debug("the config of repository is empty ,the default repository will be used");
            }
            String configClass = XMLTool.getAttribute(configNode, repositoryClassAttri);
            if (StringUtils.isEmpty(configClass)) {
                logger.debug("the class of repository config is empty ,the default repository will be used");
                return;
            }
            Class configClassType = Tool.safeClassForName(configClass);
            if (configClassType == null) {
                logger.debug("the class of repository config " + configClass + " can not be loaded");
                return;
            }
            // The same provider checks are repeated for the config class, which must be loadable
            // and a RepositorySetting.
            if (!RepositorySetting.class.isAssignableFrom(configClassType)) {
                logger.debug("the class of repository config " + configClass
                        + " does not impliment the RepositorySetting interface ");
                return;
            }
            // fromNode is asked to build configClassType, the class checked above to be a
            // RepositorySetting, from the config element.
            RepositorySetting parseObject = (RepositorySetting) XMLTransformUtils.fromNode(configNode,
                    new String[] { configNameStr }, new Class[] { configClassType });

            // The config is assembled from the repository's name attribute, the provider class
            // name as its type, and the parsed setting.
            String repositoryName = XMLTool.getAttribute(repositoryNode, "name");
            this.repositoryConfig = new RepositoryConfig().name(repositoryName).type(repositoryClass)
                    .config(parseObject);
        }
    }

    /**
     * Callback for setPropertiesFromNodes, called once per element child with the shared target,
     * the trimmed element name and its trimmed text content.
     */
    interface SetPropertyAction<T> {
        void setProperty(T target, String key, String value);
    }
}
