/*
 * Owns the monitoring managers built from a parsed Config: a config manager in every product, and,
 * only in Portal, a record store plus nodes and alarm managers that share it. The alarm manager
 * subscribes to both the nodes and the config managers, and outside listeners are added to
 * whichever managers exist. When the record storage settings change, a new record manager is built
 * and handed to the alarm and nodes managers, and the old one is disposed. Each method repeats the
 * product check because the Portal-only fields stay null elsewhere.
 */
package com.torrerio.server.impl.nodemonitor;

import com.torrerio.server.api.MonitorRecordManager;
import com.torrerio.server.config.Config;
import com.torrerio.server.config.IportalCloudNodeSelectStrategy;
import com.torrerio.services.components.commontypes.DataSourceConnectionPoolInfo;
import com.torrerio.services.tilesource.TileSourceInfo;
import com.torrerio.services.util.ProductTypeUtil;

import java.util.List;

public class MonitorManager {

    // 服务监控、告警
    private MonitorRecordManager recordManager;

    private MonitorNodesManager nodesManager;

    private MonitorConfigManager configManager;

    private MonitorAlarmManager alarmManager;

    private DataSourceConnectionPoolInfo monitorRecordDSCPInfo;

    private List<TileSourceInfo> tileSourceInfos;

    private List<IportalCloudNodeSelectStrategy> cloudNodeSelectStrategies;

    /**
     * 在Config解析之后调用
     *
     * @param config
     */
    public MonitorManager(Config config) {
        // A null config is rejected up front because every manager reads from it.
        if (config == null) {
            throw new IllegalArgumentException("MonitorManager.config.null");
        }
        configManager = new MonitorConfigManager(config);

        // 以下管理器仅在Portal中创建
        if (!ProductTypeUtil.isPortal()) {
            return;
        }

        monitorRecordDSCPInfo = config.getMonitorRecordDSCPInfo();
        // Without stored connection info, the record manager falls back to its no-argument
        // constructor.
        if (monitorRecordDSCPInfo != null) {
            recordManager = new DefaultMonitorRecordManager(monitorRecordDSCPInfo);
        } else {
            recordManager = new DefaultMonitorRecordManager();
        }
        nodesManager = new MonitorNodesManager(config.getMonitorNodeInfos(), recordManager,
                configManager.getMonitorReceiverConfig());
        alarmManager = new MonitorAlarmManager(config.getAlarmConfigs(), recordManager, nodesManager,
                configManager.getMonitorReceiverConfig());
        // The alarm manager learns of node and configuration changes through the same listener
        // interface that outside callers use.
        nodesManager.addMonitorManagerListener(alarmManager);
        configManager.addMonitorManagerListener(alarmManager);

        tileSourceInfos = config.getIportalTileSourceInfos();
        cloudNodeSelectStrategies = config.getIportalCloudNodeSelectStrategies();

    }

    /**
     * Outside Portal only the config manager receives the listener, since the nodes and alarm
     * managers are null there.
     */
    public void addMonitorManagerListener(MonitorManagerListener monitorManagerListener) {
        configManager.addMonitorManagerListener(monitorManagerListener);
        if (ProductTypeUtil.isPortal()) {
            nodesManager.addMonitorManagerListener(monitorManagerListener);
            alarmManager.addMonitorManagerListener(monitorManagerListener);
        }
    }

    public MonitorRecordManager getMonitorRecordManager() {
        return recordManager;
    }

    public MonitorNodesManager getMonitoredNodesManager() {
        return nodesManager;
    }

    public MonitorAlarmManager getMonitorAlarmManager() {
        return alarmManager;
    }

    public MonitorConfigManager getMonitorConfigManager() {
        return configManager;
    }

    public List<TileSourceInfo> getTileSourceInfos() {
        return tileSourceInfos;
    }

    public List<IportalCloudNodeSelectStrategy> getCloudNodeSelectStrategies() {
        return cloudNodeSelectStrategies;
    }

    /**
     * 监控记录数据存储配置更新回调
     *
     * @param monitorRecordDSCPInfoValue
     */
    public void updateMonitorRecordDSCPInfo(DataSourceConnectionPoolInfo monitorRecordDSCPInfoValue) {
        // Does nothing outside Portal, for a null value, or when the value equals the current
        // settings, so repeated identical updates don't rebuild the store. Otherwise the new
        // record manager is installed and passed to the alarm and nodes managers before the old
        // one is disposed. That order keeps either of them from still pointing at a disposed
        // store.
        if (!ProductTypeUtil.isPortal()) {
            return;
        }
        if (monitorRecordDSCPInfoValue == null || monitorRecordDSCPInfoValue.equals(monitorRecordDSCPInfo)) {
            return;
        }
        this.monitorRecordDSCPInfo = monitorRecordDSCPInfoValue;
        MonitorRecordManager _old = this.recordManager;
        DefaultMonitorRecordManager _new = new DefaultMonitorRecordManager(monitorRecordDSCPInfoValue);
        this.recordManager = _new;
        alarmManager.updateMonitorRecordManager(_new);
        nodesManager.updateMonitorRecordManager(_new);
        //清理_old
        ((DefaultMonitorRecordManager) _old).dispose();
    }

    /**
     * In Portal, releases the record store, the alarm manager and the nodes manager; the config
     * manager has no cleanup here.
     */
    public void dispose() {
        if (ProductTypeUtil.isPortal()) {
            ((DefaultMonitorRecordManager) recordManager).dispose();
            this.alarmManager.dispose();
            nodesManager.dispose();
        }
    }

}
