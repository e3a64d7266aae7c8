package com.torrerio.server.config;

/**
 * <p>
 * Title: 服务插件的类型
 * </p>
 * <p/>
 * <p>
 * Description: 包括{@link #WEBAPP}，{@link #RMI}，{@link #SOAP}
 *
 */
public enum HostType {
    /**
     * WEB 服务插件
     */
    WEBAPP,
    /**
     * RMI 服务插件
     */
    RMI,
    /**
     * SOAP 服务插件
     */
    SOAP
}
