/*
 * Keeps the server's licence state in static fields and checks features against the licence API.
 * isAllowed is the core: an id passes at once if listed in licNotNeedVerify, is re-verified if
 * only cached, or is connected through a new License, with trial licences tried as a fallback.
 * Passes are recorded in both collections. checkLicense schedules LicVerifyTask once, then
 * validate tries the editions in turn, applies the portal product rules and throws
 * InvalidLicenseException when nothing passes. dispose cancels the timer and releases every cached
 * License.
 */
package com.torrerio.services.providers;

import ch.qos.cal10n.IMessageConveyor;
import ch.qos.cal10n.MessageConveyor;

import com.torrerio.License;
import com.torrerio.ProductType;
import com.torrerio.services.util.ProductTypeUtil;
import com.torrerio.services.util.ResourceManager;
import com.torrerio.services.util.ServerLicenseChecker;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Timer;
import java.util.concurrent.locks.ReentrantLock;

import org.slf4j.cal10n.LocLogger;
import org.slf4j.cal10n.LocLoggerFactory;

/**
 * <p>
 * License 控制器
 * </p>
 */
public final class LicenseChecker {
    // ////////////////////////////////////////////////////////////////////////////////////////////////////////
    // 静态变量
    // ////////////////////////////////////////////////////////////////////////////////////////////////////////
    private static ResourceManager resources = new ResourceManager("com.torrerio.services.providers.util.commonsUtilsUgc");

    // 授权结果是否合法
    private static boolean licensed = false;
    // 是否为试用版本
    private static boolean trialVersion = true;
    /**
     * Set when ENTERPRISE or PROFESSIONAL passes; the portal product requires it alongside
     * IPORTAL.
     */
    private static boolean hasFullLicense = false;
    // 当前购买的portal用户数
    private static int iPortalUserCount = 0;
    // 授权信息
    private static String errorMessage;
    // 授权码
    private static int licenseCode = -1;

    // 授权的模式
    private static LicenseMode licenseMode = LicenseMode.NOLICENSE;
    // 服务器所用的许可方式（默认、云、Web、教育版）
    private static volatile com.torrerio.services.components.commontypes.LicenseMode serverLicenseMode = com.torrerio.services.components.commontypes.LicenseMode.DefaultLicense;
    /**
     * Feature or trial product id mapped to the License that passed it. Within this class each id
     * added to licNotNeedVerify also gets an entry here, which dispose and LicVerifyTask rely on.
     */
    protected static Map<Integer, License> licVerifyCache = new HashMap<>();
    /**
     * Ids that isAllowed accepts without calling the licence API again.
     */
    protected static List<Integer> licNotNeedVerify = new ArrayList<>();

    /**
     * The address of the licence server of the master process, as its worker processes are handed
     * it; null where none was handed.
     */
    private static String masterServerAddress;

    /**
     * Lets checkLicense skip the lock once the verify task is scheduled; dispose resets it.
     */
    private static boolean timerScheduled = false;
    /**
     * A daemon timer thread does not keep the JVM alive. The field is volatile because dispose
     * nulls it and ensureTimer replaces it.
     */
    private static volatile Timer verifyTimer = new Timer("LicenseChecker", true);
    // 获取系统默认国际化信息
    private static IMessageConveyor messageConveyor = new MessageConveyor(Locale.getDefault());
    // 日志组件
    private static LocLoggerFactory loggerFactory = new LocLoggerFactory(messageConveyor);
    private static LocLogger logger = loggerFactory.getLocLogger(LicenseChecker.class);
    private static final ReentrantLock lock = new ReentrantLock();

    // ////////////////////////////////////////////////////////////////////////////////////////////////////////
    // 构造方法
    // ////////////////////////////////////////////////////////////////////////////////////////////////////////

    private LicenseChecker() {
    }

    /**
     * These setters replace the shared collections wholesale; isAllowed and LicVerifyTask read
     * whichever instances are current.
     */
    public static void setLicVerifyCache(Map<Integer, License> licVerifyCache) {
        LicenseChecker.licVerifyCache = licVerifyCache;
    }

    public static void setLicNotNeedVerify(List<Integer> licNotNeedVerify) {
        LicenseChecker.licNotNeedVerify = licNotNeedVerify;
    }

    // ////////////////////////////////////////////////////////////////////////////////////////////////////////
    // 公共方法
    // ////////////////////////////////////////////////////////////////////////////////////////////////////////

    /**
     * 检测 license
     */
    public static void checkLicense() {
        // Checked again inside the lock after ensureTimer, so the task is scheduled once even when
        // several threads arrive together or after dispose.
        if ( !timerScheduled ) {
            lock.lock();
            try {
                ensureTimer();
                if ( !timerScheduled ) {
                    // Delay and period are in milliseconds: the first run comes after one hour,
                    // then every three hours.
                    verifyTimer.schedule(new LicVerifyTask(), 3600 * 1000, 3 * 3600 * 1000);
                }
                timerScheduled = true;
            } finally {
                lock.unlock();
            }
        }
        // validate either returns true or throws, so this assignment only ever stores true; on
        // failure validate has already set licensed to false.
        licensed = validate();
    }
    private static void ensureTimer() {
        if ( verifyTimer == null ) {
            verifyTimer = new Timer("LicenseChecker", true);
        }
    }

    public static boolean validate() {
        // EXPRESS is tried only on an express server. Each isAllowed call may connect and record a
        // pass, and the first edition that passes stops the later ones from being tried.
        if ( ServerLicenseChecker.isExpress() && isAllowed(LicenseType.EXPRESS) ) { // 免费版验证
            licensed = true;
            licenseCode = 0;
        } else if ( isAllowed(LicenseType.ENTERPRISE) ) { // 旗舰版验证
            licensed = true;
            hasFullLicense = true;
            licenseCode = 0;
        } else if ( isAllowed(LicenseType.PROFESSIONAL) ) { // 高级版验证
            licensed = true;
            hasFullLicense = true;
            licenseCode = 0;
        } else if( isAllowed(LicenseType.STANDARD) ) { //标准版验证
            licensed = true;
            licenseCode = 0;       
        } else {
            licensed = false;
            licenseCode = -1;
        }
        // The portal product also needs a full licence and IPORTAL, and throws without them even
        // when some edition passed.
        if (ProductTypeUtil.getProductType().equals(ProductTypeUtil.ProductType.iPortal)) {
            if(!hasFullLicense){
                throw new InvalidLicenseException(resources.getMessage("LicenseChecker.iPortal.noLicense"));
            }else{
                if(!isAllowed(LicenseType.IPORTAL)) {
                    throw new InvalidLicenseException(resources.getMessage("LicenseChecker.iPortal.noLicense"));
                } else {
                    // The user count ends as the counter licence's max logins when it connects,
                    // and as 5 when it does not.
                    iPortalUserCount = 100; // 默认100个用户
                    License license = new License();
                    int result = license.connect(ProductType.IPORTAL_USERCOUNTER);
                    if ( result == 0 ) {
                        iPortalUserCount = license.getFeatureInfo().getMaxLogins();
                    } else {
                        iPortalUserCount = 5;
                    }
                }
            }
        }

        // errorMessage holds the text from the last failed connect in isAllowed.
        if ( !licensed ) {
            throw new InvalidLicenseException(resources.getMessage("LicenseChecker.InvalidLicenseException", errorMessage));
        }
        logger.debug(resources.getMessage("LicenseChecker.License.ok"));

        return true;
    }

    /**
     * The names of the licence types whose features this server's licence check has passed (the
     * verified features it keeps), as the processes it starts are handed them; none while no
     * licence is verified.
     */
    public static String[] getEnablemodules() {
        List<String> modules = new ArrayList<>();
        for (LicenseType type : LicenseType.values()) {
            // Names follow enum declaration order, so passes for 1000 and 1002 give STANDARD then
            // ENTERPRISE.
            if (licNotNeedVerify.contains(type.featureId())) {
                modules.add(type.name());
            }
        }
        return modules.toArray(new String[0]);
    }

    public static String getMasterServerAddress() {
        return masterServerAddress;
    }

    /**
     * Takes the licence modules and the licence server address that the master process hands its
     * worker processes. Each named module is checked here again through the licence API, as any
     * other module: a name alone enables nothing.
     */
    public static void setEnabledmodules(String[] enabledmodules, String licenseServer) throws IOException {
        // The address is stored even when no modules are given.
        masterServerAddress = licenseServer;
        if (enabledmodules == null) {
            return;
        }
        for (String module : enabledmodules) {
            for (LicenseType type : LicenseType.values()) {
                if (type.name().equals(module)) {
                    // The boolean is ignored; the call matters for recording passes. Unknown names
                    // match no type and are skipped.
                    isAllowed(type);
                }
            }
        }
    }

    // 获取当前购买的portal用户数
    public static int getIPortalLicUserCount() {
        return iPortalUserCount;
    }

    /**
     * 是否为试用版本
     *
     * @return true 表示为试用版本，false 表示非试用版本
     */
    public static boolean isTrialVersion() {
        // Starts true. A fresh feature pass in isAllowed sets it false, and a trial licence pass
        // sets it true again.
        return trialVersion;
    }

    /**
     * 获取当前 License 的err Code
     *
     * @return 返回 License 授权信息 <b>注意</b>
     * <ul>
     * <li>0 ：表示 License 授权合法
     * <li>非 0 ：表示 License 授权不合法
     * </ul>
     */
    public static int getCode() {
        // Written by validate, and also by the trial fallback in isAllowed, so it reflects the
        // most recent of these.
        return licenseCode;
    }

    @Deprecated
    public static LicenseMode getLicenseMode() {
        return licenseMode;
    }

    /**
     * Switches the kind of licence the server runs under (as a licence manager does when its
     * licence is taken); LicenseTool.getLicenseMode reads it. The checks stay as they are.
     */
    public static void setLicenseMode(com.torrerio.services.components.commontypes.LicenseMode mode) {
        serverLicenseMode = mode;
    }

    public static com.torrerio.services.components.commontypes.LicenseMode getServerLicenseMode() {
        return serverLicenseMode;
    }

    /**
     * 获取当前 License 的授权信息
     *
     * @return 返回 License 错误信息
     */
    public static String getMessage() {
        return errorMessage;
    }

    /**
     * 判断 License 是否授权指定类型
     *
     * @param licenseType License type
     * @return 如果已授权，返回 <b>true</b>，否则返回 <b>false</b>
     */
    public static boolean isAllowed(LicenseType licenseType) {
        boolean allowed = false;
        // A null type yields false without touching the licence API.
        if ( licenseType != null ) {
            try {
                int iReturn = -1;
                boolean licVerify = false;
                License license = null;

                int featureId = licenseType.featureId();
                // Cached passes skip the API; an iReturn of 0 means allowed.
                if ( licNotNeedVerify.contains(featureId) ) {
                    iReturn = 0;
                } else if ( licVerifyCache.containsKey(featureId) ) {
                    // A cached but unlisted License is re-verified; a pass lists it again.
                    iReturn = licVerifyCache.get(featureId).verify();
                    if ( iReturn == 0 ) {
                        licNotNeedVerify.add(featureId);
                    }
                } else {
                    // A new connection is cached only on success. On failure only the error text
                    // is kept, so the next call connects again.
                    license = new License();
                    iReturn = license.connect(featureId);
                    if ( iReturn == 0 ) {
                        trialVersion = false;
                        licNotNeedVerify.add(featureId);
                        licVerifyCache.put(featureId, license);
                    } else {
                        errorMessage = License.getErrorMessage(iReturn);
                    }
                }

                if ( iReturn == 0 ) {
                    licVerify = true;
                }
                allowed = licVerify;

                // Fallback: the trial licences are tried in turn, and the first that passes allows
                // the type. licenseCode is overwritten for each one tried.
                if ( !licVerify ) {
                    List<ProductType> productTypeList = License.getTrialLicenses();
                    for ( ProductType productType : productTypeList ) {
                        if ( licNotNeedVerify.contains(productType.value()) ) {
                            licenseCode = 0;
                        } else if ( licVerifyCache.containsKey(productType.value()) ) {
                            licenseCode = licVerifyCache.get(productType.value()).verify();
                        } else {
                            licenseCode = license.connect(productType);
                            if ( licenseCode == 0 ) {
                                // The trial pass is stored under the trial product's value, not
                                // the requested feature id.
                                trialVersion = true;
                                licNotNeedVerify.add(productType.value());
                                licVerifyCache.put(productType.value(), license);
                            }
                        }
                        if ( licenseCode == 0 ) {
                            licVerify = true;
                            break;
                        }
                    }
                    allowed = licVerify;
                }
            } catch (Exception e) {
                // Any exception during checking counts as not allowed.
                allowed = false;
            } catch (NoClassDefFoundError e) {
                logger.error(e.getMessage());
                // A missing licence class is logged and surfaced as UnsatisfiedLinkError instead
                // of being treated as a refusal.
                throw new UnsatisfiedLinkError();
            }
        }
        return allowed;
    }

    /**
     * 判断是否授权列表中任一类型，并且授权指定类型
     *
     * @param licenseTypeList License Type 列表
     * @param licenseType     License Type
     * @return 如果两者都满足，返回 <b>true</b>，否则返回 <b>false</b>
     */
    public static boolean isAllowed(List<LicenseType> licenseTypeList, LicenseType licenseType) {
        boolean allowed = false;
        if ( licenseTypeList != null ) {
            // Stops at the first passing type. A null or empty list gives false without checking
            // licenseType.
            for ( int i = 0; i < licenseTypeList.size(); i++ ) {
                if ( isAllowed(licenseTypeList.get(i)) ) {
                    allowed = true;
                    break;
                }
            }
        }
        if ( allowed ) {
            if ( isAllowed(licenseType) ) {
                allowed = true;
            } else {
                allowed = false;
            }
        }
        return allowed;
    }

    /**
     * 释放 License 对象及资源
     */
    public static void dispose() {
        lock.lock();
        try {
            // Clearing the flag and nulling the timer lets the next checkLicense create a new
            // timer and schedule the task again.
            timerScheduled = false;
            if ( verifyTimer != null ) {
                if ( verifyTimer != null ) {
                    verifyTimer.cancel();
                    verifyTimer = null;
                }
            }
        } finally {
            lock.unlock();
        }
        int count = licNotNeedVerify.size();
        for ( int i = 0; i < count; i++ ) {
            Integer productTypeKey = licNotNeedVerify.get(i);
            // Each listed License is disposed before both collections are emptied.
            licVerifyCache.get(productTypeKey).dispose();
        }

        licNotNeedVerify.clear();
        licVerifyCache.clear();
    }

    /**
     * 获取已经验证通过的 LicVerifyCache
     *
     * @return licVerifyCache<license ProductId, License> map
     */
    public static Map<Integer, License> getLicVerifyCache() {
        return licVerifyCache;
    }

    /**
     * remove指定的ProductType的LicVerifyCache
     *
     * @param productType Product Type
     */
    public static void removeLicVerifyCache(ProductType productType) {
        removeLicVerifyCache(productType.value());
    }

    /**
     * remove指定的ProductType的LicVerifyCache
     *
     * @param productTypeValue License ProductType value
     */
    public static void removeLicVerifyCache(int productTypeValue) {
        // Disposes the License before dropping it from both collections, so the next isAllowed for
        // this id connects afresh.
        licVerifyCache.get(productTypeValue).dispose();
        licVerifyCache.remove(productTypeValue);
        // 按值移除，而不是按下标
        licNotNeedVerify.remove(Integer.valueOf(productTypeValue));
    }

}
