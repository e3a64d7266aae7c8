package com.torrerio.server.common;

import com.torrerio.server.config.Config;
import com.torrerio.server.host.webapp.HostTool;

import java.util.EnumSet;
import java.util.Set;

import javax.servlet.ServletContext;

/**
 * 服务器的元信息容器：领域对象类型取自服务器配置的元信息（组件、服务提供者、接口的类型定义），
 * 能力为本版本具备的全部能力（各能力的许可检查由其处理器自行完成）。
 * ApplicationFilter 在初始化处理器之前把它保存在 ServletContext 的属性
 * "com.torrerio.server.common.MetaInfoContainer.MetaInfoContainer" 中。
 */
public class DefaultMetaInfoContainer implements MetaInfoContainer {

    private final ServletContext servletContext;

    public DefaultMetaInfoContainer(ServletContext servletContext) {
        this.servletContext = servletContext;
    }

    @Override
    public Object getTypes() {
        // The configuration is read by BasicHandler after this container is published, so it is
        // looked up on each call.
        Config config = HostTool.getConfig(servletContext);
        // Null while the configuration has not been read yet.
        return config == null ? null : config.getConfigMetaInfo();
    }

    @Override
    public Set<MetaCapability> getMetaCapabilities() {
        // A new set on each call, so a caller may change it without affecting others.
        return EnumSet.allOf(MetaCapability.class);
    }
}
