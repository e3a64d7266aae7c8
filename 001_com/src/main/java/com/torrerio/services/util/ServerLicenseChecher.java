/*
 * Holds one static switch; when set, PrjCoordSysTool skips coordinate conversion.
 */
package com.torrerio.services.util;

public class ServerLicenseChecher {
    public static boolean isExpress = false;
}
