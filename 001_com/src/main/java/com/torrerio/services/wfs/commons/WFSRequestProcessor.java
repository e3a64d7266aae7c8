/*
 * Contract for handling a WFS request: configuration arrives through setConfig, and execute writes
 * the outcome to the response.
 */
package com.torrerio.services.wfs.commons;

import com.torrerio.services.wfs.WFSConfig;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public interface WFSRequestProcessor {

    public void setConfig(WFSConfig config);

    /**
     * @brief 执行请求并将结果写入response
     */
    public void execute(HttpServletRequest request, HttpServletResponse response);
}
