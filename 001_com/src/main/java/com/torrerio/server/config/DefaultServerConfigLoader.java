/*
 * Pushes the settings of a loaded Config into the ServerConfiguration given at construction. load
 * and update both run applySettings, and the only difference is that update also pushes the global
 * properties, while load leaves them untouched. Each part of the Config is handed to its own
 * update method on ServerConfiguration in a fixed order.
 */
package com.torrerio.server.config;

/**
 * Title: {@link DefaultServerConfigLoader}
 * <p>Description: 加载配置信息的默认实现类。</p>
 *
 */
public class DefaultServerConfigLoader implements ServerConfigLoader {

    private ServerConfiguration serverConfiguration;

    public DefaultServerConfigLoader(ServerConfiguration serverConfiguration) {
        this.serverConfiguration = serverConfiguration;
    }

    @Override
    public void load(Config config) {
        //加载操作不包括全局参数
        applySettings(config, false);
    }

    @Override
    public void update(Config config) {
        //更新操作包括全局参数更新
        applySettings(config, true);
    }

    /**
     * 加载或更新配置信息
     *
     * @param includeGlobalProperties 是否额外同步全局参数
     */
    private void applySettings(Config config, boolean includeGlobalProperties) {
        // Each call passes the getter's result straight through, with no null check in this
        // method.
        serverConfiguration.updateClusterServiceConfig(config.getClusterServiceConfig());
        serverConfiguration.updateClusterSetting(config.getClusterSetting());
        serverConfiguration.updateClusterReporter(config.getRepoterSettings());
        serverConfiguration.updateHarLogConfig(config.getHarLogConfig());
        serverConfiguration.updateEmailNotifierSetting(config.getEmailNotifierSetting());
        serverConfiguration.updateStorageSettings(config.getStorageSettings());
        serverConfiguration.updateProxyAliasesSetting(config.getProxyAliasesSetting());
        // Only update passes true here, so load never touches the global properties.
        if (includeGlobalProperties) {
            serverConfiguration.updateGlobalProperties(config.getProperties());
        }
        serverConfiguration.updateScheduledRebootSetting(config.getScheduledRestartSetting());
        serverConfiguration.updateMessageQueueConfig(config.getMessageQueueConfig());
        // Member infos are applied one at a time. getClusterMemberInfos must not return null,
        // because the list is iterated directly. An empty list applies nothing.
        for (ClusterMemberInfo clusterMemberInfo : config.getClusterMemberInfos()) {
            serverConfiguration.updateClusterMemberInfo(clusterMemberInfo);
        }
        serverConfiguration.updateIportalSetting(config.getIportalSetting());
        serverConfiguration.updateRelayServiceSetting(config.getRelayServiceSetting());
    }
}
