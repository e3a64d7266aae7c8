package com.torrerio.server.config;

/**
 * Title: HarLog的配置信息管理类
 * <p>Description: 提供对HarLog配置信息的读取和更新的入口</p>
 *
 */
public interface HarLogConfigManager {
    /**
     * 获取HarLog的配置
     *
     * @return HarLog的配置对象
     */
    HarLogConfig getHarLogConfig();

    /**
     * 更新
     *
     * @param config 新的配置对象
     */
    void update(HarLogConfig config);
}
