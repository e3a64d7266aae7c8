/*
 * Connects this server to a web license center through one shared BsLicense client. It loads the
 * features the center offers into name and id lookup tables and into a list of license entries. It
 * then activates a chosen set of modules: it requests a license for their feature ids and passes
 * the returned license text to LicenseTool and LicenseChecker. A single instance is built from
 * Config by initIfAbsent, and the constructor connects, loads and activates in that order.
 * loadAllLicenses must run before applyLicense, getCurrentWebLicense, rectifyLicenseName and
 * isQuota, since all of them read the tables it fills. After an activation, a listener on the
 * client reacts to close, recover and allocation events, and a daemon timer clears the license an
 * hour after a disconnect unless an allocation arrives first.
 */
package com.torrerio.services.licenses;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.torrerio.bslicense.BsLicense;
import com.torrerio.bslicense.Feature;
import com.torrerio.bslicense.GetAllFeaturesEvent;
import com.torrerio.bslicense.LicenseChangeEvent;
import com.torrerio.bslicense.LicenseChangeListener;
import com.torrerio.bslicense.SupermapProductType;
import com.torrerio.server.config.Config;
import com.torrerio.server.config.ConfigWriter;
import com.torrerio.server.impl.resource.Resource;
import com.torrerio.services.components.commontypes.LicenseMode;
import com.torrerio.services.components.commontypes.WebLicenseInfo;
import com.torrerio.services.event.SimpleEventHelper;
import com.torrerio.services.providers.InvalidLicenseException;
import com.torrerio.services.providers.LicenseChecker;
import com.torrerio.services.providers.LicenseType;
import com.torrerio.services.util.LicenseEntryInfo;
import com.torrerio.services.util.LicenseTool;
import com.torrerio.services.util.LogUtil;
import com.torrerio.services.util.ProductTypeUtil;
import com.torrerio.services.util.ResourceManager;

import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.lang3.ArrayUtils;
import org.slf4j.cal10n.LocLogger;

/**
 * Holds one web license session. The connection state, the lookup tables, the timer and the
 * available flag belong to the instance. The BsLicense client, the date format and the core module
 * tables are static and shared by every instance.
 */
public class WebLicenseManager {
    private static final ResourceManager resourceManager = new ResourceManager("com.torrerio.server.impl.ServiceBeanBuilder");
    private static final LocLogger logger = LogUtil.getLocLogger(WebLicenseManager.class, resourceManager);
    private static final String trialModuleId = "65400";
    private static final String trialLicenseName = "Trial License";
    private static final String wsPrefix = "ws://";
    private static WebLicenseManager instance;
    /**
     * The single client used for every connection. connectWebLicense locks on it while it closes,
     * reconfigures and reopens it.
     */
    private static BsLicense bsLicense = new BsLicense();
    private static String coresSuffix = "CORES";
    /**
     * Shared by parseDate and formatDate, so every expiry date is read and written as yyyy-MM-dd.
     */
    private static SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
    /**
     * Delegate built by SimpleEventHelper. Listeners added through addWebLicenseChangeListener
     * receive change(true) or change(false) when an activation, an allocation or a reset changes
     * whether the license is valid.
     */
    private LicenseValidChangeListener validChangeListener = (LicenseValidChangeListener) SimpleEventHelper.createDelegate(LicenseValidChangeListener.class);
    private ConfigWriter configWriter;
    private WebLicenseInfo webLicenseInfo;
    /**
     * waitForOpen polls up to retryCount times with retryIntervalMillis between polls, so it gives
     * up after about 10 × 100 ms = 1 second.
     */
    private static int retryCount = 10;
    private static long retryIntervalMillis = 100L;
    /**
     * Maps a module name to every feature id that produced it. The name is either the core-merged
     * name from toCoreModuleName or a raw id string. Activation and addEnabledModules use only the
     * first id in each list.
     */
    private Map<String, List<Integer>> featureIdsByName = Maps.newHashMap();
    /**
     * Reverse of featureIdsByName, holding only the first id registered for each name.
     * rectifyLicenseName renames entries through it.
     */
    private Map<Integer, String> nameByFeatureId = Maps.newHashMap();
    /**
     * The first feature id recorded for each module name. isQuota answers from this list.
     */
    private List<Integer> quotaFeatureIds = Lists.newArrayList();
    /**
     * Entries built by loadAllLicenses, with platform entries first. findLicenseEntry returns the
     * first match in this order.
     */
    private List<LicenseEntryInfo> licenseEntries = Lists.newArrayList();
    private Timer timer;
    /**
     * The pending task that clears the license after a disconnect. It is null when nothing is
     * pending, and the listener uses that to schedule the task only once.
     */
    private TimerTask unavailableTask;
    private boolean available = false;
    /**
     * Function modules that each platform core license permits, filled in the static block. Under
     * a master server, applyLicense checks requested modules against these exact strings.
     */
    private static Map<String, String[]> coreModulesByLicenseName = Maps.newHashMap();
    private static Map<Integer, String[]> coreModulesByFeatureId = Maps.newHashMap();
    /**
     * Names handed to LicenseChecker.setEnabledmodules. They are cleared and rebuilt by
     * addEnabledModules on each activation or allocation, and emptied by resetLicense.
     */
    private List<String> enabledModuleNames = Lists.newArrayList();

    /**
     * Replaces the shared instance directly without running the constructor. getInstance returns
     * whatever is stored here.
     */
    public static void setWebLicenseManager(WebLicenseManager webLicenseManager) {
        instance = webLicenseManager;
    }

    /**
     * Returns null until initIfAbsent or setWebLicenseManager has stored an instance.
     */
    public static synchronized WebLicenseManager getInstance() {
        return instance;
    }

    /**
     * Builds the instance only on the first call; later calls ignore their config and return the
     * existing one. The class lock ensures that concurrent first calls build only one instance.
     */
    public static synchronized WebLicenseManager initIfAbsent(Config config) {
        if (instance == null) {
            instance = new WebLicenseManager(config);
        }
        return instance;
    }

    /**
     * Connection and activation errors are logged rather than thrown, so construction always
     * completes. available stays false unless activation succeeds or the center offers entries in
     * the environment-variable case.
     */
    private WebLicenseManager(Config config) {
        WebLicenseInfo webLicenseInfo = config.getWebLicenseInfo();
        this.webLicenseInfo = webLicenseInfo;
        // Kept so that activeLicense can persist the activated info through saveLicenseInfo.
        this.configWriter = config.getWriter();
        // With no web license info configured, the manager never connects and its tables stay
        // empty.
        if (webLicenseInfo != null) {
            try {
                boolean success = this.connectWebLicense(webLicenseInfo);
                if (!success) {
                    logger.warn(resourceManager.getMessage(Resource.WebLicenseManager_ConnectToWebLicCenterFailed));
                    // Stops when the center does not open within the retry window, so nothing is
                    // loaded or activated.
                    return;
                }
                // Features are loaded before activation because applyLicense resolves module names
                // through the tables this fills.
                this.loadAllLicenses();
            } catch (WebLicenseException ex) {
                logger.warn(ex.getMessage());
                return;
            }

            String bslicenseServer = System.getenv("BSLICENSE_SERVER");
            // With no modules configured and no BSLICENSE_SERVER variable, the manager falls back
            // to module 65400, which applyLicense labels Trial License.
            if (ArrayUtils.isEmpty(webLicenseInfo.enabledmodules) && StringUtils.isBlank(bslicenseServer)) {
                logger.info(resourceManager.getMessage(Resource.WebLicenseManager_LicModulesIsNullAndTryToActivateTriLic));
                webLicenseInfo.enabledmodules = new String[]{"65400"};
            }

            try {
                // When the variable is set and no modules are configured, nothing is activated.
                // available then only records whether the center offered any entries.
                if (StringUtils.isNotBlank(bslicenseServer) && ArrayUtils.isEmpty(webLicenseInfo.enabledmodules)) {
                    this.available = !this.getAllLicenseInfos().isEmpty();
                } else {
                    this.applyLicense(webLicenseInfo);
                }
            } catch (WebLicenseException ex) {
                logger.warn(ex.getMessage());
            }
        }

    }

    /**
     * Reconnects to the center named by the new info and reloads its features. The info is stored
     * only after the connection succeeds. This method activates nothing; activeLicense does that.
     */
    public void reset(WebLicenseInfo webLicenseInfo) throws WebLicenseException {
        boolean success = this.connectWebLicense(webLicenseInfo);
        if (!success) {
            throw new WebLicenseException(resourceManager.getMessage(Resource.WebLicenseManager_ConnectToWebLicCenterFailed));
        } else {
            this.webLicenseInfo = webLicenseInfo;
            this.loadAllLicenses();
        }
    }

    /**
     * Adds to the delegate under the instance lock, so the listener hears every later change(true)
     * or change(false).
     */
    public synchronized void addWebLicenseChangeListener(LicenseValidChangeListener webLicenseChangeListener) {
        SimpleEventHelper.addListener(this.validChangeListener, webLicenseChangeListener);
    }

    public boolean isAvailable() {
        return this.available;
    }

    /**
     * Cancelling the timer also drops any pending unavailable task. The shared BsLicense client is
     * left open, and the available flag is not changed.
     */
    public void destroy() {
        try {
            if (this.timer != null) {
                this.timer.cancel();
                this.timer = null;
            }

            this.featureIdsByName.clear();
            this.nameByFeatureId.clear();
            this.quotaFeatureIds.clear();
            this.licenseEntries.clear();
        } catch (Exception ex) {
            logger.debug(ex.getMessage(), ex);
        }

    }

    /**
     * Returns true as soon as the client reports open, and false after retryCount polls. An
     * interrupted sleep is logged and counts as one poll.
     */
    private boolean waitForOpen() {
        int currentRetryCount = 0;

        while (true) {
            while (currentRetryCount < retryCount) {
                if (bsLicense.isOpen()) {
                    return true;
                }

                try {
                    Thread.sleep(retryIntervalMillis);
                } catch (InterruptedException ex) {
                    logger.warn(ex.getMessage());
                }
                ++currentRetryCount;
            }

            return false;
        }
    }

    /**
     * Gives every entry whose licenseID is a recorded first feature id the module name from
     * nameByFeatureId. For core and extended core types, the id is then set to 0, so
     * findLicenseEntry matches the entry by name. Entries with unrecorded ids are left as they
     * are. Example: an entry with an id registered as P_CORES becomes licenseName P_CORES, and its
     * licenseID becomes 0 if that id is a core type.
     */
    public void rectifyLicenseName(List<LicenseEntryInfo> licInfos) {
        Iterator<LicenseEntryInfo> iterator = licInfos.iterator();

        while (true) {
            while (true) {
                LicenseEntryInfo licInfo;
                int featureId;
                do {
                    if (!iterator.hasNext()) {
                        return;
                    }

                    licInfo = iterator.next();
                    // The long id is narrowed to int to match the keys of nameByFeatureId.
                    featureId = (int)licInfo.licenseID;
                } while (!this.nameByFeatureId.containsKey(featureId));

                licInfo.licenseName = this.nameByFeatureId.get(featureId);
                LicenseType licenseType = LicenseType.fromFeatureId(featureId);
                if (ArrayUtils.contains(LicenseChecker.extendCoreLics, licenseType) || ArrayUtils.contains(LicenseChecker.CoreLics, licenseType)) {
                    licInfo.licenseID = 0L;
                }
            }
        }
    }

    /**
     * Activates with a new WebLicenseInfo built from the argument, then saves the argument itself
     * with module 65400 removed. If activation throws, nothing is saved.
     */
    public void activeLicense(WebLicenseInfo webLicenseInfo) throws WebLicenseException {
        this.applyLicense(new WebLicenseInfo(webLicenseInfo));
        if (ArrayUtils.contains(webLicenseInfo.enabledmodules, "65400")) {
            String[] enabledmodules = new String[webLicenseInfo.enabledmodules.length - 1];
            int i = 0;

            // Copies the modules other than 65400 into an array one shorter than the original; the
            // loop stops once that array is full. Example: for {A, 65400, B}, j=0 copies A, j=1 is
            // skipped, and j=2 copies B, giving {A, B}.
            for (int j = 0; i < enabledmodules.length && j < enabledmodules.length + 1; ++j) {
                if (!"65400".equals(webLicenseInfo.enabledmodules[j])) {
                    enabledmodules[i] = webLicenseInfo.enabledmodules[j];
                    ++i;
                }
            }

            webLicenseInfo.enabledmodules = enabledmodules;
        }

        this.saveLicenseInfo(webLicenseInfo);
    }

    /**
     * Switches the stored license mode to web license before writing the info. A blank url is
     * first filled from the current info, so the stored info keeps a server address. The written
     * info then becomes the current one.
     */
    private void saveLicenseInfo(WebLicenseInfo webLicInfo) {
        this.configWriter.updateLicenseMode(LicenseMode.WebLicense);
        if (StringUtils.isEmpty(webLicInfo.url)) {
            webLicInfo.url = this.webLicenseInfo.url;
        }

        this.configWriter.updateWebLicenseInfo(webLicInfo);
        this.webLicenseInfo = webLicInfo;
    }

    /**
     * Checks the requested modules against platform and master server rules, maps them to feature
     * ids, and requests a license from the center. On success it installs the license text and
     * registers the event listener. Failures throw WebLicenseException, except a core master
     * refusing a service node addition, which throws IllegalStateException.
     */
    private void applyLicense(WebLicenseInfo webLicInfo) throws WebLicenseException {
        if (webLicInfo != null && !ArrayUtils.isEmpty(webLicInfo.enabledmodules)) {
            // containsCore decides which useWith value counts for entry-based modules and whether
            // a CPU quota is requested.
            boolean containsCore = false;
            String[] features = webLicInfo.enabledmodules;
            int hasPlatform = features.length;

            int count;
            for (count = 0; count < hasPlatform; ++count) {
                String feature = features[count];
                if (LicenseChecker.CoreLicNames.containsKey(feature) || LicenseChecker.CoreExtendModuleNames.containsKey(feature) || this.quotaFeatureIds.contains(Integer.valueOf("65400"))) {
                    containsCore = true;
                    break;
                }
            }

            boolean hasPlatform1;
            LicenseType licenseType;
            // Without a master server, the request must itself include a platform license. That
            // can be 65400, a name from coreModulesByLicenseName, or an iServer, iExpress or
            // iPortal platform license type name.
            if (StringUtils.isBlank(webLicInfo.masterServerAddress)) {
                hasPlatform1 = false;
                features = webLicInfo.enabledmodules;
                hasPlatform = features.length;

                for (count = 0; count < hasPlatform; ++count) {
                    String feature1 = features[count];
                    if ("65400".equals(feature1) || coreModulesByLicenseName.containsKey(feature1)) {
                        hasPlatform1 = true;
                        break;
                    }

                    // Names that are not LicenseType constants make valueOf throw; they are logged
                    // and the scan goes on to the next module.
                    try {
                        licenseType = LicenseType.valueOf(feature1);
                        if (ArrayUtils.contains(LicenseChecker.iServerPlatformLicenses(), licenseType) || ArrayUtils.contains(LicenseChecker.iExpressPlatformLicenses(), licenseType) || ArrayUtils.contains(LicenseChecker.iPortalPlatformLicenses(), licenseType)) {
                            hasPlatform1 = true;
                            break;
                        }
                    } catch (IllegalArgumentException ex) {
                        logger.warn(ex.getMessage());
                    }
                }

                if (!hasPlatform1) {
                    throw new WebLicenseException(resourceManager.getMessage(Resource.WebLicenseManager_NoPlatformLicAndActivateWebLicFailed));
                }
            } else if (ArrayUtils.contains(webLicInfo.enabledmodules, LicenseType.SERVICE_NODE_ADDITION.name())) {
                try {
                    boolean licensesFromMasterServer = false;
                    JSONObject masterLicInfos = LicenseChecker.getLicInfosFromMasterServer(webLicInfo.masterServerAddress);
                    if (masterLicInfos == null) {
                        logger.warn(resourceManager.getMessage(Resource.WebLicenseManager_ConnectToMasterServerFailed));
                        throw new WebLicenseException(resourceManager.getMessage(Resource.WebLicenseManager_ConnectToMasterServerFailed));
                    }

                    JSONArray entryInfos = (JSONArray) masterLicInfos.get("entryInfos");

                    for (int i = 0; i < entryInfos.size(); ++i) {
                        JSONObject jsonObject = (JSONObject)entryInfos.get(i);
                        // expireDate is removed before the JSON is mapped to LicenseEntryInfo, so
                        // the entry is built without that field.
                        jsonObject.remove("expireDate");
                        LicenseEntryInfo entryInfo = (LicenseEntryInfo)JSONObject.parseObject(jsonObject.toJSONString(), LicenseEntryInfo.class);
                        if (entryInfo.licenseID != 0L) {
                            licenseType = LicenseType.fromFeatureId((int)entryInfo.licenseID);
                            if (licenseType != null && ArrayUtils.contains(LicenseChecker.CoreLics, licenseType)) {
                                licensesFromMasterServer = true;
                                break;
                            }
                        } else if (StringUtils.isNotBlank(entryInfo.licenseName)) {
                            String licenseName = entryInfo.licenseName;
                            if (LicenseChecker.CoreLicNames.containsKey(licenseName) || LicenseChecker.CoreExtendModuleNames.containsKey(licenseName)) {
                                licensesFromMasterServer = true;
                                break;
                            }
                        }
                    }

                    if (licensesFromMasterServer) {
                        logger.warn(resourceManager.getMessage(Resource.WebLicenseManager_CoreMasterNotSupportServiceNodeLic));
                        // This is not a WebLicenseException, so the IOException handler below does
                        // not catch it and it propagates unchanged to the caller.
                        throw new IllegalStateException(resourceManager.getMessage(Resource.WebLicenseManager_CoreMasterNotSupportServiceNodeLic));
                    }
                } catch (IOException ioException) {
                    logger.debug(ioException.getMessage(), ioException);
                    logger.warn(resourceManager.getMessage(Resource.WebLicenseManager_ConnectToMasterServerFailed));
                    throw new WebLicenseException(resourceManager.getMessage(Resource.WebLicenseManager_ConnectToMasterServerFailed));
                }
            } else {
                // Any other module set under a master server needs an available platform core
                // license on the master. Every requested module must also be among the function
                // modules that license permits.
                try {
                    hasPlatform1 = false;
                    LicenseEntryInfo platformCoreLic = LicenseChecker.getAvailablePlatformCoreLicFromMasterServer(webLicInfo.masterServerAddress);
                    boolean hasPlatformCore = false;
                    if (platformCoreLic != null) {
                        // The master's core license is recognized by its feature id when it has
                        // one, otherwise by its name.
                        if (platformCoreLic.licenseID != 0L && coreModulesByFeatureId.containsKey((int)platformCoreLic.licenseID)) {
                            hasPlatformCore = true;
                        } else if (StringUtils.isNotBlank(platformCoreLic.licenseName) && coreModulesByLicenseName.containsKey(platformCoreLic.licenseName)) {
                            hasPlatformCore = true;
                        }
                    }

                    if (!hasPlatformCore) {
                        logger.warn(resourceManager.getMessage(Resource.WebLicenseManager_MasterHasNoAvailableCorePlatformLicLic));
                        throw new WebLicenseException(resourceManager.getMessage(Resource.WebLicenseManager_MasterHasNoAvailableCorePlatformLicLic));
                    }

                    List<String> functionModules = Lists.newArrayList();
                    String[] modules = null;
                    // The name table is used when the license name is listed there; otherwise the
                    // id table is used, which the check above guarantees holds the id.
                    if (StringUtils.isNotBlank(platformCoreLic.licenseName) && coreModulesByLicenseName.containsKey(platformCoreLic.licenseName)) {
                        modules = (String[])coreModulesByLicenseName.get(platformCoreLic.licenseName);
                    } else {
                        modules = (String[])coreModulesByFeatureId.get((int)platformCoreLic.licenseID);
                    }

                    String[] requestedModules = webLicInfo.enabledmodules;
                    String name = null;
                    // This name is used only in the rejection message.
                    if (platformCoreLic.licenseID != 0L) {
                        name = LicenseType.fromFeatureId((int)platformCoreLic.licenseID).name();
                    } else {
                        name = platformCoreLic.licenseName;
                    }

                    int moduleCount = requestedModules.length;

                    for (int index = 0; index < moduleCount; ++index) {
                        String feature2 = requestedModules[index];
                        if (!ArrayUtils.contains(modules, feature2)) {
                            logger.warn(resourceManager.getMessage(Resource.WebLicenseManager_MasterLicNotSupportActivateLic, new Object[]{name, feature2}));
                            // The message is filled by hand, with {0} as the master's core license
                            // name and {1} as the rejected module.
                            String functionModules1 = resourceManager.getMessage(Resource.WebLicenseManager_MasterLicNotSupportActivateLic);
                            functionModules1 = functionModules1.replace("{0}", name);
                            functionModules1 = functionModules1.replace("{1}", feature2);
                            throw new WebLicenseException(functionModules1);
                        }

                        functionModules.add(feature2);
                    }

                    if (functionModules.size() != webLicInfo.enabledmodules.length) {
                        webLicInfo.enabledmodules = (String[])functionModules.toArray(new String[functionModules.size()]);
                    }
                } catch (IOException ioException) {
                    logger.debug(ioException.getMessage(), ioException);
                    logger.warn(resourceManager.getMessage(Resource.WebLicenseManager_ConnectToMasterServerFailed));
                    throw new WebLicenseException(resourceManager.getMessage(Resource.WebLicenseManager_ConnectToMasterServerFailed));
                }
            }

            // Maps each module to a feature id. 65400 is used directly, names in the center's
            // tables take their first feature id, and other names go through a loaded entry and
            // LicenseType.valueOf. A name with none of these stops activation with an exception.
            List<Integer> selectedFeatures = Lists.newArrayList();
            List<String> selectedFeatureName = Lists.newArrayList();

            for (int i = 0; i < webLicInfo.enabledmodules.length; ++i) {
                if ("65400".equals(webLicInfo.enabledmodules[i])) {
                    selectedFeatures.add(Integer.valueOf(65400));
                    selectedFeatureName.add("Trial License");
                } else if (this.featureIdsByName.containsKey(webLicInfo.enabledmodules[i])) {
                    selectedFeatures.add(this.featureIdsByName.get(webLicInfo.enabledmodules[i]).get(0));
                    selectedFeatureName.add(webLicInfo.enabledmodules[i]);
                } else {
                    LicenseEntryInfo entryInfo1 = this.findLicenseEntry(webLicInfo.enabledmodules[i]);
                    if (entryInfo1 == null) {
                        logger.warn(resourceManager.getMessage(Resource.WebLicenseManager_LicCenterHasNoLicAndActivateFailed, new Object[]{webLicInfo.enabledmodules[i]}));
                        String msg = resourceManager.getMessage(Resource.WebLicenseManager_LicCenterHasNoLicAndActivateFailed);
                        msg = msg.replace("{0}", webLicInfo.enabledmodules[i]);
                        throw new WebLicenseException(msg);
                    }

                    // Entry-based modules are requested only when their useWith fits the mode: 1
                    // with a core module, 0 without. Others are left out of the request without
                    // error, but they stay in enabledmodules.
                    if (containsCore && entryInfo1.useWith == 1 || !containsCore && entryInfo1.useWith == 0) {
                        selectedFeatures.add(Integer.valueOf(LicenseType.valueOf(webLicInfo.enabledmodules[i]).featureId()));
                        selectedFeatureName.add(webLicInfo.enabledmodules[i]);
                    }
                }
            }

            int availableProcessors = Runtime.getRuntime().availableProcessors();
            // For core modules, one CPU quota unit is requested per available processor. The reply
            // must grant exactly that number for activation to succeed.
            if (containsCore) {
                bsLicense.setCpuQuota(availableProcessors);
            }

            int[] featureIds = new int[selectedFeatures.size()];

            for (int index = 0; index < selectedFeatures.size(); ++index) {
                featureIds[index] = ((Integer)selectedFeatures.get(index)).intValue();
            }

            // Features are set before the synchronous request because the center builds the
            // license from them.
            bsLicense.setFeatureIds(featureIds);
            LicenseChangeEvent licenseEvent = bsLicense.getLicenseSyn();
            // The reply is accepted only if it carries non-blank license XML and, for core
            // modules, a CPU quota equal to the processor count. Example: on an 8-processor host
            // requesting a core module, a reply granting 4 is rejected.
            if (licenseEvent != null && !StringUtils.isBlank(licenseEvent.getLicenseXml()) && (!containsCore || availableProcessors == licenseEvent.getCpuQuotaNumber())) {
                LicenseChecker.setLicenseMode(LicenseMode.WebLicense);
                // enabledModuleNames is rebuilt before setEnabledmodules reads it, so names from
                // an earlier activation do not carry over.
                this.enabledModuleNames.clear();
                String licenseXml = licenseEvent.getLicenseXml();
                this.addEnabledModules(webLicInfo.enabledmodules);

                try {
                    // The text is installed and refreshed before LicenseChecker is given the
                    // module names.
                    LicenseTool.setLicenseTxt(licenseXml);
                    LicenseTool.refresh();
                    LicenseChecker.setEnabledmodules((String[])this.enabledModuleNames.toArray(new String[this.enabledModuleNames.size()]), webLicInfo.masterServerAddress);
                    this.available = true;
                } catch (IOException ioException) {
                    // When LicenseChecker fails, the license text is cleared again so no
                    // half-installed license remains. The failure is reported as a master server
                    // connection error.
                    LicenseTool.setLicenseTxt((String)null);
                    LicenseTool.refresh();
                    logger.debug(resourceManager.getMessage(Resource.WebLicenseManager_ConnectToMasterServerFailed), ioException);
                    logger.warn(resourceManager.getMessage(Resource.WebLicenseManager_ConnectToMasterServerFailed));
                    throw new WebLicenseException(resourceManager.getMessage(Resource.WebLicenseManager_ConnectToMasterServerFailed));
                }

                // A new daemon timer is created on each successful activation; the listener below
                // schedules its unavailable task on it.
                this.timer = new Timer("bslicenseTimer", true);
                // The listener's methods synchronize on the listener object, so events for this
                // listener are handled one at a time.
                bsLicense.addLicenseChangeListener(new LicenseChangeListener() {
                    public synchronized void licenseChange(LicenseChangeEvent evt) {
                        switch (evt.getLicenseChangeType()) {
                            // On disconnect, a task is scheduled only if none is pending. It
                            // clears the license after an hour, which is 3600000 ms. The one-hour
                            // period never comes into play, because the task cancels itself on its
                            // first run.
                            case CLOSE:
                                WebLicenseManager.logger.warn(WebLicenseManager.resourceManager.getMessage(Resource.WebLicenseManager_WebLicCenterDisConnect));
                                if (WebLicenseManager.this.unavailableTask == null) {
                                    WebLicenseManager.this.unavailableTask = new TimerTask() {
                                        public void run() {
                                            WebLicenseManager.logger.warn(WebLicenseManager.resourceManager.getMessage(Resource.WebLicenseManager_WebLicWillUnAvailable));
                                            WebLicenseManager.this.resetLicense();
                                            this.cancel();
                                            WebLicenseManager.this.timer.purge();
                                            WebLicenseManager.this.unavailableTask = null;
                                        }
                                    };
                                    WebLicenseManager.this.timer.schedule(WebLicenseManager.this.unavailableTask, 3600000L, 3600000L);
                                }
                                break;
                            // A recover event clears the license at once.
                            case RECOVER:
                                WebLicenseManager.logger.warn(WebLicenseManager.resourceManager.getMessage(Resource.WebLicenseManager_WebLicRecycled));
                                WebLicenseManager.this.resetLicense();
                                break;
                            // An allocation installs the new license text and validates it. The
                            // module names come from the webLicInfo captured at activation time,
                            // not from the current webLicenseInfo.
                            case ALLOCATION:
                                WebLicenseManager.logger.warn(WebLicenseManager.resourceManager.getMessage(Resource.WebLicenseManager_NewWebLicAllotted));
                                WebLicenseManager.this.enabledModuleNames.clear();
                                LicenseTool.setLicenseTxt(evt.getLicenseXml());
                                WebLicenseManager.this.addEnabledModules(webLicInfo.enabledmodules);

                                try {
                                    LicenseTool.refresh();
                                    LicenseChecker.setEnabledmodules((String[])WebLicenseManager.this.enabledModuleNames.toArray(new String[WebLicenseManager.this.enabledModuleNames.size()]), webLicInfo.masterServerAddress);
                                    LicenseChecker.validate();
                                } catch (IOException | IllegalStateException | InvalidLicenseException ex) {
                                    WebLicenseManager.logger.warn(ex.getMessage());
                                    return;
                                }

                                // Listeners hear true only when the allocated XML is non-blank; a
                                // blank allocation marks the manager unavailable.
                                if (StringUtils.isNotBlank(evt.getLicenseXml())) {
                                    WebLicenseManager.this.validChangeListener.change(true);
                                    WebLicenseManager.this.available = true;
                                } else {
                                    WebLicenseManager.logger.warn(WebLicenseManager.resourceManager.getMessage(Resource.WebLicenseManager_WebLicIsNull));
                                    WebLicenseManager.this.validChangeListener.change(false);
                                    WebLicenseManager.this.available = false;
                                }

                                // A successful allocation cancels the pending hour-long task, so a
                                // reconnect within that hour keeps the license.
                                if (WebLicenseManager.this.unavailableTask != null) {
                                    WebLicenseManager.this.unavailableTask.cancel();
                                    WebLicenseManager.this.timer.purge();
                                    WebLicenseManager.this.unavailableTask = null;
                                }
                            default:
                        }
                    }
                });
                logger.info(resourceManager.getMessage(Resource.WebLicenseManager_ActivateWebLicSuccessfully, new Object[]{selectedFeatureName.toString()}));
            } else {
                // On rejection, any license text is cleared, listeners are told the license is
                // invalid, and the caller gets an exception.
                LicenseTool.setLicenseTxt((String)null);
                LicenseTool.refresh();
                this.validChangeListener.change(false);
                this.available = false;
                logger.warn(resourceManager.getMessage(Resource.WebLicenseManager_ActivateWebLicFailed));
                throw new WebLicenseException(resourceManager.getMessage(Resource.WebLicenseManager_ActivateWebLicFailed));
            }
        } else {
            // Null info or an empty module list means nothing is requested.
            logger.warn(resourceManager.getMessage(Resource.WebLicenseManager_LicModulesIsNullAndActivateTriLicFailed));
            throw new WebLicenseException(resourceManager.getMessage(Resource.WebLicenseManager_LicModulesIsNullAndActivateTriLicFailed));
        }
    }

    /**
     * Appends a name for each module except 65400. Names known to the center are replaced by the
     * LicenseType name of their first feature id, and unknown names are appended as given.
     * Example: if P_CORES maps to ids [a, b], the type name of a is appended; if a has no type,
     * nothing is added for P_CORES.
     */
    private void addEnabledModules(String[] enabledModules) {
        for (int i = 0; i < enabledModules.length; ++i) {
            if (!"65400".equals(enabledModules[i])) {
                if (this.featureIdsByName.containsKey(enabledModules[i])) {
                    LicenseType licenseType = LicenseType.fromFeatureId(((List<Integer>)this.featureIdsByName.get(enabledModules[i])).get(0));
                    if (licenseType != null) {
                        this.enabledModuleNames.add(licenseType.name());
                    }
                } else {
                    this.enabledModuleNames.add(enabledModules[i]);
                }
            }
        }

    }

    /**
     * Clears the license text and the module list, then refreshes. Listeners are told false, and
     * available is cleared, only when the refresh and setEnabledmodules both succeed; otherwise
     * the error is just logged.
     */
    private void resetLicense() {
        LicenseTool.setLicenseTxt((String)null);
        this.enabledModuleNames.clear();

        try {
            LicenseTool.refresh();
            LicenseChecker.setEnabledmodules((String[])this.enabledModuleNames.toArray(new String[this.enabledModuleNames.size()]), this.webLicenseInfo.masterServerAddress);
        } catch (IOException | IllegalStateException ex) {
            logger.warn(ex.getMessage());
            return;
        }

        this.validChangeListener.change(false);
        this.available = false;
    }

    /**
     * True only for the first feature id recorded for each module name, not for later ids that
     * merged into the same name.
     */
    public boolean isQuota(int featureId) {
        return this.quotaFeatureIds.contains(Integer.valueOf(featureId));
    }

    /**
     * Returns the loaded entries that belong to the currently configured modules. With no modules
     * configured, it returns an empty list unless LicenseChecker reports a trial version; in that
     * case it sets the configured modules to 65400. The tables are reloaded from the center when
     * no entries are loaded.
     */
    public List<LicenseEntryInfo> getCurrentWebLicense() {
        List licenseEntryInfos = Lists.newArrayList();
        if (this.webLicenseInfo.enabledmodules == null || this.webLicenseInfo.enabledmodules.length == 0) {
            if (!LicenseChecker.isTrialVersion()) {
                return licenseEntryInfos;
            }

            this.webLicenseInfo.enabledmodules = new String[]{"65400"};
        }

        if (this.licenseEntries.isEmpty()) {
            this.loadAllLicenses();
        }

        // Here containsCore is decided by this fixed list of platform names, not by the core name
        // tables that applyLicense uses.
        String[] useWithLics = new String[]{LicenseType.ENTERPRISE.name(), LicenseType.PROFESSIONAL.name(), LicenseType.STANDARD.name(), LicenseType.SERVICE_NODE_ADDITION.name(), LicenseType.EXPRESS.name(), LicenseType.IPORTAL.name()};
        boolean containsCore = false;
        String[] lics = this.webLicenseInfo.enabledmodules;
        int licCount = lics.length;

        int index;
        String lic;
        for (index = 0; index < licCount; ++index) {
            lic = lics[index];
            if (ArrayUtils.contains(useWithLics, lic)) {
                containsCore = true;
                break;
            }
        }

        lics = this.webLicenseInfo.enabledmodules;
        licCount = lics.length;

        for (index = 0; index < licCount; ++index) {
            lic = lics[index];
            LicenseEntryInfo licenseInfo = this.findLicenseEntry(lic);
            if (licenseInfo != null) {
                // An entry is reported when its useWith is 0 while a listed platform is
                // configured, or 1 while none is.
                if (containsCore && licenseInfo.useWith == 0 || !containsCore && licenseInfo.useWith == 1) {
                    licenseEntryInfos.add(licenseInfo);
                }

                // The entry with id 65400 is added whatever its useWith value.
                if (licenseInfo.licenseID == (long)Integer.valueOf("65400").intValue()) {
                    licenseEntryInfos.add(licenseInfo);
                }
            }
        }

        return licenseEntryInfos;
    }

    /**
     * Returns the first loaded entry whose name equals the given one, or null when none matches.
     * An entry's name is its licenseName when set, otherwise the LicenseType name of its id. For
     * 65400, an entry with id 65400 also matches.
     */
    private LicenseEntryInfo findLicenseEntry(String name) {
        Iterator<LicenseEntryInfo> iterator = this.licenseEntries.iterator();

        while (iterator.hasNext()) {
            LicenseEntryInfo entryInfo = iterator.next();
            String licName = null;
            if (StringUtils.isNotBlank(entryInfo.licenseName)) {
                licName = entryInfo.licenseName;
            } else {
                LicenseType licenseType = LicenseType.fromFeatureId((int)entryInfo.licenseID);
                if (licenseType != null) {
                    licName = licenseType.name();
                }
            }

            if (name.equals(licName)) {
                return entryInfo;
            }

            if ("65400".equals(name) && "65400".equals(String.valueOf(entryInfo.licenseID))) {
                return entryInfo;
            }
        }

        return null;
    }

    /**
     * Returns a new list, so callers cannot add to or remove from the loaded entries; the entry
     * objects themselves are shared.
     */
    public List<LicenseEntryInfo> getAllLicenseInfos() {
        return new ArrayList(this.licenseEntries);
    }

    /**
     * Clears all four tables, fetches the features offered for this product type, and converts
     * each into an entry. It returns the live entry list. If the center returns nothing, a warning
     * is logged and the tables stay empty.
     */
    private List<LicenseEntryInfo> loadAllLicenses() {
        this.licenseEntries.clear();
        this.featureIdsByName.clear();
        this.nameByFeatureId.clear();
        this.quotaFeatureIds.clear();
        Object getAllFeaturesEvent;
        switch (ProductTypeUtil.getProductType()) {
            case iPortal:
                getAllFeaturesEvent = bsLicense.getAllFeaturesSyn(SupermapProductType.IPORTAL);
                break;
            case iEdge:
                getAllFeaturesEvent = bsLicense.getAllFeaturesSyn(SupermapProductType.IEDGE);
                break;
            default:
                getAllFeaturesEvent = bsLicense.getAllFeaturesSyn(SupermapProductType.ISERVER);
        }

        if (getAllFeaturesEvent != null && !((GetAllFeaturesEvent)getAllFeaturesEvent).getFeatures().isEmpty()) {
            // Features with these ids are skipped entirely and never reach the tables.
            int[] iExpress = new int[]{11023, 11026, 11029, 11063, 11066, 11069, 11072, 11075, 11078, 11081};
            List features = ((GetAllFeaturesEvent)getAllFeaturesEvent).getFeatures();
            ArrayList serverPlatformLics = new ArrayList();
            ArrayList othersLics = new ArrayList();

            for (int i = 0; i < features.size(); ++i) {
                if (!ArrayUtils.contains(iExpress, Integer.valueOf(((Feature) features.get(i)).getId()))) {
                    LicenseType licenseType = LicenseType.fromFeatureId(Integer.valueOf(((Feature) features.get(i)).getId()));
                    // toLicenseEntry runs before the duplicate check and registers ids as it goes.
                    // A feature whose entry is then dropped as a duplicate still adds its id under
                    // the shared name in featureIdsByName.
                    LicenseEntryInfo entryInfo = this.toLicenseEntry((Feature) features.get(i));
                    // An entry is kept only when toLicenseEntry accepts the feature and no kept
                    // entry has the same non-blank name. Number-type entries carry no name, so
                    // they are never treated as duplicates.
                    if (entryInfo != null && !this.containsLicenseName(serverPlatformLics, entryInfo) && !this.containsLicenseName(othersLics, entryInfo)) {
                        // iServer platform and service node addition entries go into the first
                        // group, so they are found before the others.
                        if (ArrayUtils.contains(LicenseChecker.iServerPlatformLicenses(), licenseType) || LicenseType.SERVICE_NODE_ADDITION.equals(licenseType)) {
                            serverPlatformLics.add(entryInfo);
                        } else {
                            othersLics.add(entryInfo);
                        }
                    }
                }
            }

            this.licenseEntries.addAll(serverPlatformLics);
            this.licenseEntries.addAll(othersLics);
            return this.licenseEntries;
        } else {
            logger.warn(resourceManager.getMessage(Resource.WebLicenseManager_GetWebLicFailed));
            return this.licenseEntries;
        }
    }

    /**
     * Blank names never match, so entries without a name are never considered duplicates.
     */
    private boolean containsLicenseName(List<LicenseEntryInfo> licenses, LicenseEntryInfo licenseEntryInfo) {
        if (StringUtils.isBlank(licenseEntryInfo.licenseName)) {
            return false;
        } else {
            Iterator<LicenseEntryInfo> iterator = licenses.iterator();

            while (iterator.hasNext()) {
                LicenseEntryInfo licenseEntryInfo1 = iterator.next();
                if (licenseEntryInfo.licenseName.equals(licenseEntryInfo1.licenseName)) {
                    return true;
                }
            }

            return false;
        }
    }

    /**
     * Builds an entry from a feature and, for name-based entries, updates the lookup tables. A
     * number-type feature with remaining count becomes an id-based entry with useWith 0. Another
     * feature that passes isFeatureAvailable becomes a name-based entry with useWith 1. Anything
     * else yields null, including number-type features with nothing remaining.
     */
    private LicenseEntryInfo toLicenseEntry(Feature feature) {
        String moduleType = feature.getModuleType();
        LicenseEntryInfo licenseEntryInfo = new LicenseEntryInfo();
        if ("number".equals(moduleType)) {
            if (feature.getRemainNum() > 0) {
                licenseEntryInfo.licenseID = Long.valueOf(feature.getId());
                licenseEntryInfo.expireDate = this.parseDate(feature.getValidity());
                licenseEntryInfo.expireDateTime = this.formatDate(licenseEntryInfo.expireDate);
                licenseEntryInfo.licenseStatus = true;
                licenseEntryInfo.useWith = 0;
                return licenseEntryInfo;
            }
        } else if (this.isFeatureAvailable(feature)) {
            LicenseType licenseType = LicenseType.fromFeatureId(Integer.valueOf(feature.getId()));
            String name;
            if (licenseType != null) {
                // Known types get a name with the core count folded into CORES, so several ids can
                // share one name; unknown ids keep their id string as the name.
                name = this.toCoreModuleName(licenseType);
            } else {
                name = feature.getId();
            }

            // A later id for an existing name is only appended. The quota list and the reverse map
            // keep the first id.
            if (this.featureIdsByName.containsKey(name)) {
                ((List)this.featureIdsByName.get(name)).add(Integer.valueOf(feature.getId()));
            } else {
                ArrayList ids = new ArrayList();
                ids.add(Integer.valueOf(feature.getId()));
                this.featureIdsByName.put(name, ids);
                this.quotaFeatureIds.add(Integer.valueOf(feature.getId()));
                this.nameByFeatureId.put(Integer.valueOf(feature.getId()), name);
            }

            licenseEntryInfo.licenseName = name;
            licenseEntryInfo.expireDate = this.parseDate(feature.getValidity());
            licenseEntryInfo.expireDateTime = this.formatDate(licenseEntryInfo.expireDate);
            licenseEntryInfo.licenseStatus = true;
            licenseEntryInfo.useWith = 1;
            return licenseEntryInfo;
        }

        return null;
    }

    /**
     * Number-type features are never available here, 65400 always is, ids with no LicenseType
     * never are, and non-core types always are. Core and extended core types need a remaining CPU
     * quota at least equal to this host's processor count. Example: with 8 processors and 6.0
     * remaining, 6.0 - 8 = -2.0, so the feature is unavailable.
     */
    private boolean isFeatureAvailable(Feature feature) {
        if (feature.getModuleType().equals("number")) {
            return false;
        } else if ("65400".equals(feature.getId())) {
            return true;
        } else {
            LicenseType licenseType = LicenseType.fromFeatureId(Integer.valueOf(feature.getId()));
            if (licenseType == null) {
                return false;
            } else if (!ArrayUtils.contains(LicenseChecker.CoreLics, licenseType) && !ArrayUtils.contains(LicenseChecker.extendCoreLics, licenseType)) {
                return true;
            } else {
                double surplusCpuQuota = feature.getRemainCpuQuota();
                int cpuQuota = Runtime.getRuntime().availableProcessors();
                return surplusCpuQuota - (double)cpuQuota >= 0.0D;
            }
        }
    }

    /**
     * For names containing 16 or 32, returns the text before the first separator character with
     * CORES appended; other names are returned unchanged. StringUtils.split treats the suffix as a
     * set of separator characters, not as a substring. Example: P_16 splits on the characters 1
     * and 6 into [P_], giving P_CORES.
     */
    private String toCoreModuleName(LicenseType licenseType) {
        String[] coreSuffixes = new String[]{"16", "32"};
        String licName = licenseType.name();
        String[] suffixes = coreSuffixes;
        int suffixCount = coreSuffixes.length;

        for (int index = 0; index < suffixCount; ++index) {
            String coreSuffix = suffixes[index];
            if (StringUtils.contains(licName, coreSuffix)) {
                String[] split = StringUtils.split(licName, coreSuffix);
                String coreModuleName = split[0] + coresSuffix;
                return coreModuleName;
            }
        }

        return licName;
    }

    private boolean connectWebLicense(WebLicenseInfo webLicInfo) throws WebLicenseException {
        if (webLicInfo == null) {
            return false;
        } else if (StringUtils.isBlank(webLicInfo.url)) {
            throw new WebLicenseException(resourceManager.getMessage(Resource.WebLicenseManager_ServerUrlNull));
        } else if (!webLicInfo.url.startsWith("ws://")) {
            throw new WebLicenseException(resourceManager.getMessage(Resource.WebLicenseManager_SupportWsOnly));
        } else {
            synchronized (bsLicense) {
                bsLicense.close();
                if (webLicInfo.url != null) {
                    bsLicense.setServerUrl(webLicInfo.url);
                }

                switch (ProductTypeUtil.getProductType()) {
                    case iPortal:
                        bsLicense.setProductType(SupermapProductType.IPORTAL);
                        break;
                    case iEdge:
                        bsLicense.setProductType(SupermapProductType.IEDGE);
                        break;
                    default:
                        bsLicense.setProductType(SupermapProductType.ISERVER);
                }

                bsLicense.open();
                boolean success = this.waitForOpen();
                return success;
            }
        }
    }

    /**
     * Returns null when the text cannot be parsed as yyyy-MM-dd.
     */
    private Date parseDate(String dateStr) {
        try {
            return dateFormat.parse(dateStr);
        } catch (ParseException ex) {
            return null;
        }
    }

    private String formatDate(Date date) {
        return dateFormat.format(date);
    }

    static {
        // Function modules that each core platform license permits, by license name here and by
        // feature id below. applyLicense compares requested modules with these strings exactly.
        coreModulesByLicenseName.put("ENTERPRISE_CORES", new String[]{"SPATIAL_CORES", "NETWORK_CORES", "TRAFFIC_TRANSFER_CORES", "SPACE_CORES", "SPATIAL_PROCESSING_CORES", "SPATIAL_STREAMING_CORES", "MACHINE_LEARNING_SERVICE_CORES", "SITUATIONEVOLUTION_CORES", "PLOT_CORES", "CHART_CORES"});
        coreModulesByLicenseName.put("PROFESSIONAL_CORES", new String[]{"SPATIAL_CORES", "NETWORK_CORES", "TRAFFIC_TRANSFER_CORES", "SPACE_CORES", "SPATIAL_PROCESSING_CORES", "SPATIAL_STREAMING_CORES", "MACHINE_LEARNING_SERVICE_CORES", "SITUATIONEVOLUTION_CORES", "PLOT_CORES", "CHART_CORES"});
        coreModulesByLicenseName.put("STANDARD_CORES", new String[]{"SPACE_CORES"});
        coreModulesByFeatureId.put(11027, new String[]{"SPATIAL_CORES", "NETWORK_CORES", "TRAFFIC_TRANSFER_CORES", "SPACE_CORES", "SPATIAL_PROCESSING_CORES", "SPATIAL_STREAMING_CORES", "MACHINE_LEARNING_SERVICE_CORES", "CHART_CORES", "SITUATIONEVOLUTION_CORES", "PLOT_CORES"});
        coreModulesByFeatureId.put(11028, new String[]{"SPATIAL_CORES", "NETWORK_CORES", "TRAFFIC_TRANSFER_CORES", "SPACE_CORES", "SPATIAL_PROCESSING_CORES", "SPATIAL_STREAMING_CORES", "MACHINE_LEARNING_SERVICE_CORES", "CHART_CORES", "SITUATIONEVOLUTION_CORES", "PLOT_CORES"});
        coreModulesByFeatureId.put(11024, new String[]{"SPATIAL_CORES", "NETWORK_CORES", "TRAFFIC_TRANSFER_CORES", "SPACE_CORES", "SPATIAL_PROCESSING_CORES", "SPATIAL_STREAMING_CORES", "MACHINE_LEARNING_SERVICE_CORES", "CHART_CORES", "SITUATIONEVOLUTION_CORES", "PLOT_CORES", "CHART_CORES"});
        coreModulesByFeatureId.put(11025, new String[]{"SPATIAL_CORES", "NETWORK_CORES", "TRAFFIC_TRANSFER_CORES", "SPACE_CORES", "SPATIAL_PROCESSING_CORES", "SPATIAL_STREAMING_CORES", "MACHINE_LEARNING_SERVICE_CORES", "CHART_CORES", "SITUATIONEVOLUTION_CORES", "PLOT_CORES", "CHART_CORES"});
        coreModulesByFeatureId.put(11021, new String[]{"SPACE_CORES"});
        coreModulesByFeatureId.put(11022, new String[]{"SPACE_CORES"});
    }
}
