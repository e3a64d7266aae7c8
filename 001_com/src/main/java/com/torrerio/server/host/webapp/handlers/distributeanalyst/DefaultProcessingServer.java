/*
 * Manages the distributed analysis components: depending on the setting, it either runs a
 * ProcessingService proxy plus an external analysis process started through
 * AnalysisProcessLauncher, or runs neither. start, updatePrcessingServerSetting and updateHostInfo
 * all go through doUpdate. doUpdate first releases whatever is running, then rebuilds both
 * components from a completed setting or leaves them released. It may also persist the setting
 * through ConfigWriter, and it records the setting and the started flag. Both factories are fields
 * that the six-argument constructor can replace, so launchers and services can be swapped in.
 */
package com.torrerio.server.host.webapp.handlers.distributeanalyst;

import com.google.common.collect.Maps;
import com.torrerio.server.commontypes.ServiceMetaInfo;
import com.torrerio.server.config.ConfigWriter;
import com.torrerio.server.config.DistributeAnalysisSetting;
import com.torrerio.server.config.InstanceInfo;
import com.torrerio.server.config.SparkServerSetting;
import com.torrerio.server.config.WebappHostInfo;
import com.torrerio.services.cluster.api.SparkServerManager;
import com.torrerio.services.components.commontypes.LicenseMode;
import com.torrerio.services.providers.LicenseChecker;
import com.torrerio.services.rest.util.JsonConverter;
import com.torrerio.services.util.LicenseTool;
import com.torrerio.services.util.LogUtil;
import com.torrerio.services.util.ResourceManager;
import com.torrerio.services.util.Tool;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;

import org.apache.commons.lang3.ArrayUtils;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.cal10n.LocLogger;

/**
 * 默认的实现类，与底层服务交互转发
 *
 */
public class DefaultProcessingServer implements DistributeAnalystServer {

    private static final ResourceManager resourceManager = ResourceManager.getCommontypesResource();
    private static final LocLogger logger = LogUtil.getLocLogger(DefaultProcessingServer.class, resourceManager);
    // 配置
    private DistributeAnalysisSetting processingSetting;

    /**
     * Set to true only at the end of enableServer, and to false by disableServer and dispose;
     * updateHostInfo reads it to skip work before start.
     */
    private AtomicBoolean started = new AtomicBoolean(false);

    private ConfigWriter configWriter;
    private ProcessingService processingService;
    private AnalysisProcessLauncher launcher;
    /**
     * Taken from SparkServerManager in init and replaced by onSettingUpdated; it stays null
     * without a manager and is passed as is to AnalystStartParam.
     */
    private SparkServerSetting sparkServerSetting;
    private WebappHostInfo hostInfo;
    /**
     * Stays 0 when no SparkServerManager was given.
     */
    private int webUiPort;

    public DefaultProcessingServer(ConfigWriter configWriter, WebappHostInfo iServerHostInfo,
                                   DistributeAnalysisSetting analysisSetting, SparkServerManager sparkServerManager) {
        // Null factories keep the default factories assigned by the field initializers.
        this(configWriter, iServerHostInfo, analysisSetting, sparkServerManager, null, null);
    }

    public DefaultProcessingServer(ConfigWriter configWriter, WebappHostInfo hostInfo,
                            DistributeAnalysisSetting analysisSetting, SparkServerManager sparkServerManager,
                            AnalysisProcessLauncherFactory launcherFactory, ProcessingServiceFactory pServiceFactory) {
        init(configWriter, hostInfo, analysisSetting, sparkServerManager);
        if (launcherFactory != null) {
            // Field initializers have already run when this body executes, so a non-null argument
            // replaces the default factory and a null one keeps it.
            this.launcherFactory = launcherFactory;
        }
        if (pServiceFactory != null) {
            this.processingServiceFactory = pServiceFactory;
        }
    }

    /**
     * 启动，实例化内部组件
     */
    @Override
    public void start() {
        // A null or disabled setting leaves nothing started and writes nothing to the
        // configuration.
        if (processingSetting == null || processingSetting.enabled == false) {
            // 不使用集群层分布式解析服务
            return;
        }
        // false because the setting was just loaded, so there is no need to write it back.
        doUpdate(processingSetting, false);
    }

    @Override
    public boolean updatePrcessingServerSetting(DistributeAnalysisSetting serverSetting) {
        if (serverSetting == null) {
            throw new IllegalArgumentException("serverSetting null");
        }
        return doUpdate(serverSetting, true);
    }

    @Override
    public boolean updateHostInfo(WebappHostInfo iServerHostInfo) {
        // 未启动状态什么也不做
        if (started.get() == false) {
            // Before start, the call reports success but the given host info is not stored.
            return true;
        }
        this.hostInfo = iServerHostInfo;
        // Re-applies the current setting so completeSetting rebuilds any default service addresses
        // from the new host; this path also writes the setting to the configuration again.
        return updatePrcessingServerSetting(this.processingSetting);
    }

    /**
     * @see DistributeAnalystServer#getProcessingService()
     */
    @Override
    public ProcessingService getProcessingService() {
        return processingService;
    }

    /**
     * @see DistributeAnalystServer#setProcessingService(ProcessingService)
     */
    @Override
    public void setProcessingService(ProcessingService processingService) {
        this.processingService = processingService;
    }

    @Override
    public void dispose() {
        // Components are stopped before the flag drops, so isStarted never reports true for
        // released components.
        releaseComponents();
        started.set(false);
    }

    @Override
    public boolean isStarted() {
        return this.started.get();
    }

    @Override
    public List<ServiceMetaInfo> getAllServiceMetaInfos(String rootPath) {
        // Returns null rather than an empty list while no service exists.
        return processingService != null ? processingService.getAllServiceMetaInfos(rootPath) : null;
    }

    protected void init(ConfigWriter configWriter, WebappHostInfo hostInfo, DistributeAnalysisSetting analysisSetting,
                        SparkServerManager sparkServerManager) {
        this.processingSetting = analysisSetting;
        this.hostInfo = hostInfo;
        this.configWriter = configWriter;
        // sparkServerManager可以为null
        if (sparkServerManager != null) {
            this.sparkServerSetting = sparkServerManager.getSparkServerSetting();
            this.webUiPort = sparkServerManager.getWebUiPort();
        }
    }

    // 内部方法

    protected boolean doUpdate(DistributeAnalysisSetting processingSetting, boolean writeConfig) {
        // Both branches pass a new DistributeAnalysisSetting built from the argument. The result
        // is the started flag after the change: true once enableServer completes, false after
        // disableServer.
        if (processingSetting.enabled) {
            enableServer(new DistributeAnalysisSetting(processingSetting), writeConfig);
            return started.get();
        } else {
            disableServer(new DistributeAnalysisSetting(processingSetting), writeConfig);
            return started.get();
        }
    }

    /**
     * 禁用服务器
     */
    protected void disableServer(DistributeAnalysisSetting serverSetting, boolean writeConfig) {
        // 原先启动的，先释放再修改内存配置
        releaseComponents();
        // 写配置文件
        writeConfig(writeConfig, serverSetting);
        // The disabled setting is stored even when nothing was running, so
        // getProcessingServerSetting reports it.
        processingSetting = serverSetting;
        this.started.set(false);
    }

    /**
     * 启动服务器
     */
    protected void enableServer(DistributeAnalysisSetting analysisSetting, boolean writeConfig) {
        // 启动之前，先释放资源
        releaseComponents();
        // Only the components get the completed setting (default xmx, derived addresses). The
        // uncompleted analysisSetting is what gets written and stored, so derived addresses are
        // recomputed on every update.
        DistributeAnalysisSetting completeSetting = completeSetting(analysisSetting);
        initComponents(completeSetting);// 启动processingServer
        // Launch failures are caught and logged inside startAnalysisProcess, so started still
        // becomes true below.
        startAnalysisProcess(completeSetting, this.sparkServerSetting, this.webUiPort);
        writeConfig(writeConfig, analysisSetting);
        this.processingSetting = analysisSetting;
        this.started.set(true);
    }

    private void startAnalysisProcess(DistributeAnalysisSetting analysisSetting,
                                      SparkServerSetting sparkServerSetting, int webUiPort) {
        // A new launcher is created on each enable; releaseComponents has already stopped the
        // previous one.
        launcher = launcherFactory.newLauncher();
        try {
            // Any exception in this block, including from JSON conversion or launcher.start, is
            // logged and not rethrown, and the launcher field keeps the new instance.
            AnalystStartParam startParam = AnalystStartParam.buildAnalystStartParam(analysisSetting,
                    sparkServerSetting, webUiPort);
            // Environment for the launched process: the home and config paths from Tool, the start
            // parameters as JSON, license data, and SPARK_HOME when it is set.
            Map<String, String> environments = Maps.newHashMap();
            environments.put("iserver_home", Tool.getIserverHome());
            environments.put("iserver_config", Tool.getConfigPath());
            environments.put("iserver_config", Tool.getConfigPath());
            environments.put("analystStartParam", JsonConverter.toJson(startParam));
            addLicenseEnvironment(environments);
            String sparkHome = System.getenv("SPARK_HOME");
            // SPARK_HOME is forwarded only when the current process has a non-empty value.
            if (!StringUtils.isEmpty(sparkHome)) {
                environments.put("SPARK_HOME", sparkHome);
            }
            launcher.setEnvironments(environments);
            launcher.setStartParam(startParam);
            launcher.start();
        } catch (Exception e) {
            logger.debug("startAnalysisProcess exception:", e);
            logger.warn("failed to startAnalysisProcess");
        }
    }

    private void addLicenseEnvironment(Map<String, String> environments) {

        LicenseMode licenseMode = LicenseTool.getLicenseMode();
        // License text and enabled modules are added only in WebLicense and CloudLicense mode;
        // other modes add no variables.
        if (LicenseMode.WebLicense.equals(licenseMode) || LicenseMode.CloudLicense.equals(licenseMode)) {

            String licenseTxt = LicenseTool.getLicenseTxt();
            environments.put("PRODUCT_LICENSE_TEXT", licenseTxt);

            StringBuffer productTypesBuf = new StringBuffer();
            String[] enablemodules = LicenseChecker.getEnablemodules();
            // Joins module names with commas, so {a, b, c} becomes "a,b,c". The variable is left
            // out when the array is null or empty.
            if (!ArrayUtils.isEmpty(enablemodules)) {
                int temp = 0;
                while (temp < enablemodules.length) {
                    productTypesBuf.append(enablemodules[temp]);
                    if (temp != enablemodules.length - 1) {
                        productTypesBuf.append(',');
                    }
                    temp++;
                }
                environments.put("ISERVER_PRODUCTTYPES_ENABLED", productTypesBuf.toString());
            }
        }
    }

    protected void initComponents(DistributeAnalysisSetting analysisSetting) {
        // The host comes from an environment variable or a system property named
        // distributeAnalystHost, matched case-insensitively. null makes DefaultProcessingService
        // fall back to localhost.
        String customWorkerHost = getEnv("distributeAnalystHost");
        processingService = processingServiceFactory.newService(customWorkerHost, analysisSetting.workerPort);
    }

    //判断分析节点地址是否包含 localhost或者127.0.0.1
    //包含则替换此地址为本机ip
    protected String replaceLocalHostInADDress(String referServicesAddress) {
        String address = referServicesAddress;
        if (referServicesAddress.contains("localhost") || referServicesAddress.contains("127.0.0.1")) {
            try {
                URL serviceUrl = new URL(referServicesAddress);
                String hostAddr = serviceUrl.getHost();
                String realHostIP;
                String LocalHostIP = Tool.getLocalHostIP();
                if (!Tool.isIPV6(LocalHostIP)) {
                    realHostIP = LocalHostIP;
                } else {
                    realHostIP = "127.0.0.1";
                }
                // String.replace swaps every occurrence of the host text in the address, not only
                // the one in the authority part.
                address = referServicesAddress.replace(hostAddr, realHostIP);
            } catch (MalformedURLException e) {
                // An address that cannot be parsed as a URL is returned unchanged.
                return address;
            }
        }
        return address;
    }

    protected void writeConfig(boolean writeConfig, DistributeAnalysisSetting analysisSetting) {
        if (writeConfig) {
            // Writes only when asked; start passes false.
            configWriter.updatePrcessingServerSetting(analysisSetting);
        }
    }

    private void releaseComponents() {
        // The service is disposed and cleared, while the launcher is stopped but kept in the
        // field. Stop failures are only logged, so the caller continues applying the new setting.
        if (this.processingService != null) {
            this.processingService.dispose();
            this.processingService = null;
        }
        if (this.launcher != null) {
            try {
                launcher.stop();
            } catch (Exception e) {
                logger.debug("stop processLauncher exception", e);
                logger.warn("failed to dispose distribute analysitic server components");
            }
        }
    }

    @Override
    public DistributeAnalysisSetting getProcessingServerSetting() {
        // Never returns null: without a stored setting, the defaults are returned.
        if (processingSetting == null) {
            return DistributeAnalysisSetting.defaultSetting();
        }
        return processingSetting;
    }

    @Override
    //定制的配置修改了
    public void onSettingUpdated(SparkServerSetting newSetting) {
        // Only stored here; a running analysis process keeps its old parameters until the next
        // enableServer launch.
        this.sparkServerSetting = new SparkServerSetting(newSetting);
    }

    /**
     * 补全配置
     */
    private DistributeAnalysisSetting completeSetting(DistributeAnalysisSetting analysisSetting) {
        if (analysisSetting == null) {
            return DistributeAnalysisSetting.defaultSetting();
        }
        // All edits go to the object returned by copy(), not to the argument.
        DistributeAnalysisSetting distributeAnalysisSetting = analysisSetting.copy();
        if (StringUtils.isEmpty(distributeAnalysisSetting.xmx)) {
            // An empty xmx defaults to 1024m.
            distributeAnalysisSetting.xmx = "1024m";
        }
        if (!StringUtils.isEmpty(analysisSetting.referServicesAddress)) {
            distributeAnalysisSetting.referServicesAddress = replaceLocalHostInADDress(analysisSetting.referServicesAddress);
        }
        if (analysisSetting.enabled == false) {
            // For a disabled setting, the argument itself is returned, not the edited copy.
            return analysisSetting;
        }
        if (hostInfo != null) {
            if (StringUtils.isEmpty(analysisSetting.referServicesAddress)) {
                String localHostIP = Tool.getLocalHostIP();
                String realHostIP;
                if (!Tool.isIPV6(localHostIP)) {
                    realHostIP = localHostIP;
                } else {
                    realHostIP = "127.0.0.1";
                }
                distributeAnalysisSetting.referServicesAddress = buildServiceAddress(hostInfo, realHostIP);
            }
            if (StringUtils.isEmpty(analysisSetting.localServiceAddress)) {
                // The local address always uses the name localhost.
                distributeAnalysisSetting.localServiceAddress = buildServiceAddress(hostInfo, "localhost");
            }
            return distributeAnalysisSetting;
        } else {
            // Without host info, empty addresses stay empty.
            return distributeAnalysisSetting;
        }
    }

    /**
     * @param host iserver所在的地址，完整
     * @return iserver地址，比如http://localhost:8090/iserver
     */
    private String buildServiceAddress(WebappHostInfo hostInfo, String host) {
        // Falls back to http and port 8090 when the host info lacks them; for example, port 0
        // becomes 8090.
        String protocolScheme = (hostInfo == null || StringUtils.isEmpty(hostInfo.protocolScheme)) ?
                "http" : hostInfo.protocolScheme;
        int port = (hostInfo == null || hostInfo.port <= 0) ? 8090 : hostInfo.port;
        return new StringBuffer().append(protocolScheme).append("://").append(host).append(":")
                .append(String.valueOf(port)).append("/iserver").toString();
    }

    @Override
    public List<InstanceInfo> listInstanceInfos() {
        // Returns null rather than an empty list while no service exists.
        return processingService != null ? processingService.listInstanceInfos() : null;
    }

    /**
     * Matches the key case-insensitively, first against environment variable names and then
     * against system property names. The environment wins when both have it, and the method
     * returns null when neither does.
     */
    protected String getEnv(String keyString) {
        String v = null;
        Set<String> env = System.getenv().keySet();
        if (env == null || env.size() == 0) {
            return v;
        }
        Optional<String> opKeyString = env.stream()
                .filter(StringUtils::isNotBlank)
                .filter(prop -> keyString.equalsIgnoreCase(prop)).findAny();
        if (opKeyString.isPresent()) {
            v = System.getenv(opKeyString.get());
        } else {
            opKeyString = System.getProperties().keySet().stream().map(key -> (String) key)
                    .filter(prop -> keyString.equalsIgnoreCase(prop)).findAny();
            if (opKeyString.isPresent()) {
                v = System.getProperty(opKeyString.get());
            }
        }
        return v;
    }

    interface AnalysisProcessLauncherFactory {
        AnalysisProcessLauncher newLauncher();
    }

    /**
     * Default factory; the constructor may replace it.
     */
    private AnalysisProcessLauncherFactory launcherFactory = new AnalysisProcessLauncherFactory() {
        @Override
        public AnalysisProcessLauncher newLauncher() {
            return new AnalysisProcessLauncher();
        }
    };

    interface ProcessingServiceFactory {
        ProcessingService newService(String workerHost, int workerPort);
    }

    /**
     * Default factory building a DefaultProcessingService; the constructor may replace it.
     */
    private ProcessingServiceFactory processingServiceFactory = new ProcessingServiceFactory() {
        @Override
        public ProcessingService newService(String workerHost, int workerPort) {
            return new DefaultProcessingService(workerHost, workerPort);
        }
    };
}
