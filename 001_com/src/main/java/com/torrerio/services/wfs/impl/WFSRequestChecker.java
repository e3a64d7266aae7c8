package com.torrerio.services.wfs.impl;

import java.util.Map;

/**
 * WFS 参数检查接口。
 */
public interface WFSRequestChecker {
    /**
     * 检查请求参数的有效性。
     * 
     * @param params 请求参数。
     * @param errors 检查错误时的信息。
     * @return 请求参数的有效性。
     */
    public boolean checkRequest(Map<String, String> params, Map<String, String> errors);

    /**
     * 获取 WFS 版本信息。
     * 
     * @return WFS 版本信息。
     */
    public String getVersion();
}
