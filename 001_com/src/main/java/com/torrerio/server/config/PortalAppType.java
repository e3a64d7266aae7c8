package com.torrerio.server.config;

/**
 * 发起请求的门户应用的类型，由请求的 referer 判断。
 */
public enum PortalAppType {
    /**
     * The portal apps a request's referer is matched against.
     */
    DATAVIZ, DATAINSIGHTS, MAPDASHBOARD
}
