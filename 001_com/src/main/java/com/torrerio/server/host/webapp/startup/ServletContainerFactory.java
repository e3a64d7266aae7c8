package com.torrerio.server.host.webapp.startup;

import org.glassfish.jersey.servlet.ServletContainer;

/**
 * ServletContainer 工厂
 */
public interface ServletContainerFactory {

    /**
     * 一个 ServletContainer 表示一个可用的 jersey 服务容器。
     * @param application 应用配置
     * @see org.glassfish.jersey.servlet.ServletContainer
     */
    ServletContainer newServletContainer(ConfigurableApplication application);
}
