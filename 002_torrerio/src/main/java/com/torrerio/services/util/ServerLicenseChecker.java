/*
 * Static holder for server license state. The license server string and the two presence flags are
 * stored by whoever calls the setters and read back unchanged, while isExpress derives its answer
 * from ProductTypeUtil.
 */
package com.torrerio.services.util;

/**
 * 服务端许可状态信息
 *
 */
public class ServerLicenseChecker {
    private static String licenseServer;
    private static boolean offLicenseExist;
    private static boolean hardWareKeyExist;
    
    /**
     * 判断是Express 版本
     */
    public static boolean isExpress(){
        // Asks ProductTypeUtil on every call instead of storing the type.
        ProductTypeUtil.ProductType type = ProductTypeUtil.getProductType();
        return type.equals(ProductTypeUtil.ProductType.iExpress);
    }
    
    public static String getLicenseServer() {
        return licenseServer;
    }
    
    public static void setLicenseServer(String licenseServer) {
        ServerLicenseChecker.licenseServer = licenseServer;
    }
    
    public static boolean isOffLicenseExist() {
        return offLicenseExist;
    }

    public static void setOffLicenseExist(boolean offLicenseExist) {
        ServerLicenseChecker.offLicenseExist = offLicenseExist;
    }

    public static boolean isHardWareKeyExist() {
        return hardWareKeyExist;
    }

    public static void setHardWareKeyExist(boolean hardWareKeyExist) {
        ServerLicenseChecker.hardWareKeyExist = hardWareKeyExist;
    }
}
