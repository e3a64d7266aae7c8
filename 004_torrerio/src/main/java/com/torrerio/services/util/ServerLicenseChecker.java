/*
 * Keeps process-wide license settings (a license server and two presence flags) in static fields
 * with plain getters and setters, defaulting to null and false until set. isExpress instead asks
 * ProductTypeUtil for the product type and compares it with iEdge.
 */
package com.torrerio.services.util;

public class ServerLicenseChecker {
    private static String licenseServer;
    private static boolean offLicenseExist;
    private static boolean hardWareKeyExist;

    /**
     * 获取是否为 iEdge 版本
     */
    public static boolean isExpress() {
        // equals is called on getProductType's result, which therefore must not be null.
        return ProductTypeUtil.getProductType().equals(ProductTypeUtil.ProductType.iEdge);
    }

    public static String getLicenseServer () {
        return licenseServer;
    }

    public static void setLicenseServer (String licenseServer) {
        ServerLicenseChecker.licenseServer = licenseServer;
    }

    public static boolean isOffLicenseExist () {
        return offLicenseExist;
    }

    public static void setOffLicenseExist (boolean offLicenseExist) {
        ServerLicenseChecker.offLicenseExist = offLicenseExist;
    }

    public static boolean isHardWareKeyExist () {
        return hardWareKeyExist;
    }

    public static void setHardWareKeyExist (boolean hardWareKeyExist) {
        ServerLicenseChecker.hardWareKeyExist = hardWareKeyExist;
    }
}
