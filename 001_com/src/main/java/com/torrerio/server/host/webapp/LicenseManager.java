/*
 * Validates and applies the set of enabled license modules, keeping one shared LicenseManager
 * reached through init and getInstance. Construction copies the license setting from Config and
 * validates the configured modules. updateLicensemodules validates a new list, replaces the
 * in-memory setting and persists it through ConfigWriter. checkLicenseSetting works in one of two
 * ways: offline, it checks modules against a platform license found among them; online, it checks
 * them against the core license a master server reports. On success it pushes the modules to
 * LicenseChecker, refreshes LicenseTool and fires the change listener.
 */
package com.torrerio.server.host.webapp;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.torrerio.server.config.Config;
import com.torrerio.server.config.ConfigWriter;
import com.torrerio.server.config.LicenseSetting;
import com.torrerio.server.impl.resource.Resource;
import com.torrerio.services.components.commontypes.LicenseMode;
import com.torrerio.services.event.SimpleEventHelper;
import com.torrerio.services.licenses.CloudLicenseManager;
import com.torrerio.services.licenses.LicenseValidChangeListener;
import com.torrerio.services.providers.LicenseChecker;
import com.torrerio.services.providers.LicenseType;
import com.torrerio.services.util.LicenseEntryInfo;
import com.torrerio.services.util.LicenseTool;
import com.torrerio.services.util.LogUtil;
import com.torrerio.services.util.ProductTypeUtil;
import com.torrerio.services.util.ResourceManager;

import java.io.IOException;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.lang3.ArrayUtils;
import org.slf4j.cal10n.LocLogger;

public class LicenseManager {

    /**
     * Shared instance. init creates it only while it is still null, and setInstance replaces it
     * outright; volatile makes a newly assigned instance visible to other threads.
     */
    private static volatile LicenseManager instance;

    /**
     * Writer that updateLicensemodules uses to persist the mode and the setting. After the public
     * no-arg constructor it is null until setConfigWriter is called.
     */
    private ConfigWriter configWriter;

    /**
     * Current in-memory setting. The private constructor always fills it, but the no-arg
     * constructor leaves it null, so updateLicensemodules(String[]) needs setLicenseSetting first.
     */
    private LicenseSetting licenseSetting;

    /**
     * Delegate built by SimpleEventHelper. Listeners passed to addLicenseChangeListener are
     * attached to it, and checkLicenseSetting calls change(true) on it once modules have been
     * applied.
     */
    private LicenseValidChangeListener licenseChangeListener = SimpleEventHelper.createDelegate(LicenseValidChangeListener.class);

    private static final ResourceManager resourceManager = new ResourceManager("com.torrerio.server.impl.ServiceBeanBuilder");

    private static final LocLogger logger = LogUtil.getLocLogger(LicenseManager.class, resourceManager);

    /**
     * Module code with special handling. In the offline check its presence alone meets the
     * platform-license requirement. The constructor falls back to it when no modules are
     * configured, and updateLicensemodules removes it before persisting.
     */
    private static final String triLicenseModule = "65400";

    // 核数授权名称
    private static final String[] coreLicenseNames = { "STANDARD_16CORES", "STANDARD_32CORES", "PROFESSIONAL_16CORES",
            "PROFESSIONAL_32CORES", "ENTERPRISE_16CORES", "ENTERPRISE_32CORES"};


    /**
     * Offline rule table mapping a platform license type found among the enabled modules to the
     * modules it permits alongside it. Each _16CORES tier adds the _16CORES variants of its base
     * modules, and each _32CORES tier adds both core variants (IDATAINSIGHTS has none). The
     * STANDARD tiers permit only the SPACE family, and no list contains its own key, which
     * checkLicenseSetting skips by name.
     */
    private static Map<LicenseType, LicenseType[]> supportedModulesMap = Maps.newHashMap();

    static {
        supportedModulesMap.put(LicenseType.ENTERPRISE, new LicenseType[] {LicenseType.SPATIAL, LicenseType.NETWORK,
                LicenseType.TRAFFIC_TRANSFER, LicenseType.SPACE, LicenseType.CHART, LicenseType.SITUATIONEVOLUTION,
                LicenseType.PLOT,LicenseType.SPATIAL_PROCESSING,LicenseType.SPATIAL_STREAMING,LicenseType.IDATAINSIGHTS,
                LicenseType.MACHINE_LEARNING_SERVICE});
        supportedModulesMap.put(LicenseType.ENTERPRISE_16CORES, new LicenseType[] {LicenseType.SPATIAL,
                LicenseType.SPATIAL_16CORES, LicenseType.NETWORK, LicenseType.NETWORK_16CORES,
                LicenseType.TRAFFIC_TRANSFER, LicenseType.TRAFFIC_TRANSFER_16CORES, LicenseType.SPACE,
                LicenseType.SPACE_16CORES, LicenseType.CHART, LicenseType.CHART_16CORES, LicenseType.SITUATIONEVOLUTION,
                LicenseType.SITUATIONEVOLUTION_16CORES, LicenseType.PLOT,LicenseType.PLOT_16CORES,LicenseType.SPATIAL_PROCESSING,LicenseType.SPATIAL_PROCESSING_16CORES,
                LicenseType.SPATIAL_STREAMING,LicenseType.SPATIAL_STREAMING_16CORES,LicenseType.IDATAINSIGHTS,LicenseType.MACHINE_LEARNING_SERVICE,LicenseType.MACHINE_LEARNING_SERVICE_16CORES });
        supportedModulesMap.put(LicenseType.ENTERPRISE_32CORES, new LicenseType[] { LicenseType.SPATIAL, LicenseType.SPATIAL_16CORES,
                        LicenseType.SPATIAL_32CORES, LicenseType.NETWORK, LicenseType.NETWORK_16CORES,
                        LicenseType.NETWORK_32CORES, LicenseType.TRAFFIC_TRANSFER,
                        LicenseType.TRAFFIC_TRANSFER_16CORES, LicenseType.TRAFFIC_TRANSFER_32CORES, LicenseType.SPACE,
                        LicenseType.SPACE_16CORES, LicenseType.SPACE_32CORES, LicenseType.CHART,
                        LicenseType.CHART_16CORES, LicenseType.CHART_32CORES,
                        LicenseType.SITUATIONEVOLUTION, LicenseType.SITUATIONEVOLUTION_16CORES,
                        LicenseType.SITUATIONEVOLUTION_32CORES ,LicenseType.PLOT, LicenseType.PLOT_16CORES,
                                LicenseType.PLOT_32CORES
                ,LicenseType.SPATIAL_PROCESSING,LicenseType.SPATIAL_PROCESSING_16CORES,LicenseType.SPATIAL_PROCESSING_32CORES
                ,LicenseType.SPATIAL_STREAMING,LicenseType.SPATIAL_STREAMING_16CORES,LicenseType.SPATIAL_STREAMING_32CORES
                                ,LicenseType.IDATAINSIGHTS,LicenseType.MACHINE_LEARNING_SERVICE,LicenseType.MACHINE_LEARNING_SERVICE_16CORES,LicenseType.MACHINE_LEARNING_SERVICE_32CORES });

        supportedModulesMap.put(LicenseType.PROFESSIONAL, new LicenseType[] {LicenseType.SPATIAL, LicenseType.NETWORK,
                LicenseType.TRAFFIC_TRANSFER, LicenseType.SPACE, LicenseType.SITUATIONEVOLUTION, LicenseType.PLOT,LicenseType.CHART
        ,LicenseType.SPATIAL_PROCESSING,LicenseType.SPATIAL_STREAMING,LicenseType.IDATAINSIGHTS,LicenseType.MACHINE_LEARNING_SERVICE});
        supportedModulesMap.put(LicenseType.PROFESSIONAL_16CORES, new LicenseType[] {LicenseType.SPATIAL,
                LicenseType.SPATIAL_16CORES, LicenseType.NETWORK, LicenseType.NETWORK_16CORES,
                LicenseType.TRAFFIC_TRANSFER, LicenseType.TRAFFIC_TRANSFER_16CORES, LicenseType.SPACE,
                LicenseType.SPACE_16CORES, LicenseType.SITUATIONEVOLUTION, LicenseType.SITUATIONEVOLUTION_16CORES,
                LicenseType.PLOT, LicenseType.PLOT_16CORES,LicenseType.SPATIAL_PROCESSING,
                LicenseType.SPATIAL_PROCESSING_16CORES,LicenseType.CHART,LicenseType.CHART_16CORES
                ,LicenseType.SPATIAL_STREAMING,LicenseType.SPATIAL_STREAMING_16CORES,LicenseType.IDATAINSIGHTS,LicenseType.MACHINE_LEARNING_SERVICE,LicenseType.MACHINE_LEARNING_SERVICE_16CORES});
        supportedModulesMap.put(LicenseType.PROFESSIONAL_32CORES, new LicenseType[] { LicenseType.SPATIAL, LicenseType.SPATIAL_16CORES,
                        LicenseType.SPATIAL_32CORES, LicenseType.NETWORK, LicenseType.NETWORK_16CORES,
                        LicenseType.NETWORK_32CORES,LicenseType.TRAFFIC_TRANSFER, LicenseType.TRAFFIC_TRANSFER_16CORES,
                        LicenseType.TRAFFIC_TRANSFER_32CORES, LicenseType.SPACE, LicenseType.SPACE_16CORES,
                        LicenseType.SPACE_32CORES, LicenseType.SITUATIONEVOLUTION,
                        LicenseType.SITUATIONEVOLUTION_16CORES, LicenseType.SITUATIONEVOLUTION_32CORES,
                        LicenseType.PLOT, LicenseType.PLOT_16CORES, LicenseType.PLOT_32CORES
                ,LicenseType.SPATIAL_PROCESSING,LicenseType.SPATIAL_PROCESSING_16CORES,LicenseType.SPATIAL_PROCESSING_32CORES
                ,LicenseType.SPATIAL_STREAMING,LicenseType.SPATIAL_STREAMING_16CORES,LicenseType.SPATIAL_STREAMING_32CORES
                                ,LicenseType.IDATAINSIGHTS,LicenseType.MACHINE_LEARNING_SERVICE, LicenseType.MACHINE_LEARNING_SERVICE_16CORES,LicenseType.MACHINE_LEARNING_SERVICE_32CORES,
                        LicenseType.CHART, LicenseType.CHART_16CORES, LicenseType.CHART_32CORES});

        // Example: enabling STANDARD_16CORES together with SPACE_32CORES fails the offline check,
        // because SPACE_32CORES is not in this tier's list.
        supportedModulesMap.put(LicenseType.STANDARD, new LicenseType[] {LicenseType.SPACE});
        supportedModulesMap.put(LicenseType.STANDARD_16CORES, new LicenseType[] {LicenseType.SPACE, LicenseType.SPACE_16CORES});
        supportedModulesMap.put(LicenseType.STANDARD_32CORES, new LicenseType[] { LicenseType.SPACE, LicenseType.SPACE_16CORES,
                        LicenseType.SPACE_32CORES });
    }

    // 与上面的不同点是不管何种限制都将所有模块返回
    private static Map<LicenseType, LicenseType[]> fullSupportedModulesMap = Maps.newHashMap();

    static {
        // Only the three base tiers are keys here. The online check turns the master's core
        // license into a key before looking it up, and any key other than these three yields null,
        // which is then rejected as having no usable platform license.
        fullSupportedModulesMap.put(LicenseType.ENTERPRISE, new LicenseType[] {LicenseType.SPATIAL,
                LicenseType.SPATIAL_16CORES, LicenseType.SPATIAL_32CORES, LicenseType.NETWORK, LicenseType.NETWORK_16CORES,
                LicenseType.NETWORK_32CORES, LicenseType.TRAFFIC_TRANSFER, LicenseType.TRAFFIC_TRANSFER_16CORES,
                LicenseType.TRAFFIC_TRANSFER_32CORES, LicenseType.SPACE, LicenseType.SPACE_16CORES,
                LicenseType.SPACE_32CORES, LicenseType.CHART,
                LicenseType.CHART_16CORES, LicenseType.CHART_32CORES,LicenseType.SITUATIONEVOLUTION, LicenseType.SITUATIONEVOLUTION_16CORES,
                LicenseType.SITUATIONEVOLUTION_32CORES,LicenseType.PLOT,LicenseType.PLOT_16CORES,LicenseType.PLOT_32CORES
                ,LicenseType.SPATIAL_PROCESSING,LicenseType.SPATIAL_PROCESSING_16CORES,LicenseType.SPATIAL_PROCESSING_32CORES
                ,LicenseType.SPATIAL_STREAMING,LicenseType.SPATIAL_STREAMING_16CORES,LicenseType.SPATIAL_STREAMING_32CORES
                ,LicenseType.IDATAINSIGHTS,LicenseType.MACHINE_LEARNING_SERVICE,LicenseType.MACHINE_LEARNING_SERVICE_16CORES,LicenseType.MACHINE_LEARNING_SERVICE_32CORES}
        );
        fullSupportedModulesMap.put(LicenseType.PROFESSIONAL, new LicenseType[] { LicenseType.SPATIAL, LicenseType.SPATIAL_16CORES,
                        LicenseType.SPATIAL_32CORES, LicenseType.NETWORK, LicenseType.NETWORK_16CORES,
                        LicenseType.NETWORK_32CORES, LicenseType.TRAFFIC_TRANSFER, LicenseType.TRAFFIC_TRANSFER_16CORES,
                        LicenseType.TRAFFIC_TRANSFER_32CORES, LicenseType.SPACE, LicenseType.SPACE_16CORES,
                        LicenseType.SPACE_32CORES, LicenseType.SITUATIONEVOLUTION,
                        LicenseType.SITUATIONEVOLUTION_16CORES, LicenseType.SITUATIONEVOLUTION_32CORES,
                        LicenseType.PLOT, LicenseType.PLOT_16CORES, LicenseType.PLOT_32CORES
                ,LicenseType.SPATIAL_PROCESSING,LicenseType.SPATIAL_PROCESSING_16CORES,LicenseType.SPATIAL_PROCESSING_32CORES
                ,LicenseType.SPATIAL_STREAMING,LicenseType.SPATIAL_STREAMING_16CORES,LicenseType.SPATIAL_STREAMING_32CORES
                                ,LicenseType.IDATAINSIGHTS,LicenseType.MACHINE_LEARNING_SERVICE, LicenseType.MACHINE_LEARNING_SERVICE_16CORES,LicenseType.MACHINE_LEARNING_SERVICE_32CORES,
                        LicenseType.CHART, LicenseType.CHART_16CORES, LicenseType.CHART_32CORES});
        fullSupportedModulesMap.put(LicenseType.STANDARD, new LicenseType[] {LicenseType.SPACE, LicenseType.SPACE_16CORES, LicenseType.SPACE_32CORES});
    }

    /**
     * <p>非 iServer、无正式平台授权或云授权已登录时视为已设置，否则检查是否已有启用模块</p>
     */
    public static boolean isEnablemodulesSeted() {
        try {
            // && binds tighter than ||, so the last condition reads as "a cloud manager exists and
            // has logged in". Any exception while these conditions are evaluated makes the method
            // report false instead of falling through to the module check.
            if (!ProductTypeUtil.isServer() || !LicenseChecker.hasFormalPlatformLicenseOrNot()
                    || getCloudLicenseManager() != null && getCloudLicenseManager().isHasLogin()) {
                return true;
            }
        } catch (Exception e) {
            return false;
        }
        // Reached only for a server product holding a formal platform license without a logged-in
        // cloud account. A null module array and an empty one both count as not set.
        return !ArrayUtils.isEmpty(LicenseChecker.getEnablemodules());
    }

    public LicenseSetting getLicenseSetting() {
        return this.licenseSetting;
    }

    void setLicenseSetting(LicenseSetting licenseSetting) {
        this.licenseSetting = licenseSetting;
    }

    /**
     * Replaces the shared instance unconditionally, unlike init, which leaves an existing instance
     * alone.
     */
    public static void setInstance(LicenseManager instance) {
        LicenseManager.instance = instance;
    }

    public LicenseManager() {
    }

    /**
     * Keeps a copy of the configured setting, then validates the Config's own setting object. A
     * validation failure is only logged, so startup continues with the copied setting even when
     * its modules are rejected.
     */
    private LicenseManager(Config config) {
        this.configWriter = config.getWriter();
        LicenseSetting sourceSetting = config.getLicenseSetting();
        // With no configured setting an empty LicenseSetting is used, and no validation or module
        // activation takes place.
        if (sourceSetting == null) {
            this.licenseSetting = new LicenseSetting();
        } else {
            this.licenseSetting = new LicenseSetting(sourceSetting);
            // The fallback module is written into the Config's setting after the copy above is
            // taken. Only the object being validated gains it; this.licenseSetting does not.
            if (ArrayUtils.isEmpty(sourceSetting.enabledmodules)) {
                logger.info(resourceManager.getMessage(Resource.LicenseManager_ModulesIsNullAndTryToActivateTriLic));
                sourceSetting.enabledmodules = new String[] {triLicenseModule};
            }
            try {
                this.checkLicenseSetting(sourceSetting);
            } catch (LicenseException e) {
                logger.warn(e.getMessage());
            }
        }
    }

    public void setConfigWriter(ConfigWriter configWriter) {
        this.configWriter = configWriter;
    }

    public static LicenseManager getInstance() {
        return instance;
    }

    /**
     * Ignores a null or empty list. The new list goes into the current setting before validation,
     * so a rejected list stays there even though the exception propagates and nothing is
     * persisted.
     */
    public void updateLicensemodules(String[] enabledmodules) throws LicenseException {
        if (enabledmodules == null || enabledmodules.length == 0) {
            return;
        }
        this.licenseSetting.enabledmodules = enabledmodules;
        this.updateLicensemodules(licenseSetting);
    }
    
    /**
     * Validation runs first, so a rejected setting leaves the stored copy and the config file as
     * they were. Validation may replace the argument's enabledmodules with a filtered array
     * (online path). The in-memory copy is taken before the special module is removed, while the
     * persisted setting leaves it out.
     */
    public void updateLicensemodules(LicenseSetting licenseSetting) throws LicenseException{
        if (licenseSetting == null) {
            throw new LicenseException(resourceManager.getMessage(Resource.LicenseManager_ModulesIsNull));
        }
        checkLicenseSetting(licenseSetting);
        this.licenseSetting = new LicenseSetting(licenseSetting);
        if (ArrayUtils.contains(licenseSetting.enabledmodules, triLicenseModule)) {
            String[] localModules = new String[licenseSetting.enabledmodules.length-1]; // 65400 不保存到配置文件
            int i=0;
            int j=0;
            // Copies the other modules in order. With one occurrence of the special module, [A,
            // 65400, B] gives localModules of length 2; j skips index 1 and the result is [A, B].
            while(i<(localModules.length)&&j<(localModules.length+1)) { // 拷贝其余模块
                if (triLicenseModule.equals(licenseSetting.enabledmodules[j])) {
                    j++;
                    continue;
                }
                localModules[i]=licenseSetting.enabledmodules[j];
                i++;
                j++;
            }
            licenseSetting.enabledmodules = localModules;
        }
        // Persists DefaultLicense, the same mode that checkLicenseSetting has just given
        // LicenseChecker, and then the stripped setting.
        this.configWriter.updateLicenseMode(LicenseMode.DefaultLicense);
        this.configWriter.updateLicenseSetting(licenseSetting);
    }

    /**
     * <p>
     * 检验授权模块并使其生效：<br>
     * 离线激活时，模块中须包含平台授权，且其余模块须被该平台授权支持；<br>
     * 在线激活时，依据主服务器上的授权校验要激活的模块。
     * </p>
     */
    private void checkLicenseSetting(LicenseSetting setting) throws LicenseException {
        // A blank master address selects the offline check; any other value sends the check to
        // that master server.
        if (StringUtils.isBlank(setting.masterServerAddress)) {
            // 离线激活
            LicenseType licenseType = null;
            boolean platformLicexists = false;
            boolean triLicExists = false;
            // Stops at the first platform entry, so any later platform entry is only checked as an
            // ordinary module in the second pass. A null enabledmodules array would throw here;
            // the constructor guarantees a non-empty one.
            for (String module : setting.enabledmodules) {
                if (StringUtils.isBlank(module)) {
                    continue;
                }
                // The special module meets the requirement by itself and leaves licenseType null,
                // so no per-module support check follows.
                if (triLicenseModule.equals(module)) {
                    triLicExists = true;
                    platformLicexists = true;
                    break;
                }

                try {
                    LicenseType type = LicenseType.valueOf(module);
                    // Only keys of supportedModulesMap set licenseType. A type from
                    // LicenseChecker's three platform license lists meets the requirement but
                    // skips the per-module check.
                    if (supportedModulesMap.containsKey(type)) {
                        platformLicexists = true;
                        licenseType = type;
                        break;
                    } else if (ArrayUtils.contains(LicenseChecker.iServerPlatformLicenses(), type)
                            || ArrayUtils.contains(LicenseChecker.iExpressPlatformLicenses(), type)
                            || ArrayUtils.contains(LicenseChecker.iPortalPlatformLicenses(), type)) {
                        platformLicexists = true;
                        break;
                    }
                } catch (IllegalArgumentException e) {
                    logger.warn(e.getMessage());
                }
            }
            if (false == platformLicexists && false == triLicExists) {
                String errorMessage = resourceManager.getMessage(Resource.LicenseManager_NoPlatformLicAndActivateLicFailed);
                throw new LicenseException(errorMessage);
            }
            // Every other recognised module must appear in the platform's list. Example:
            // [STANDARD, ENTERPRISE] sets licenseType to STANDARD; ENTERPRISE is not in [SPACE],
            // so a LicenseException names both. Unrecognised names, the special module among them,
            // are skipped.
            if (null != licenseType) {
                LicenseType[] supportedModules = supportedModulesMap.get(licenseType);
                for (String module : setting.enabledmodules) {
                    if (StringUtils.isBlank(module) || licenseType.name().equals(module)) {
                        continue;
                    }
                    try {
                        LicenseType type = LicenseType.valueOf(module);
                        if (ArrayUtils.contains(supportedModules, type)) {
                            continue;
                        }
                    } catch (IllegalArgumentException e) {
                        logger.warn(e.getMessage());
                        continue;
                    }
                    logger.warn(
                            resourceManager.getMessage(Resource.LicenseManager_MasterLicNotSupportActivateLic, licenseType.name(), module));
                    // The exception text is filled by plain {0}/{1} replacement on the unformatted
                    // message, while the log line above passes the same values as arguments.
                    String exceptionMessage = resourceManager.getMessage(Resource.LicenseManager_MasterLicNotSupportActivateLic).replace("{0}", licenseType.name()).replace("{1}", module);
                    throw new LicenseException(exceptionMessage);
                }
            }
        } else {
            // Online request containing SERVICE_NODE_ADDITION: the master is asked for its license
            // entries, and any core license among them rejects the request. If none is found, the
            // modules are applied with no further checks.
            if (ArrayUtils.contains(setting.enabledmodules, LicenseType.SERVICE_NODE_ADDITION.name())) {
                try {
                    boolean platformLicexists = false;
                    JSONObject licInfos = LicenseChecker.getLicInfosFromMasterServer(setting.masterServerAddress);
                    if (licInfos != null) {
                        // expireDate is removed before the entry is parsed into LicenseEntryInfo,
                        // so that field never goes through the parse. Entries with a non-zero
                        // licenseID are matched by feature ID, the rest by name against the core
                        // name maps.
                        JSONArray entryInfoJarray = (JSONArray)licInfos.get("entryInfos");
                        for (int i = 0; i < entryInfoJarray.size(); i++) {
                            JSONObject jsonObject = (JSONObject)entryInfoJarray.get(i);
                            jsonObject.remove("expireDate"); // 去掉日期字段
                            LicenseEntryInfo entryInfo = JSONObject.parseObject(jsonObject.toJSONString(), com.torrerio.services.util.LicenseEntryInfo.class);
                            if (entryInfo.licenseID != 0){
                                LicenseType type = LicenseType.fromFeatureId((int)entryInfo.licenseID);
                                if (type != null && ArrayUtils.contains(LicenseChecker.CoreLics, type)) {
                                    platformLicexists = true;
                                    break;
                                }
                            } else if (StringUtils.isNotBlank(entryInfo.licenseName)){
                                String key = entryInfo.licenseName;
                                if (LicenseChecker.CoreLicNames.containsKey(key) || LicenseChecker.CoreExtendModuleNames.containsKey(key)){
                                    platformLicexists = true;
                                    break;
                                }
                            }
                        }
                        // LicenseException is not an IOException, so it leaves the method directly
                        // rather than being turned into the connection-failure message below.
                        if (platformLicexists){
                            String e = resourceManager.getMessage(Resource.LicenseManager_CoreMasterNotSupportServiceNodeLic);
                            throw new LicenseException(e);
                        }
                    } else {
                        // A null reply is reported the same way as a network failure.
                        String e = resourceManager.getMessage(Resource.LicenseManager_ConnectToMasterServerFailed);
                        throw new LicenseException(e);
                    }
                } catch (IOException e) {
                    logger.debug(e.getMessage(), e);
                    String message = resourceManager.getMessage(Resource.LicenseManager_ConnectToMasterServerFailed);
                    throw new LicenseException(message);
                }
            } else {
                // 在线激活
                // 获取主服务器可用的平台核心授权
                try {
                    // The master's available core license is turned into a list of permitted
                    // modules in one of three ways: by feature ID, by a name listed in
                    // coreLicenseNames, or by a name in CoreLicNames, whose key is the text before
                    // the first underscore.
                    boolean platformLicexists = false;
                    LicenseEntryInfo licenseEntryInfo = LicenseChecker.getAvailablePlatformCoreLicFromMasterServer(setting.masterServerAddress);
                    LicenseType[] supportedModules = null;
                    if (licenseEntryInfo != null){
                        if (licenseEntryInfo.licenseID != 0){
                            platformLicexists = true;
                            LicenseType type = LicenseType.fromFeatureId((int)licenseEntryInfo.licenseID);
                            LicenseType key = null;
                            // Finds the licenseTypeMapper key whose value array holds the resolved
                            // type. That key selects the full module list; if no key matches, the
                            // master is rejected as illegal.
                            for (Map.Entry<LicenseType, LicenseType[]> entry : LicenseChecker.licenseTypeMapper.entrySet()) {
                                if (ArrayUtils.contains(entry.getValue(), type)) {
                                    key = entry.getKey();
                                    break;
                                }
                            }
                            if (key != null) {
                                supportedModules = fullSupportedModulesMap.get(key);
                            } else {
                                String e = resourceManager.getMessage(Resource.LicenseManager_CoreMasterIllegal);
                                throw new LicenseException(e);
                            }
                        } else if (StringUtils.isNotBlank(licenseEntryInfo.licenseName)
                                && ArrayUtils.contains(coreLicenseNames, licenseEntryInfo.licenseName)) {
                            platformLicexists = true;
                            LicenseType type = LicenseType.valueOf(licenseEntryInfo.licenseName);
                            LicenseType key = null;
                            for (Map.Entry<LicenseType, LicenseType[]> entry : LicenseChecker.licenseTypeMapper.entrySet()) {
                                if (ArrayUtils.contains(entry.getValue(), type)) {
                                    key = entry.getKey();
                                    break;
                                }
                            }
                            if (key != null) {
                                supportedModules = fullSupportedModulesMap.get(key);
                            } else {
                                String e = resourceManager.getMessage(Resource.LicenseManager_CoreMasterIllegal);
                                throw new LicenseException(e);
                            }
                        } else if (StringUtils.isNotBlank(licenseEntryInfo.licenseName)
                                && LicenseChecker.CoreLicNames.containsKey(licenseEntryInfo.licenseName)) {
                            platformLicexists = true;
                            // Example: a name beginning with "STANDARD_" gives STANDARD. A prefix
                            // that is not a LicenseType constant throws IllegalArgumentException,
                            // which this method does not catch.
                            LicenseType key = LicenseType.valueOf(licenseEntryInfo.licenseName.split("_")[0]);
                            supportedModules = fullSupportedModulesMap.get(key);
                        } else {
                            platformLicexists = false;
                        }
                    }
                    // Covers a null reply, an unrecognised license name, and a key with no entry
                    // in fullSupportedModulesMap. Past this check licenseEntryInfo is non-null,
                    // which the name lookup below relies on.
                    if (platformLicexists == false || supportedModules == null) {
                        String e = resourceManager.getMessage(
                                Resource.bLicenseManager_MasterHasNoAvailableCorePlatformLicLic);
                        throw new LicenseException(e);
                    }
                    List<String> autoActiveModules = Lists.newArrayList();
                    String licName;
                    if (licenseEntryInfo.licenseID != 0){
                        licName = LicenseType.fromFeatureId((int)licenseEntryInfo.licenseID).name();
                    } else {
                        licName = licenseEntryInfo.licenseName;
                    }

                    // Unrecognised names are dropped with a warning, but a recognised type outside
                    // the list fails the whole request. With the master resolved to PROFESSIONAL,
                    // [SPACE_16CORES, 65400] keeps only SPACE_16CORES, while [PROFESSIONAL] fails
                    // because the full lists do not contain the tier names themselves.
                    for (String module : setting.enabledmodules) {
                        LicenseType type;
                        try {
                            type = LicenseType.valueOf(module);
                        } catch (Exception e2) {
                            logger.warn(e2.getMessage());
                            continue;
                        }
                        if (!ArrayUtils.contains(supportedModules, type)) {
                            logger.warn(resourceManager.getMessage(Resource.LicenseManager_MasterLicNotSupportActivateLic, licName, module));
                            String errorMessage = resourceManager.getMessage(Resource.LicenseManager_MasterLicNotSupportActivateLic).replace("{0}", licName).replace("{1}", module);
                            throw new LicenseException(errorMessage);
                        }
                        autoActiveModules.add(module);
                    }
                    // The array is replaced only when something was dropped. Either way, the
                    // applied list is the one updateLicensemodules then persists.
                    if (autoActiveModules.size() != setting.enabledmodules.length) {
                        setting.enabledmodules = autoActiveModules
                                .toArray(new String[autoActiveModules.size()]);
                    }
                } catch (IOException e) {
                    logger.debug(e.getMessage(), e);
                    logger.warn(resourceManager.getMessage(Resource.LicenseManager_ConnectToMasterServerFailed));
                    String message = resourceManager.getMessage(Resource.LicenseManager_ConnectToMasterServerFailed);
                    throw new LicenseException(message);
                }
            }
        }
        
        try {
            // Reached only after validation passes. The modules and master address (blank when
            // offline) go to LicenseChecker, then LicenseTool is refreshed and listeners are told
            // the license is valid. An IOException here is only logged, so callers see success and
            // the setting is still persisted.
            LicenseChecker.setEnabledmodules(setting.enabledmodules, setting.masterServerAddress);
            LicenseChecker.setLicenseMode(LicenseMode.DefaultLicense);
            LicenseTool.refresh();
            this.licenseChangeListener.change(true);
        } catch (IOException e) {
            logger.warn(e.getMessage());
        }
    }

    /**
     * Creates the shared instance on the first call only; later calls ignore their Config.
     */
    public static void init(Config config) {
        if (null == instance) {
            instance = new LicenseManager(config);
        }
    }

    public void addLicenseChangeListener(LicenseValidChangeListener licenseChangeListener) {
        // Listeners added here receive change(true) through the shared delegate each time
        // checkLicenseSetting finishes applying modules.
        SimpleEventHelper.addListener(this.licenseChangeListener, licenseChangeListener);
    }

    private static CloudLicenseManager getCloudLicenseManager() {
        return CloudLicenseManager.getInstance();
    }


}
