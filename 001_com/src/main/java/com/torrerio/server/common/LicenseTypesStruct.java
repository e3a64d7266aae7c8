/*
 * Records which licence types LicenseChecker allows as public boolean flags, read once when an
 * instance is built. The shared Builder picks the subclass for the current product type.
 */
package com.torrerio.server.common;

import com.torrerio.services.providers.LicenseChecker;
import com.torrerio.services.providers.LicenseType;
import com.torrerio.services.util.ProductTypeUtil;

/**
 * 读取当前可以使用的License类型
 *
 */
public class LicenseTypesStruct {

    /**
     * Flags default to false and are set only by the constructor, so a flag stays false when its
     * type is not allowed.
     */
    public boolean iServerStandard         = false;
    public boolean iServerProfessional     = false;
    public boolean iServerEnterprise       = false;
    public boolean iServerNetwork          = false;
    public boolean iServerNetwork3D        = false;
    public boolean iServerSpatial          = false;
    public boolean iServerSpace            = false;
    public boolean iServerTrafficTransfer  = false;
    public boolean trialVersion            = false;

    /** Makes the licence types of the edition the web application runs as. */
    public static final Builder builder = new Builder();

    /**
     * Portal is checked before express, so a product reporting both gets the portal struct; any
     * other product gets the server struct.
     */
    public static class Builder {
        public LicenseTypesStruct build() {
            if (ProductTypeUtil.isPortal()) {
                return new IportalLicenseTypeStruct();
            }
            if (ProductTypeUtil.isExpress()) {
                return new IexpressLicenseTypeStruct();
            }
            return new IserverLicenseTypeStruct();
        }
    }

    /**
     * Each flag is read from LicenseChecker once at construction, so an instance reflects the
     * licence state at that moment and is not refreshed later.
     */
    public LicenseTypesStruct() {
        if (LicenseChecker.isAllowed(LicenseType.ENTERPRISE)) {
            iServerEnterprise = true;
        }
        if (LicenseChecker.isAllowed(LicenseType.NETWORK)) {
            iServerNetwork = true;
        }
        if (LicenseChecker.isAllowed(LicenseType.NETWORK3D)) {
            iServerNetwork3D = true;
        }
        if (LicenseChecker.isAllowed(LicenseType.PROFESSIONAL)) {
            iServerProfessional = true;
        }
        if (LicenseChecker.isAllowed(LicenseType.SPACE)) {
            iServerSpace = true;
        }
        if (LicenseChecker.isAllowed(LicenseType.SPATIAL)) {
            iServerSpatial = true;
        }
        if (LicenseChecker.isAllowed(LicenseType.TRAFFIC_TRANSFER)) {
            iServerTrafficTransfer = true;
        }
        if (LicenseChecker.isAllowed(LicenseType.STANDARD)) {
            iServerStandard = true;
        }
        trialVersion = LicenseChecker.isTrialVersion();
    }

}
