/*
 * Adapts ServerImpl to the ConfigListener callback. Each config passed to handleChange goes
 * unchanged to the server's applyConfigUpdate, on whatever thread invokes the listener.
 */
package com.torrerio.server.impl;

import com.torrerio.server.config.Config;
import com.torrerio.server.config.ConfigListener;

public class ConfigChangeListener implements ConfigListener {

    private ServerImpl server;

    /**
     * 创建配置变更监听器
     * @param serverImpl 服务的默认实现的容器
     */
    public ConfigChangeListener(ServerImpl serverImpl) {
        this.server = serverImpl;
    }

    /**
     * 发生 config 更新时候，应用其更新信息
     *
     * @param config 配置属性
     */
    @Override
    public void handleChange(Config config) {
        server.applyConfigUpdate(config);
    }
}
