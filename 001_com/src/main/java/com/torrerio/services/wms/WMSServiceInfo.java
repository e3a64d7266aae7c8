/*
 * Plain holder pairing a service URL with a map name.
 */
package com.torrerio.services.wms;

public class WMSServiceInfo {
    public String url;
    public String mapName;
}
