/*
 * Keeps this server's cluster setting and turns each configuration change into work on the cluster
 * request dispatcher registered in ServiceDispatcherHandler. update copies and checks the new
 * setting. It then either unregisters the dispatcher, or creates one when none is registered, and
 * pushes the client, timeouts, heartbeat period, address, token and local-cluster flag into it.
 * The global-property callbacks only refresh the heartbeat period, which getHeartbeatPeriod reads
 * from the "clusterHeartBeatPeriod" global property. The stored setting is a private copy, and
 * callers also receive copies, so outside changes never reach it.
 */
package com.torrerio.server.host.webapp.handlers;

import com.torrerio.server.config.AbstractServerConfigurationListener;
import com.torrerio.server.config.ClusterManager;
import com.torrerio.server.config.ClusterSetting;
import com.torrerio.server.config.ServerConfiguration;
import com.torrerio.server.host.webapp.ClusterRequestDispatcher;
import com.torrerio.server.host.webapp.ClusterRequestSenderFactory;
import com.torrerio.services.cluster.ClusterBeanFactory;
import com.torrerio.services.cluster.api.ClusterClient;
import com.torrerio.services.cluster.api.ClusterClientFactory;
import com.torrerio.services.util.ResourceManager;

import java.net.MalformedURLException;
import java.net.URL;

import org.apache.commons.lang.StringUtils;
import org.slf4j.cal10n.LocLogger;
import org.slf4j.cal10n.LocLoggerFactory;

/**
 * 用于将配置文件更改会映射到服务分发类的调用，最终目的是两项：
 * <ol>
 * <li>确认是否启用集群</li>
 * <li>设置集群服务地址和超时参数等</li>
 * </ol>
 */
class ClusterManagerImpl extends AbstractServerConfigurationListener implements ClusterManager {
    /**
     * Log messages are keys resolved through this resource bundle; the resulting logger is shared
     * by all instances.
     */
    private static ResourceManager resourceManager = new ResourceManager("com.torrerio.server.host.webapp.WebAppHost");

    private static LocLoggerFactory loggerFactory = new LocLoggerFactory(resourceManager);

    private static LocLogger logger = loggerFactory.getLocLogger(ClusterManagerImpl.class);

    private ServiceDispatcherHandler serviceDispatcherHandler;

    /**
     * Always a copy owned by this object, because update writes its status field.
     */
    private ClusterSetting clusterSetting;

    private ClusterClientFactory clusterClientFactory;

    //默认集群配置（未启用集群）
    private static final ClusterSetting defaultSetting;

    static {
        // Disabled setting used at construction and whenever update receives null.
        defaultSetting = new ClusterSetting();
        defaultSetting.enabled = false;
    }

    /**
     * 构造函数
     *
     * @param serviceDispatcherHandler 服务分发
     */
    public ClusterManagerImpl(ServiceDispatcherHandler serviceDispatcherHandler) {
        this.serviceDispatcherHandler = serviceDispatcherHandler;
        // Copied so that status writes never touch the shared static default.
        this.clusterSetting = defaultSetting.copy();
        this.clusterClientFactory = new ClusterBeanFactory().getBean(ClusterClientFactory.class);
    }

    @Override
    public ClusterSetting getSetting() {
        return this.clusterSetting.copy();
    }

    @Override
    public void update(ServerConfiguration oldConfig, ClusterSetting newValue) {
        //当新值为 null 时使用默认配置
        if (newValue == null) {
            this.clusterSetting = defaultSetting.copy();
        } else {
            this.clusterSetting = newValue.copy();
        }

        //不需要启用的话，仅需取消注册。
        if (!this.clusterSetting.enabled) {
            this.destroyClusterDispatcher();
            return;
        }

        // useLocalCluster is a Boolean, so null counts as false here.
        final boolean localClusterEnabled = Boolean.TRUE.equals(this.clusterSetting.useLocalCluster);

        // A local cluster skips the address checks, so its address may be empty.
        if (!localClusterEnabled) {
            //其它服务地址校验
            if (StringUtils.isEmpty(this.clusterSetting.address)) {
                this.clusterSetting.status = ClusterSetting.Status.INVALID_ADDRESS;
                this.destroyClusterDispatcher();
                return;
            }

            try {
                // The URL is built only to check syntax; an address without a scheme, such as
                // "cluster-host/api", throws and marks the setting INVALID_ADDRESS.
                new URL(this.clusterSetting.address);
            } catch (MalformedURLException e) {
                this.clusterSetting.status = ClusterSetting.Status.INVALID_ADDRESS;
                this.destroyClusterDispatcher();
                return;
            }
        }

        // OK is set once the checks pass, before any dispatcher work.
        this.clusterSetting.status = ClusterSetting.Status.OK;

        long heartbeatPeriod = getHeartbeatPeriod(oldConfig);

        ClusterRequestDispatcher dispatcher = serviceDispatcherHandler.getClusterRequestDispatcher(); // 获取当前的分发器
        // The factory's mode and async settings only matter when a new dispatcher is created
        // below; an existing dispatcher keeps the sender it was built with.
        ClusterRequestSenderFactory factory = new ClusterRequestSenderFactory();

        if (this.clusterSetting.clusterRequestClientMode != null) {
            factory.setSendRequestMode(this.clusterSetting.clusterRequestClientMode);
        }
        if (this.clusterSetting.asyncClientSetting != null) {
            factory.setAsyncClientSetting(this.clusterSetting.asyncClientSetting);
        }

        // A new client is built on every enabled update, for both new and existing dispatchers.
        ClusterClient clusterClient = clusterClientFactory.newClusterClient(this.clusterSetting);

        if (dispatcher == null) {
            //如果当前没有分发器，创建一个。分发器被 destroyClusterDispatcher 方法注销后即为 null。
            dispatcher = new ClusterRequestDispatcher(this.clusterSetting.address, this.clusterSetting.token,
                    localClusterEnabled,
                    heartbeatPeriod, factory.create());
            // The swap returns whatever was registered at that moment, which is destroyed so two
            // dispatchers never stay live.
            ClusterRequestDispatcher oldDispatcher = this.serviceDispatcherHandler.swapClusterRequestDispatcher(dispatcher);
            if (oldDispatcher != null) {
                oldDispatcher.destroy(); //销毁被替换下来的旧分发器
            }
        }

        // These setters run for new and existing dispatchers alike, so changed timeouts, address
        // or token take effect without recreating the dispatcher.
        dispatcher.setClusterClient(clusterClient);

        dispatcher.setConnectTimeout(this.clusterSetting.connectTimeout);
        dispatcher.setReadTimeout(this.clusterSetting.readTimeout);
        dispatcher.setCatchRequestInterval(heartbeatPeriod);
        dispatcher.setClusterServiceAddress(this.clusterSetting.address);
        dispatcher.setToken(this.clusterSetting.token);
        dispatcher.setUseLocalCluster(localClusterEnabled);
    }

    private long getHeartbeatPeriod(ServerConfiguration config) {
        // -1000 is returned when there is no configuration, no property, or an unparsable value
        // ("abc" gives -1000). Negative values are only logged and returned as they are, so "-5"
        // gives -5.
        long heartbeatPeriod = -1000;
        if (config == null) {
            return heartbeatPeriod;
        }
        String strHeartbeatPeriod = config.getGlobalProperties().get("clusterHeartBeatPeriod");
        if (!StringUtils.isEmpty(strHeartbeatPeriod)) {
            try {
                heartbeatPeriod = Long.parseLong(strHeartbeatPeriod.trim());
            } catch (NumberFormatException e) {
                logger.debug("ServiceDispatcherHandler.getClusterHeartbeatPeriod.clusterHeartBeatPeriod.invalid:" + strHeartbeatPeriod);
            }
            if (heartbeatPeriod < 0) {
                logger.debug("ServiceDispatcherHandler.getClusterHeartbeatPeriod.clusterHeartBeatPeriod.lessThen.zero.");
            }
        }
        return heartbeatPeriod;
    }

    @Override
    public void onGlobalPropertiesRemoved(ServerConfiguration oldConfiguration, String... newKeys) {
        // Any removed key triggers a re-read; once the heartbeat key is gone, the interval falls
        // back to -1000.
        ClusterRequestDispatcher requestDispatcher = this.serviceDispatcherHandler.getClusterRequestDispatcher();
        if (requestDispatcher != null) {
            requestDispatcher.setCatchRequestInterval(getHeartbeatPeriod(oldConfiguration));
        }
    }

    @Override
    public void onGlobalPropertyUpdated(ServerConfiguration oldConfig, String key) {
        // Every updated key re-reads the period, not only the heartbeat key.
        ClusterRequestDispatcher requestDispatcher = this.serviceDispatcherHandler.getClusterRequestDispatcher();
        if (requestDispatcher != null) {
            requestDispatcher.setCatchRequestInterval(getHeartbeatPeriod(oldConfig));
        }
    }

    /**
     * Package-private replacement of the factory; only later update calls use it.
     */
    void setClusterClientFactory(ClusterClientFactory clusterClientFactory) {
        this.clusterClientFactory = clusterClientFactory;
    }

    /**
     * Swapping in null unregisters the dispatcher, and the one handed back is destroyed.
     */
    private void destroyClusterDispatcher() {
        //删除分发器注册。
        ClusterRequestDispatcher dispatcher = this.serviceDispatcherHandler.swapClusterRequestDispatcher(null);
        if (dispatcher != null) {
            dispatcher.destroy();
        }
    }

    @Override
    public void onClusterSettingUpdated(ClusterSetting setting) {
        // When the handler holds no ServerClusterHelper, the setting is ignored.
        ServerClusterHelper clusterHelper = serviceDispatcherHandler.getInnerBean(ServerClusterHelper.class);
        if (clusterHelper != null) {
            clusterHelper.prepareFromIndexClusterService(setting);
        }
    }
}
