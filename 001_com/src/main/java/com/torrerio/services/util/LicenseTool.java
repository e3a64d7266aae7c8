/*
 * Reads licence details through a License object and turns them into a LicenseInfo whose texts
 * come from a resource bundle. getLicenseInfo probes the server editions from highest to lowest,
 * then each add-on service, and adds one LicenseEntryInfo for each product that connects. It also
 * records the edition found and that edition's expiry date in static fields, which
 * getCurIserverVersion and getExpireDateTime return. getExpressLicenseInfo does the same for the
 * express product. These static fields are shared by all callers, are written only when a connect
 * succeeds, and keep their values until refresh clears them.
 */
package com.torrerio.services.util;

import com.torrerio.data.License;
import com.torrerio.data.ProductType;
import com.torrerio.services.components.commontypes.LicenseMode;
import com.torrerio.services.providers.LicenseChecker;
import com.torrerio.services.providers.LicenseType;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 获取授权信息的方法
 */
public class LicenseTool {
    /**
     * Message keys are the constant names of LicenseInfoResource, and every text helper below
     * returns the message for the key it selects.
     */
    private static ResourceManager resourceManager = new ResourceManager("com.torrerio.services.util.resource.LicenseInfoResource");
    /**
     * Set by getLicenseEntryInfos to the first server edition that connects; it is left unchanged
     * when none connects, so it can hold a value from an earlier call until refresh.
     */
    private static ProductType     curIserverVersion;
    /**
     * Set by getExpressLicenseInfo when the express product connects; keeps the last value found.
     */
    private static ProductType     curExpressVersion;

    /**
     * The expiry date ("yyyy-MM-dd") of the server edition found by the last getLicenseInfo.
     */
    private static String expireDateTime;
    
    /**
     * A new License is used on each call. The entries are gathered first, which also updates
     * curIserverVersion and expireDateTime. The general fields are then read from the same License
     * after its last connect attempt. iserverVersion comes from LicenseChecker rather than from
     * this License.
     */
    public static LicenseInfo getLicenseInfo() {
        LicenseInfo licenseInfo = new LicenseInfo();
        License license = new com.torrerio.data.License();
        licenseInfo.entryInfos = getLicenseEntryInfos(license);
        licenseInfo.licenseModel = getLicenseModelText(license.getLicenseMode().name());
        licenseInfo.companyName = license.getCompany();
        licenseInfo.user = license.getUser();
        licenseInfo.licenseServer = license.getLicenseServer();
        licenseInfo.hardwareKeyType = getHardwareKeyTypeText(license.getKeyType().name());
        licenseInfo.productVersion = license.getVersion().name();
        licenseInfo.iserverVersion = getIserverVersion();
        return licenseInfo;
    }

    /**
     * Editions are checked from highest to lowest, so a licence allowing several reports the
     * highest one; null when none is allowed.
     */
    private static String getIserverVersion() {
        if (LicenseChecker.isAllowed(LicenseType.ENTERPRISE)) {
            return resourceManager.getMessage(LicenseInfoResource.LICENSEINFO_ISERVERVERSION_ENTERPRISE.name());
        } else if (LicenseChecker.isAllowed(LicenseType.PROFESSIONAL)) {
            return resourceManager.getMessage(LicenseInfoResource.LICENSEINFO_ISERVERVERSION_PROFESSIONAL.name());
        } else if (LicenseChecker.isAllowed(LicenseType.STANDARD)) {
            return resourceManager.getMessage(LicenseInfoResource.LICENSEINFO_ISERVERVERSION_STANDARD.name());
        }
        return null;

    }

    /**
     * Compares enum names as strings; any name not listed, including a new key type, yields null
     * rather than an error.
     */
    private static String getHardwareKeyTypeText(String keyType) {
        if (keyType.equals("NETWORK")) {
            return resourceManager.getMessage(LicenseInfoResource.LICENSEINFO_HARDWAREKEYTYPE_NETWORK.name());
        } else if (keyType.equals("NETWORKTIME")) {
            return resourceManager.getMessage(LicenseInfoResource.LICENSEINFO_HARDWAREKEYTYPE_NETWORKTIME.name());
        } else if (keyType.equals("STAND_ALONE_TIME")) {
            return resourceManager.getMessage(LicenseInfoResource.LICENSEINFO_HARDWAREKEYTYPE_STANDALONETIME.name());
        } else if (keyType.equals("STANDALONE")) {
            return resourceManager.getMessage(LicenseInfoResource.LICENSEINFO_HARDWAREKEYTYPE_STANDALONE.name());
        } else if (keyType.equals("INVALIDTYPE")) {
            return resourceManager.getMessage(LicenseInfoResource.LICENSEINFO_HARDWAREKEYTYPE_INVALIDTYPE.name());
        }
        return null;
    }

    /**
     * Each listed mode name maps to one message; any other mode gives null.
     */
    private static String getLicenseModelText(String licenseMode) {
        if (licenseMode.equals("COMPUTERNAME")) {
            return resourceManager.getMessage(LicenseInfoResource.LICENSEINFO_LICENSEMODEL_COMPUTERNAME.name());
        } else if (licenseMode.equals("HARDWAREKEY")) {
            return resourceManager.getMessage(LicenseInfoResource.LICENSEINFO_LICENSEMODEL_HARDWAREKEY.name());
        } else if (licenseMode.equals("NETWORKCARD")) {
            return resourceManager.getMessage(LicenseInfoResource.LICENSEINFO_LICENSEMODEL_NETWORKCARD.name());
        } else if (licenseMode.equals("NOLICENSE")) {
            return resourceManager.getMessage(LicenseInfoResource.LICENSEINFO_LICENSEMODEL_NOLICENSE.name());
        } else if (licenseMode.equals("TRIALVERSION")) {
            return resourceManager.getMessage(LicenseInfoResource.LICENSEINFO_LICENSEMODEL_TRIVALVERSION.name());
        }
        return null;
    }

    private static List<LicenseEntryInfo> getLicenseEntryInfos(License license) {
        List<LicenseEntryInfo> licenseEntryInfos = new ArrayList<LicenseEntryInfo>();
        // connect returns 0 on success. Because of the else-if chain, at most one edition entry is
        // added: if enterprise fails and professional connects, the list starts with the
        // professional entry, curIserverVersion becomes ISERVER_PROFESSIONAL, and standard is
        // never tried.
        if (license.connect(ProductType.ISERVER_ENTERPRISE) == 0) {
            curIserverVersion = ProductType.ISERVER_ENTERPRISE;
            licenseEntryInfos.add(getLicenseEntryInfo(license));
        } else if (license.connect(ProductType.ISERVER_PROFESSIONAL) == 0) {
            LicenseEntryInfo licenseEntryInfo = getLicenseEntryInfo(license);
            curIserverVersion = ProductType.ISERVER_PROFESSIONAL;
            licenseEntryInfos.add(licenseEntryInfo);
        } else if (license.connect(ProductType.ISERVER_STANDARD) == 0) {
            LicenseEntryInfo licenseEntryInfo = getLicenseEntryInfo(license);
            curIserverVersion = ProductType.ISERVER_STANDARD;
            licenseEntryInfos.add(licenseEntryInfo);
        }
        // Add-ons are appended only after this point, so index 0 is the edition entry whenever the
        // list is non-empty. With no edition, the earlier expireDateTime is kept.
        if (!licenseEntryInfos.isEmpty()) {
            expireDateTime = licenseEntryInfos.get(0).expireDateTime;
        }

        // Each add-on is probed on its own, so any mix of them can follow the edition entry. Each
        // entry is built right after its own connect, so it describes that product.
        if (license.connect(ProductType.ISERVER_CHART) == 0) {
            licenseEntryInfos.add(getLicenseEntryInfo(license));
        }
        if (license.connect(ProductType.ISERVER_NETWORK) == 0) {
            licenseEntryInfos.add(getLicenseEntryInfo(license));
        }
        if (license.connect(ProductType.ISERVER_SPACE) == 0) {
            licenseEntryInfos.add(getLicenseEntryInfo(license));
        }
        if (license.connect(ProductType.ISERVER_SPATIAL) == 0) {
            licenseEntryInfos.add(getLicenseEntryInfo(license));
        }
        if (license.connect(ProductType.ISERVER_TRAFFIC_TRANSFER) == 0) {
            licenseEntryInfos.add(getLicenseEntryInfo(license));
        }
        return licenseEntryInfos;
    }

    /**
     * Describes whichever product the License last connected to, so it must be called straight
     * after a successful connect. licenseStatus is true only when verify returns 0.
     */
    private static LicenseEntryInfo getLicenseEntryInfo(License license) {
        LicenseEntryInfo licenseEntryInfo = new LicenseEntryInfo();
        String productName = license.getProduct().name();
        licenseEntryInfo.licenseName = getProductNameText(productName);
        licenseEntryInfo.expireDateTime = formatExpireDate(license.getExpiredDate());
        if (license.verify() == 0) {
            licenseEntryInfo.licenseStatus = true;
        } else {
            licenseEntryInfo.licenseStatus = false;
        }
        return licenseEntryInfo;
    }

    /**
     * Accepts both the prefixed product names and the bare ones (for example "CHART" and
     * "ISERVER_CHART") and maps them to the same message. Edition names use the same keys as
     * getIserverVersion.
     */
    private static String getProductNameText(String productName) {
        if (productName.equals("ISERVER_ENTERPRISE")) {
            return resourceManager.getMessage(LicenseInfoResource.LICENSEINFO_ISERVERVERSION_ENTERPRISE.name());
        } else if (productName.equals("ISERVER_PROFESSIONAL")) {
            return resourceManager.getMessage(LicenseInfoResource.LICENSEINFO_ISERVERVERSION_PROFESSIONAL.name());
        } else if (productName.equals("ISERVER_STANDARD")) {
            return resourceManager.getMessage(LicenseInfoResource.LICENSEINFO_ISERVERVERSION_STANDARD.name());
        } else if (productName.equals("ISERVER_NETWORK") || productName.equals("NETWORK")) {
            return resourceManager.getMessage(LicenseInfoResource.LICENSEINFO_NETWORKSERVICE.name());
        } else if (productName.equals("ISERVER_SPACE") || productName.equals("SPACE")) {
            return resourceManager.getMessage(LicenseInfoResource.LICENSEINFO_SPACESERVICE.name());
        } else if (productName.equals("ISERVER_SPATIAL") || productName.equals("SPATIAL")) {
            return resourceManager.getMessage(LicenseInfoResource.LICENSEINFO_SPATIALSERVICE.name());
        } else if (productName.equals("ISERVER_CHART") || productName.equals("CHART")) {
            return resourceManager.getMessage(LicenseInfoResource.LICENSEINFO_CHARTSERVICE.name());
        } else if (productName.equals("ISERVER_TRAFFIC_TRANSFER") || productName.equals("TRAFFIC_TRANSFER")) {
            return resourceManager.getMessage(LicenseInfoResource.LICENSEINFO_TRAFFICTRANSFER.name());
        }
        return null;
    }

    /**
     * A null date gives null. Otherwise the date is formatted in the default time zone with
     * zero-padded month and day, so a day in March shows its month as "03". A new formatter is
     * made per call because SimpleDateFormat is not thread-safe.
     */
    private static String formatExpireDate(Date date) {
        if (date == null) {
            return null;
        }
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        return sdf.format(date);
    }

    /**
     * Null before any getLicenseInfo has found an edition, and again after refresh.
     */
    public static String getExpireDateTime() {
        return expireDateTime;
    }

    /**
     * Null until a server edition connects, and again after refresh.
     */
    public static ProductType getCurIserverVersion() {
        return curIserverVersion;
    }

    /**
     * Like getLicenseInfo, for the express edition: the entry of the express product, when it
     * connects, and the general fields of the license.
     */
    public static LicenseInfo getExpressLicenseInfo() {
        LicenseInfo licenseInfo = new LicenseInfo();
        License license = new com.torrerio.data.License();
        List<LicenseEntryInfo> licenseEntryInfos = new ArrayList<LicenseEntryInfo>();
        // Only IEXPRESS is probed, so the entry list has one element or none. iserverVersion stays
        // unset, and expireDateTime and curIserverVersion are not touched.
        if (license.connect(ProductType.IEXPRESS) == 0) {
            curExpressVersion = ProductType.IEXPRESS;
            licenseEntryInfos.add(getLicenseEntryInfo(license));
        }
        licenseInfo.entryInfos = licenseEntryInfos;
        licenseInfo.licenseModel = getLicenseModelText(license.getLicenseMode().name());
        licenseInfo.companyName = license.getCompany();
        licenseInfo.user = license.getUser();
        licenseInfo.licenseServer = license.getLicenseServer();
        licenseInfo.hardwareKeyType = getHardwareKeyTypeText(license.getKeyType().name());
        licenseInfo.productVersion = license.getVersion().name();
        return licenseInfo;
    }

    /**
     * Only ever IEXPRESS or null.
     */
    public static ProductType getCurExpressVersion() {
        return curExpressVersion;
    }

    /**
     * The licence text this server was given (the licence XML named to the licence API), as the
     * processes it starts are handed it; empty when none was given.
     */
    public static String getLicenseTxt() {
        return License.getSpecifyLicenseXML();
    }

    /**
     * The licence mode the server runs under: its default (licence file or key) mode until a
     * licence manager switches it (LicenseChecker.setLicenseMode).
     */
    public static LicenseMode getLicenseMode() {
        // Read from LicenseChecker, not from a License object, so it reflects the checker's
        // current mode rather than the last licence info read.
        return LicenseChecker.getServerLicenseMode();
    }

    /**
     * Names the licence text (licence XML) to the licence API, as a worker process is handed its
     * master's.
     */
    public static void setLicenseTxt(String licenseText) {
        // Setting the text alone leaves the cached editions and expiry in place; call refresh
        // afterwards so later reads use the new licence.
        License.setSpecifyLicenseXML(licenseText);
    }

    /**
     * Drops what was read under the former licence text: the verified licences of the checker and
     * the editions and expiry date found, so that the next check and licence info read the new one.
     */
    public static void refresh() {
        LicenseChecker.dispose();
        // The info methods write these fields only on success. Without this reset, an edition
        // found under the old text would still be reported after the new licence fails to connect.
        curIserverVersion = null;
        curExpressVersion = null;
        expireDateTime = null;
    }
}
