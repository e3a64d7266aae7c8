/*
 * Declares a factory that builds a ConfigureProxy from a configuration IP and port.
 */
package com.torrerio.services.components.impl;

import com.torrerio.server.impl.control.ConfigureProxy;

/**
 * 配置业务代理工厂
 */
interface ConfigureProxyFactory {
    public ConfigureProxy newConfigureProxy(String conifgIp, String configPort);
}
