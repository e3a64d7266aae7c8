/*
 * Runs the geoprocessing feature of the web host: a setting decides whether a request-handling
 * service and a separate launcher process are running. Every change goes through applySetting,
 * which stops the current components, fills in missing addresses from the host info and local IP,
 * creates the service, starts the launcher with a prepared environment and, on updates, writes the
 * setting out. The started flag is raised only after the launcher starts, so callers read
 * isStarted or the boolean returned by the update methods. Factories for the service and launcher
 * can be replaced through the package-private constructor.
 */
package com.torrerio.server.host.webapp.handlers.geoprocessing;

import com.google.common.collect.Maps;
import com.torrerio.server.commontypes.ServiceMetaInfo;
import com.torrerio.server.config.InstanceInfo;
import com.torrerio.server.config.WebappHostInfo;
import com.torrerio.services.providers.LicenseChecker;
import com.torrerio.services.providers.LicenseType;
import com.torrerio.services.rest.util.JsonConverter;
import com.torrerio.services.util.LicenseTool;
import com.torrerio.services.util.LogUtil;
import com.torrerio.services.util.ResourceManager;
import com.torrerio.services.util.Tool;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.servlet.ServletConfig;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.cal10n.LocLogger;

public class DefaultGeoprocessingServer implements GeoprocessingServer {

    private static final ResourceManager commontypesResource = ResourceManager.getCommontypesResource();
    private static final LocLogger logger = LogUtil.getLocLogger(DefaultGeoprocessingServer.class, commontypesResource);

    private GeoprocessingSetting setting;
    /**
     * Set to true only at the end of a successful startLauncher, and back to false by dispose and
     * by the disabled path.
     */
    private AtomicBoolean started = new AtomicBoolean(false);
    private ServletConfig servletConfig;
    private GeoprocessingService service;
    private GeoprocessingProcessLauncher launcher;
    private WebappHostInfo hostInfo;
    /**
     * Reads the server's setting field at the moment newLauncher runs; the start parameters built
     * from the completed copy are passed to the launcher separately.
     */
    private GeoprocssingProcessLauncherFactory launcherFactory = new GeoprocssingProcessLauncherFactory() {
        @Override
        public GeoprocessingProcessLauncher newLauncher() {
            return new GeoprocessingProcessLauncher(setting);
        }
    };

    private GeoprocessingServiceFactory serviceFactory = new GeoprocessingServiceFactory() {
        @Override
        public GeoprocessingService newService(ServletConfig servletConfig, int port, int maxConnection, int connectionRequestTimeout) {
            return new DefaultGeoprocessingService(servletConfig, port, maxConnection, connectionRequestTimeout);
        }
    };

    public DefaultGeoprocessingServer(ServletConfig servletConfig, WebappHostInfo iServerHostInfo, GeoprocessingSetting geoprocessingSetting) {
        this(servletConfig, iServerHostInfo, geoprocessingSetting, null, null);
    }

    /**
     * Only stores its arguments and starts nothing; a null factory keeps the default anonymous
     * one.
     */
    DefaultGeoprocessingServer(ServletConfig servletConfig, WebappHostInfo hostInfo, GeoprocessingSetting setting, GeoprocssingProcessLauncherFactory launcherFactory, GeoprocessingServiceFactory serviceFactory) {
        this.servletConfig = servletConfig;
        init(hostInfo, setting);
        if (launcherFactory != null) {
            this.launcherFactory = launcherFactory;
        }
        if (serviceFactory != null) {
            this.serviceFactory = serviceFactory;
        }
    }

    @Override
    public void start() {
        // Applies the stored setting without writing it back, and does nothing when there is no
        // setting or it is disabled.
        if (setting == null || !setting.enabled) {
            return;
        }
        applySetting(this.setting, false);
    }

    /**
     * Writes the applied setting, and returns the started flag afterwards, so an enabled setting
     * whose launcher fails to start yields false.
     */
    public boolean updateGeoprocessingServerSetting(GeoprocessingSetting serverSetting) {
        if (serverSetting == null) {
            throw new IllegalArgumentException("serverSetting null");
        }
        return applySetting(serverSetting, true);
    }

    @Override
    public boolean updateHostInfo(WebappHostInfo iServerHostInfo) {
        // When nothing is running, this reports success without storing the new host info.
        if (!started.get()) {
            return true;
        }

        GeoprocessingSetting current = this.setting;
        String localIp = Tool.getLocalHostIP();
        if (this.hostInfo != null && current != null && StringUtils.equals(current.iserverAddress, buildServerUrl(this.hostInfo, Tool.isIPV6(localIp) ? "127.0.0.1" : localIp))) {
            current = new GeoprocessingSetting(current);
            current.iserverAddress = "";
        }
        this.hostInfo = iServerHostInfo;

        return updateGeoprocessingServerSetting(current);
    }

    @Override
    public GeoprocessingService getGeoprocessingService() {
        return this.service;
    }

    public void setGeoprocessingService(GeoprocessingService geoprocessingService) {
        this.service = geoprocessingService;
    }

    @Override
    public void dispose() {
        // Components are stopped before the flag is lowered; this is also the cleanup path when
        // startLauncher fails.
        stopComponents();
        started.set(false);
    }

    @Override
    public boolean isStarted() {
        return started.get();
    }

    public List<ServiceMetaInfo> getAllServiceMetaInfos(String framework) {
        // Null, not an empty list, signals that no service is running.
        if (!isStarted() || service == null) {
            return null;
        }
        return service.getAllServiceMetaInfos(framework);
    }

    protected void init(WebappHostInfo hostInfo, GeoprocessingSetting setting) {
        this.setting = setting;
        this.hostInfo = hostInfo;
    }

    /**
     * Both branches work on a copy made with the copy constructor and return the flag left by the
     * chosen path.
     */
    private boolean applySetting(GeoprocessingSetting setting, boolean write) {
        GeoprocessingSetting copy;
        if (setting.enabled) {
            copy = new GeoprocessingSetting(setting);
            applyEnabledSetting(copy, write);
            return started.get();

        } else {
            copy = new GeoprocessingSetting(setting);
            applyDisabledSetting(copy, write);
            return started.get();
        }
    }

    private void applyDisabledSetting(GeoprocessingSetting setting, boolean write) {
        // Stops whatever runs now before the setting is replaced.
        stopComponents();
        if (write) {
            // Only an explicit update forces enabled to false; the setting is written whatever the
            // value of write.
            setting.enabled = false;
        }
        writeSetting(setting);
        this.setting = setting;
        this.started.set(false);
    }

    private void applyEnabledSetting(GeoprocessingSetting setting, boolean write) {
        // The old service and launcher are stopped first, so two launchers are never left running
        // from one server.
        stopComponents();

        GeoprocessingSetting copy = completeSetting(setting);
        createService(copy);
        startLauncher(copy);
        if (write) {
            writeSetting(copy);
        }
        // Stored even if the launcher failed, so a later start reuses the completed values.
        this.setting = copy;
    }

    private void startLauncher(GeoprocessingSetting setting) {
        this.launcher = launcherFactory.newLauncher();
        try {
            launcher.setGeoprocessingServer(this);
            GeoprocessingStartParam startParam = GeoprocessingStartParam.buildGeoprocessingStartParam(setting);

            Map<String, String> env = Maps.newHashMap();
            env.put("iserver_home", Tool.getIserverHome());
            env.put("iserver_config", Tool.getConfigPath());
            env.put("iserver_config", Tool.getConfigPath());
            env.put("geoprocessingStartParam", JsonConverter.toJson(startParam));
            env.put("PRODUCT_LICENSE_TEXT", LicenseTool.getLicenseTxt());
            List<String> licenseList = new ArrayList<>();
            // Module names with no matching LicenseType constant are skipped; the rest become
            // feature ids joined by commas, and the key is absent when the module array is null.
            final String[] enablemodules = LicenseChecker.getEnablemodules();
            if (enablemodules != null) {
                Arrays.stream(enablemodules).forEach(temp -> {
                    try {
                        final LicenseType enumValue = Enum.valueOf(LicenseType.class, temp);
                        licenseList.add(String.valueOf(enumValue.featureId()));
                    } catch (Exception e) {
                        // modules without a matching license type are skipped
                    }
                });
                env.put("LICENSE_ISERVER_PRODUCTS", String.join(",", licenseList));
            }
            // Added last, so a system variable with the same name overrides any value set above.
            Map<String, String> systemEnv = System.getenv();
            for (Map.Entry<String, String> entry : systemEnv.entrySet()) {
                env.put(entry.getKey(), entry.getValue());
            }
            // Drops entries whose lookup returned null so only real values reach the launcher.
            env.entrySet().removeIf(v -> v.getValue() == null);
            this.launcher.setExtraEnvironment(env);
            launcher.setStartParam(startParam);
            launcher.start();
            started.set(true);
        } catch (Exception e) {
            dispose();
            logger.warn("start geoprocessing exception:", e);
            logger.warn("failed to start geoprocessing process");
        }
    }

    private void createService(GeoprocessingSetting setting) {
        service = serviceFactory.newService(servletConfig, setting.port, setting.maxConnection, setting.connectionRequestTimeout);
    }

    private String resolveAddress(String address) {
        String iServerAddr = address;
        if (StringUtils.isEmpty(address)) {
            iServerAddr = Tool.getLocalHostIP();
        }
        if (address.contains("localhost") || address.contains("127.0.0.1")) {
            iServerAddr = Tool.isIPV6(Tool.getLocalHostIP()) ? "127.0.0.1" : Tool.getLocalHostIP();
        }
        return iServerAddr;
    }

    private void writeSetting(GeoprocessingSetting setting) {
        GeoprocessingSetting.write(setting);
    }

    /**
     * Launcher stop errors are logged rather than thrown, so disposing and reapplying settings go
     * on after a failed stop.
     */
    private void stopComponents() {
        if (service != null) {
            service.dispose();
        }
        if (launcher != null) {
            try {
                launcher.stop();
            } catch (Exception e) {
                logger.warn("stop processLauncher exception", e);
                logger.warn("failed to dispose geoprocessing server components");
            }
        }
    }

    /**
     * Returns the default setting for null; otherwise fills a copy with a normalized xmx, a
     * resolved address and, when host info exists, a built server URL and local IP for any that
     * are empty.
     */
    private GeoprocessingSetting completeSetting(GeoprocessingSetting setting) {
        if (setting == null) {
            return GeoprocessingSetting.defaultSetting();
        }

        GeoprocessingSetting copy = setting.copy();

        // Turns a null xmx into an empty string so later code never sees null.
        if (StringUtils.isEmpty(copy.xmx)) {
            copy.xmx = "";
        }

        if (!StringUtils.isEmpty(setting.iserverAddress)) {
            copy.iserverAddress = resolveAddress(setting.iserverAddress);
        }

        if (!setting.enabled) {
            return setting;
        }

        // Without host info an empty address stays empty, since no port or scheme is known to
        // build the URL.
        if (hostInfo != null) {
            if (StringUtils.isEmpty(setting.iserverAddress)) {
                String iServerAddr = Tool.getLocalHostIP();
                copy.iserverAddress = buildServerUrl(hostInfo, Tool.isIPV6(iServerAddr) ? "127.0.0.1" : iServerAddr);
            }
            if (StringUtils.isEmpty(setting.localhostIP)) {
                String ip = Tool.getLocalHostIP();
                copy.localhostIP = Tool.isIPV6(ip) ? "127.0.0.1" : ip;
            }
            return copy;
        } else {
            return copy;
        }
    }

    private String buildServerUrl(WebappHostInfo hostInfo, String address) {
        String scheme = hostInfo == null || StringUtils.isEmpty(hostInfo.protocolScheme) ? "http" : hostInfo.protocolScheme;
        int port = (hostInfo == null || hostInfo.port <= 0) ? 8090 : hostInfo.port;
        return scheme + "://" + address + ":" + port + "/iserver";
    }

    @Override
    public List<InstanceInfo> listInstanceInfos() {
        return service != null ? service.listInstanceInfos() : null;
    }

    /**
     * Seams used by the package-private constructor to substitute service and launcher creation.
     */
    interface GeoprocessingServiceFactory {

        GeoprocessingService newService(ServletConfig servletConfig, int port, int maxConnection, int connectionRequestTimeout);
    }

    interface GeoprocssingProcessLauncherFactory {

        GeoprocessingProcessLauncher newLauncher();
    }

}
