/*
 * Declares the contract for managing relay services: loading definitions from a
 * RelayServiceSetting, checking whether a service name is handled, forwarding a servlet request
 * and response with its servlet path, disposing of the manager, and listing the known services.
 */
package com.torrerio.server.impl.relay;

import com.torrerio.server.config.RelayServiceInfo;
import com.torrerio.server.config.RelayServiceSetting;

import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 远程服务管理器接口
 *
 */
public interface RelayServiceManager {

    /*
     * 重设远程服务定义
     * @param relayServiceSetting
     */
    public void refreshRelayServiceInfos(RelayServiceSetting relayServiceSetting);

    /*
     * 判断传入的服务路径，是否负责处理的
     * @param serviceName
     */
    public boolean isRelayService(String serviceName);

    /*
     * 处理中继服务请求
     * @param serviceName
     * @param request
     * @param response
     * @param servletPath
     */
    public void handleRelayRequest(String serviceName, HttpServletRequest request, HttpServletResponse response, String servletPath);

    /**
     * Takes no arguments and returns nothing.
     */
    public void dispose();

    /**
     * Implicitly public like every interface method, even without the modifier used above.
     */
    List<RelayServiceInfo> getRelayServices();
}
