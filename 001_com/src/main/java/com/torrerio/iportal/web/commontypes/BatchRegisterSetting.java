/*
 * Settings for batch-registering services: address, GIS server type, sharing status, default-proxy
 * flag.
 */
package com.torrerio.iportal.web.commontypes;

public class BatchRegisterSetting {
    /**
     * 发布地址
     */
    public String rootUrl;
    /**
     * 服务器类型
     */
    public GISServerType gisServerType;
    /**
     * 是否共享
     */
    public ServiceRootUrlStatus status;
    /**
     * 是否用作默认代理
     */
    public Boolean isLocal;
    
    /**
     * Server vendors a root URL may point to.
     */
    public enum GISServerType{
    	SuperMap, Arcgis, GeoServer;
    }
    
}
