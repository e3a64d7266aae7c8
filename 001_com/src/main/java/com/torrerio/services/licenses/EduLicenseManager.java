/*
 * Keeps one shared manager that fetches an education license from an HTTPS license center and
 * feeds the license text into the product's license checks. initIfAbsent builds it from the stored
 * setting, which validates the URL, schedules an hourly daemon re-check and makes a first request.
 * Every request goes through the synchronized requestLicense, which changes licenseInfo and
 * available together. On success it pushes changed data to LicenseTool and LicenseChecker; on
 * failure it clears both and fires change(false). activeLicense switches the license mode and
 * persists the setting through the config writer.
 */
package com.torrerio.services.licenses;

import com.torrerio.edu.EduLicenseParam;
import com.torrerio.edu.EduLicenseResult;
import com.torrerio.edu.EduLicenseService;
import com.torrerio.edu.EduProductType;
import com.torrerio.server.config.Config;
import com.torrerio.server.config.ConfigWriter;
import com.torrerio.server.impl.resource.Resource;
import com.torrerio.services.components.commontypes.EduLicenseInfo;
import com.torrerio.services.components.commontypes.EduLicenseSetting;
import com.torrerio.services.components.commontypes.LicenseMode;
import com.torrerio.services.event.SimpleEventHelper;
import com.torrerio.services.providers.LicenseChecker;
import com.torrerio.services.util.LicenseTool;
import com.torrerio.services.util.LogUtil;
import com.torrerio.services.util.ProductTypeUtil;
import com.torrerio.services.util.ResourceManager;

import java.io.IOException;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.cal10n.LocLogger;

/**
 * @Description:教育版联机获取许可证管理
 */
public final class EduLicenseManager {
    private static final ResourceManager resourceManager = new ResourceManager(
        "com.torrerio.server.impl.ServiceBeanBuilder");
    private static final LocLogger logger = LogUtil.getLocLogger(EduLicenseManager.class, resourceManager);
    /**
     * requestLicense calls change(false) on this delegate after a failed request, and
     * addEduLicenseChangeListener registers listeners against it.
     */
    private LicenseValidChangeListener validChangeListener =
        (LicenseValidChangeListener) SimpleEventHelper.createDelegate(LicenseValidChangeListener.class);
    /**
     * A query counts as successful only when the result message equals this text exactly; any
     * other message takes the failure path.
     */
    private static final String successMessage = "成功";
    private static final String httpsPrefix = "https://";

    private static volatile EduLicenseManager instance;
    private EduLicenseSetting setting;
    private ConfigWriter configWriter;
    private Timer timer;
    private EduLicenseInfo licenseInfo;
    /**
     * Volatile so that isAvailable can read it without the lock that requestLicense holds while
     * writing it.
     */
    private volatile boolean available = false;

    private EduLicenseManager(Config config) {
        configWriter = config.getWriter();
        setting = config.getEduLicenseSetting();
        configWriter = config.getWriter();
        // Without a stored setting, no timer starts and no request is made, so available stays
        // false until reset succeeds.
        if (setting == null) {
            return;
        }

        // Startup failures are only logged, so construction still completes; this covers a blank
        // or non-HTTPS URL, a failed request or a mode-switch error. The license mode is set only
        // after the first request succeeds.
        try {
            if (applySetting(setting)) {
                setEduLicenseMode(setting);
            }
        } catch (EduLicenseException | IOException e) {
            logger.warn(resourceManager.getMessage(Resource.EduLicenseManager_InitFailed, e.getMessage()));
        }
    }

    /**
     * A failed request surfaces as an EduLicenseException thrown from requestLicense rather than
     * as a false return. The timer is scheduled before that first request, so hourly re-checks
     * continue even when the request fails.
     */
    private boolean applySetting(EduLicenseSetting setting) throws EduLicenseException {

        if (setting == null) {
            return false;
        }

        if (StringUtils.isBlank(setting.url)) {
            throw new EduLicenseException(resourceManager.getMessage(Resource.EduLicenseManager_ServerUrlNull));
        }

        if (!setting.url.startsWith(httpsPrefix)) {
            throw new EduLicenseException(resourceManager.getMessage(Resource.EduLicenseManager_SupportHttpsOnly));
        }

        // Runs on a daemon thread so it does not keep the JVM alive. Delay and period are both 60
        // * 1000 * 60 = 3,600,000 ms, one hour, so the first re-check comes an hour after setup.
        timer = new Timer("EduLicenseChecker", true);
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                try {
                    logger.debug(resourceManager.getMessage(Resource.EduLicenseManager_StartCheckEduLic));
                    checkLicense();
                    logger.debug(resourceManager.getMessage(Resource.EduLicenseManager_FinishCheckEduLic));
                } catch (Exception e) {
                    logger.warn(resourceManager.getMessage(Resource.EduLicenseManager_CheckEduLicFailedAndReasonIs,
                        e.getMessage()));
                }
            }
        }, 60 * 1000 * 60, 60 * 1000 * 60);
        EduLicenseInfo info = requestLicense(setting.url);
        if (info != null) {
            return true;
        } else {
            return false;
        }
    }

    public static void setInstance(EduLicenseManager instance) {
        EduLicenseManager.instance = instance;
    }

    public static synchronized void initIfAbsent(Config config) {
        if (instance == null) {
            instance = new EduLicenseManager(config);
        }
    }

    /**
     * If validation or the request throws, the field keeps the previous setting. The timer's
     * re-checks read their URL from that field.
     */
    public void reset(EduLicenseSetting eduLicenseSetting) throws EduLicenseException {
        if (!applySetting(eduLicenseSetting)) {
            throw new EduLicenseException(resourceManager.getMessage(Resource.EduLicenseManager_ConnectToEduLicCenterFailed));
        } else {
            setting = eduLicenseSetting;
        }
    }

    public static synchronized EduLicenseManager getInstance() {
        return instance;
    }

    /**
     * Timer body: it re-requests with the stored setting's URL and only logs failures, because a
     * failed result has already cleared the license state inside requestLicense.
     */
    private void checkLicense() {
        logger.debug(resourceManager.getMessage(Resource.EduLicenseManager_StartCheckEduLic));
        try {
            requestLicense(setting.url);
            logger.debug(resourceManager.getMessage(Resource.EduLicenseManager_FinishCheckEduLic));
        } catch (Exception e) {
            logger.warn(resourceManager.getMessage(Resource.EduLicenseManager_CheckEduLicFailedAndReasonIs,
                e.getMessage()));
            logger.debug(resourceManager.getMessage(Resource.EduLicenseManager_CheckEduLicFailedAndReasonIs,
                e.getMessage()), e);
        }
    }

    private synchronized EduLicenseInfo requestLicense(String url) throws EduLicenseException {
        EduLicenseResult result = queryEduLicense(url);
        if (successMessage.equals(result.getMessage())) {
            available = true;
            EduLicenseInfo newLicenseInfo = new EduLicenseInfo();
            newLicenseInfo.des = result.getDes();
            newLicenseInfo.validity = result.getValidity();
            newLicenseInfo.data = result.getData();
            newLicenseInfo.message = result.getMessage();
            try {
                // License text is pushed and revalidated only when the new info differs from the
                // stored one, so an unchanged hourly result triggers no refresh. Errors while
                // pushing are logged at debug and leave available true.
                if(licenseInfo == null || !licenseInfo.equals(newLicenseInfo)) {
                    licenseInfo = newLicenseInfo;
                    logger.debug("edu license : " + result.getData());
                    LicenseTool.setLicenseTxt(result.getData());
                    LicenseTool.refresh();
                    LicenseChecker.validate();
                }
            } catch (Exception e) {
                logger.debug(e.getMessage(), e);
            }
            return licenseInfo;
        } else {
            licenseInfo = null;
            available = false;
            LicenseTool.setLicenseTxt(null);
            LicenseTool.refresh();
            validChangeListener.change(false);
            logger.warn(resourceManager.getMessage(Resource.EduLicenseManager_RequestEduLicFailedAndReason,
                result.getMessage()));
            // The message is fetched without an argument and the {0} placeholder is replaced by
            // hand, so the thrown text carries the server's reason.
            String message =  resourceManager.getMessage(Resource.EduLicenseManager_RequestEduLicFailedAndReason);
            throw new EduLicenseException(message.replace("{0}",result.getMessage()));
        }
    }

    /**
     * Returns null until a request succeeds, and again after any failed request.
     */
    public synchronized EduLicenseInfo getCurrentUserLicenseInfos() {
        return licenseInfo;
    }

    public boolean isAvailable() {
        return available;
    }

    /**
     * Returns a new EduLicenseSetting built from the stored one, or null when none is stored.
     */
    public EduLicenseSetting getEduLicenseSetting() {
        return setting != null ? new EduLicenseSetting(setting) : null;
    }

    /**
     * Order matters: if setting the license mode throws IOException, the setting is neither stored
     * in the field nor written to the config.
     */
    public void activeLicense(EduLicenseSetting setting) throws IOException {
        setEduLicenseMode(setting);
        this.setting = setting;
        saveSetting(setting);
    }

    private void setEduLicenseMode(EduLicenseSetting setting) throws IOException {
        LicenseChecker.setLicenseMode(LicenseMode.EduLicense);
        LicenseChecker.setEnabledmodules(setting.enabledmodules, setting.masterServerAddress);
    }

    public synchronized void addEduLicenseChangeListener(LicenseValidChangeListener listener) {
        SimpleEventHelper.addListener(validChangeListener, listener);
    }

    public void destroy() {
        try {
            if (timer != null) {
                timer.cancel();
                timer = null;
            }
        } catch (Exception e) {
            logger.debug(e.getMessage(), e);
        }
    }

    /**
     * Writes the license mode before the setting. An empty URL is first filled from the field
     * setting.
     */
    private synchronized void saveSetting(EduLicenseSetting setting) {
        if (StringUtils.isEmpty(setting.url)) {
            setting.url = (this.setting.url);
        }

        configWriter.updateLicenseMode(LicenseMode.EduLicense);
        configWriter.updateEduLicenseSetting(setting);
    }

    /**
     * A new service and parameter object are built on each call. iEdge and iPortal map to their
     * own product types, and every other type falls back to ISERVER. A blank URL is not set on the
     * parameter.
     */
    private EduLicenseResult queryEduLicense(String url) {
        EduLicenseService service = new EduLicenseService();
        EduLicenseParam param = new EduLicenseParam();
        // 根据当前用用户的系统类型设定产品类型
        ProductTypeUtil.ProductType productType = ProductTypeUtil.getProductType();
        switch (productType) {
        case iEdge: {
            param.setProductType(EduProductType.IEDGE);
            break;
        }
        case iPortal: {
            param.setProductType(EduProductType.IPORTAL);
            break;
        }
        default: {
            param.setProductType(EduProductType.ISERVER);
        }
        }
        if (StringUtils.isNotBlank(url)) {
            param.setUrl(url);
        }
        logger.info(resourceManager.getMessage(Resource.EduLicenseManager_RequestEduLicAndUrlIs, url));
        return service.apply(param);

    }
}
