/*
 * Keeps the cluster service configuration and per-member records, and starts or stops the cluster
 * through the handler whenever a configuration is applied. Configurations pass through copy() both
 * when stored and when returned. Global property changes push a security flag and a token into the
 * Monitor from MonitorFactory. Member updates then authorize or unauthorize each member id against
 * that monitor, but only while its security flag is on. So the security properties must be applied
 * before member info arrives for authorization to reach the monitor.
 */
package com.torrerio.server.host.webapp.handlers;

import ch.qos.cal10n.IMessageConveyor;
import ch.qos.cal10n.MessageConveyor;

import com.torrerio.server.config.AbstractServerConfigurationListener;
import com.torrerio.server.config.ClusterMemberInfo;
import com.torrerio.server.config.ClusterServiceConfig;
import com.torrerio.server.config.ClusterServiceManager;
import com.torrerio.server.config.ServerConfiguration;
import com.torrerio.services.cluster.MonitorFactory;
import com.torrerio.services.cluster.api.Monitor;
import com.torrerio.services.components.commontypes.ClusterStatus;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.slf4j.cal10n.LocLogger;
import org.slf4j.cal10n.LocLoggerFactory;

class DefaultClusterServiceManager extends AbstractServerConfigurationListener implements ClusterServiceManager {
    /**
     * Template for the defaults (enabled, interval 5000, weighted round balancer). Each new
     * instance and every null update starts from a copy of it, so it is never handed out directly.
     */
    private static final ClusterServiceConfig defaultConfig;
    private static IMessageConveyor messageConveyor;
    private static LocLoggerFactory loggerFactory;
    private static LocLogger logger;

    static {
        defaultConfig = new ClusterServiceConfig();
        defaultConfig.enabled = true;
        defaultConfig.interval = 5000;
        defaultConfig.balancer = "com.torrerio.services.cluster.WeightedRoundBalancer";
        messageConveyor = new MessageConveyor(Locale.getDefault());
        loggerFactory = new LocLoggerFactory(messageConveyor);
        logger = loggerFactory.getLocLogger(DefaultClusterServiceManager.class);
    }

    private ClusterServiceHandler handler;
    private ClusterServiceConfig config;

    /**
     * Member records keyed by id, so a later update with the same id replaces the earlier record.
     * The concurrent map lets getClusterMemberInfo read while updates are written.
     */
    private ConcurrentHashMap<String, ClusterMemberInfo> memberInfos = new ConcurrentHashMap<>();

    public DefaultClusterServiceManager(ClusterServiceHandler handler) {
        this.handler = handler;
        // A new manager holds an enabled configuration, but nothing is started until
        // updateClusterServiceConfig runs.
        this.config = defaultConfig.copy();
    }

    public ClusterServiceConfig getClusterServiceConfig() {
        // Callers edit a copy, so changes to the result never reach the stored configuration.
        return config.copy();
    }

    @Override
    public void updateClusterServiceConfig(ClusterServiceConfig config) {
        // Null resets to the defaults, which are enabled, so passing null starts the cluster
        // rather than stopping it.
        if (config == null) {
            this.config = defaultConfig.copy();
        } else {
            this.config = config.copy();
        }
        if (this.config.enabled) {
            // The handler receives its own copy, separate from the one this manager stores.
            handler.startCluster(this.config.copy());
            logger.debug("Cluster Services Started.");
            ClusterStatus clusterStatus = new ClusterStatus();
            logger.debug("Theshold for Agent in Cluster is , maxCount:"+clusterStatus.maxCount+"   minCount:"+clusterStatus.minCount+"   maxTime:"+clusterStatus.maxTime+"    minTime:"+clusterStatus.minTime);
        } else {
            handler.stopCluster();
            logger.debug("Cluster Services Stoped.");
        }
    }

    @Override
    public void onGlobalPropertiesRemoved(ServerConfiguration config, String... properties) {
        // Removals and updates both re-read the whole global property map instead of the changed
        // keys, so the monitor reflects the current state of both properties.
        applySecurityConfig(config.getGlobalProperties());
    }

    public void onGlobalPropertyUpdated(ServerConfiguration config, String property) {
        applySecurityConfig(config.getGlobalProperties());
    }

    private void applySecurityConfig(Map<String, String> properties) {
        Monitor monitor = MonitorFactory.getInstance();
        monitor.setSecurityEnabled(isSecurityEnabled(properties));
        monitor.setToken(getSecurityToken(properties));
    }

    private boolean isSecurityEnabled(Map<String, String> properties) {
        // Only "true", in any letter case, enables security; a missing key or any other value
        // disables it.
        return "true".equalsIgnoreCase(properties.get("clusterSecurityEnabled"));
    }

    private String getSecurityToken(Map<String, String> properties) {
        String value = properties.get("clusterSecurityToken");
        // A blank token becomes null, so the monitor sees the same value for a blank property as
        // for a missing one.
        if (value != null && value.equals("")) {
            return null;
        }
        return value;
    }

    @Override
    public void updateClusterMemberInfo(ClusterMemberInfo info) {
        // The id is the map key, so records without one are dropped without notice.
        if (info == null || info.id == null) {
            return;
        }
        // Stored before the security check, so the record is kept even when security is off.
        memberInfos.put(info.id, info);
        Monitor monitor = MonitorFactory.getInstance();
        // With security off, the authorized flag is only recorded. Turning security on later does
        // not replay the stored records to the monitor.
        if (monitor.isSecurityEnabled()) {
            if (info.authorized) {
                monitor.authorize(info.id);
            } else {
                monitor.unauthorize(info.id);
            }
        }
    }

    @Override
    public List<ClusterMemberInfo> getClusterMemberInfo() {
        // Snapshot list whose order follows map iteration, not arrival order.
        return new ArrayList<>(memberInfos.values());
    }
}
