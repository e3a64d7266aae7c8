package com.torrerio.services.util;

/**
 * The features package the web application is shipped as. This build is the full package, which
 * serves the 3D analyses too; the analysis package leaves the 3D geometry analyses out of the
 * spatial analysis listing.
 */
public class IserverFeaturesPackageTypeUtil {

    public enum iserverFeaturesPackageType {
        FULL, ANALYSIS
    }

    /**
     * Fixed here and not read at run time, so this build always reports FULL.
     */
    private static final iserverFeaturesPackageType packageType = iserverFeaturesPackageType.FULL;

    private IserverFeaturesPackageTypeUtil() {
    }

    public static iserverFeaturesPackageType getIserverFeaturesPackageType() {
        return packageType;
    }
}
