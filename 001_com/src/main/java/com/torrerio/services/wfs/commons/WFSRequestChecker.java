/*
 * Contract for validating request parameters against servlet settings, with each implementation
 * naming the WFS version it serves.
 */
package com.torrerio.services.wfs.commons;

import java.util.Map;

public interface WFSRequestChecker {

    /**
     * @brief 检查传入的请求参数
     */
    public boolean checkRequest(Map<String, String> parameterMap, Map<String, String> servletConfigs);

    /**
     * @brief 返回此WFSRequestChecker所适用的WFS版本。
     *
     * 比如"1.0.0"
     */
    public String getVersion();
}
